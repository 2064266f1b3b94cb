/*
 * Plays the video whose path arrives in the "VplayPath" extra and offers repost, share and delete
 * actions, all on that same filePath. loadVideoPath also resets
 * RecentImageGalleryActivity.downloadFileNames to hold only this file's name, and that list is
 * what copyFiles walks when given a folder. Ads load as in the saved image gallery, and both
 * screens share the "backPressCount" and "clickCount" counters. Here, though, back presses trigger
 * the interstitial at a count of 2 and reset it to 0.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavedVideoPlayer extends AppCompatActivity{
    VideoView videoView;
    String filePath, fileName;
    AlertDialog confirmDialog;
    int mediaType;
    File statusDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
    File savedDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    AdView bannerAd;
    private boolean interstitialRetryPending = true;
    private InterstitialAd interstitialAd;
    /**
     * Alternates on each second-stage banner failure, so a full reload follows only every other
     * such failure.
     */
    private Boolean bannerRetryPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidplayer);
        // Must follow setContentView, since initAds finds the banner view by id.
        initAds();
        videoView = findViewById(R.id.myvideoview);
        // loadVideoPath also sets filePath, which the menu actions use later.
        videoView.setVideoPath(loadVideoPath());
        videoView.requestFocus();
        videoView.start();
        attachMediaController();
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // would throw.
        mediaType = getIntent().getExtras().getInt("type");
    }

    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.activity_video_player_fullscreen_ad_id));
        bannerAd = findViewById(R.id.adView);
        loadBannerAd();
        loadInterstitialAd();
    }

    private String loadVideoPath() {
        // Clearing first leaves the shared list holding only the current video's name.
        RecentImageGalleryActivity.downloadFileNames.clear();
        filePath = getIntent().getStringExtra("VplayPath");
        // The name is taken after the last '/': "/x/StorySaver/clip.mp4" gives "clip.mp4". A path
        // without '/' gives lastIndexOf -1, plus 1 is 0, so the whole string is kept. The
        // "VplayPath" extra must be non-null.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        RecentImageGalleryActivity.downloadFileNames.add(fileName);
        return filePath;
    }

    private void attachMediaController() {
        // Adds play, pause and seek controls bound to videoView.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
    }

    @Override
    public void onBackPressed() {
        // The count steps 0, 1, 2; at 2 or more a loaded ad is shown and the count resets to 0. If
        // no ad is loaded, the count stays and the next back press tries again. The image gallery
        // uses the same key with a threshold of 3.
        finish();
        int backPressCount = AppUtils.getInt(this, "backPressCount");
        if (backPressCount >= 2) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AppUtils.putInt(this, "backPressCount", 0);
            }
        } else {
            backPressCount++;
            AppUtils.putInt(this, "backPressCount", backPressCount);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saved_video_player, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_repost) {
            // The FileProvider authority is the package name, so the file must lie under a path
            // the provider exposes.
            Uri myUri = FileProvider.getUriForFile(this, getPackageName(), new File(filePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, myUri);
            // Targets one package directly instead of opening a chooser.
            intent.setPackage("com.whatsapp");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_delete) {
            confirmDialog = new AlertDialog.Builder(SavedVideoPlayer.this).create();
            confirmDialog.setTitle("Confirm");
            confirmDialog.setMessage("Are you sure to delete this Video ?");
            confirmDialog.setCancelable(true);
            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The buttons are created only on show, so their colour is set from this
                    // listener.
                    confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            });
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            File file = new File(filePath);
                            // A failed delete just closes the dialog, with no message.
                            if (file.delete()) {
                                finish();
                                // A successful delete counts like a back press: the shared counter
                                // goes up, and at 2 or more it resets to 0 and a loaded
                                // interstitial is shown.
                                int backPressCount = AppUtils.getInt(SavedVideoPlayer.this, "backPressCount");
                                backPressCount++;
                                AppUtils.putInt(SavedVideoPlayer.this, "backPressCount", backPressCount);
                                if (backPressCount >= 2) {
                                    AppUtils.putInt(SavedVideoPlayer.this, "backPressCount", 0);
                                    if (interstitialAd.isLoaded()) interstitialAd.show();
                                }
                                Toast.makeText(getApplicationContext(), "Video Successfully Deleted", Toast.LENGTH_SHORT).show();
                            }
                            confirmDialog.dismiss();
                        }
                    });
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmDialog.dismiss();
                        }
                    });
            confirmDialog.show();
            confirmDialog.getWindow().setGravity(Gravity.CENTER);

        } else if (item.getItemId() == R.id.action_share) {
            shareVideo(new File(filePath));
        }
        // Runs after every menu selection, so repost, delete and share all advance "clickCount".
        if (shouldShowAd(SavedVideoPlayer.this)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // on failure, retries once with a test request
    public void loadBannerAd() {
        // If the plain request fails with the network up, a test request follows. A second failure
        // restarts this method only when bannerRetryPending is true, clearing it; otherwise it
        // resets the flag and stops.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                Log.e("Error in Admob Banner", "" + error);
                if (AdManager.isNetworkAvailable(SavedVideoPlayer.this)) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    bannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            Log.e("Error in Admob Banner", "" + error);
                            if (AdManager.isNetworkAvailable(SavedVideoPlayer.this)) {
                                if (bannerRetryPending) {
                                    bannerRetryPending = false;
                                    loadBannerAd();
                                } else {
                                    bannerRetryPending = true;
                                }
                            }
                        }
                    });
                    bannerAd.loadAd(adRequest);
                }
            }
        });
        bannerAd.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("")
                .build();
        // After a close the ad is reloaded, so the next show has a fresh one. A failure retries
        // once and the following failure ends the chain.
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .addTestDevice("")
                        .build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                if (AdManager.isNetworkAvailable(SavedVideoPlayer.this)) {
                    if (interstitialRetryPending) {
                        interstitialRetryPending = false;
                        loadInterstitialAd();
                    } else {
                        interstitialRetryPending = true;
                    }
                }
            }
        });
    }
    public void shareVideo(File destination) {
        // Unlike repost, this opens a chooser and does not limit which app receives the Uri.
        Uri myUri = FileProvider.getUriForFile(this, getPackageName(), destination);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_STREAM, myUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Choose one..."));
    }

    public void copyFiles(File sourceLocation, File targetLocation) throws IOException {
        // For a folder, only names in downloadFileNames are copied, each into the same name under
        // the target. After loadVideoPath that is just the current file.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }
            for (int i = 0; i < RecentImageGalleryActivity.downloadFileNames.size(); i++) {
                copyFiles(new File(sourceLocation, RecentImageGalleryActivity.downloadFileNames.get(i)),
                        new File(targetLocation, RecentImageGalleryActivity.downloadFileNames.get(i)));
            }
        } else {
            // try-with-resources closes both streams even when a read or write throws; the
            // IOException still reaches the caller. An existing target file is overwritten.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // len bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    // true on every 14th call, which resets the counter
    public boolean shouldShowAd(Context context) {
        int clickCount;
        // Shares "clickCount" with the image gallery. Stored 0 to 12 become 1 to 13 and return
        // false; a stored 13 resets to 0 and returns true.
        clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            return true;
        } else {
            clickCount = clickCount + 1;
            AppUtils.putInt(context, "clickCount", clickCount);
            return false;
        }
    }
}
