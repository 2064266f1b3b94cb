/*
 * Plays one status video passed in the intent and offers repost, share and download actions from
 * the action bar, with banner and interstitial ads around them. onCreate lays out the screen and
 * starts the ads. loadVideoPath then reads the path, makes the file name the only entry of
 * RecentGrideViewActivity's shared selection list and points statusesDir at the video's folder.
 * The download action depends on that state when copyRecursive copies the selected names into
 * saveDir. Counters persisted through AppUtils decide when the interstitial appears on back press
 * and after menu actions.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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

public class VideoPlayer extends AppCompatActivity {
    VideoView videoView;
    /**
     * Absolute path from the VplayPath extra; it is played, shared and reposted as is.
     */
    String videoPath;

    int mediaType;
    /**
     * Source folder for the download action: the played video's folder, set by loadVideoPath.
     * Files are copied from here by name.
     */
    File statusesDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");

    /**
     * Destination of the download action; copyRecursive creates it when missing, and a file of the
     * same name in it is overwritten.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    String fileName;
    AdView bannerAd;
    /**
     * Retry gate for the banner chain in loadBannerAd: true means one more full restart is
     * allowed.
     */
    private Boolean bannerRetried = true;
    private InterstitialAd interstitialAd;
    /**
     * Retry gate for loadInterstitialAd: true lets the next failure trigger one reload, and the
     * failure after that resets it and stops.
     */
    private boolean interstitialRetried = true;

    /**
     * Must run after setContentView, since the banner view is looked up in the inflated layout;
     * the interstitial unit id comes from resources.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.activity_video_player_fullscreen_ad_id));
        bannerAd = findViewById(R.id.adView);

        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Clearing the shared static list first means the download action copies only this video,
     * whatever another screen selected before. getStringExtra returns null when the VplayPath
     * extra is absent, and substring then throws NullPointerException. Example: /a/b/c.mp4 gives
     * fileName c.mp4 and statusesDir /a/b.
     */
    private String loadVideoPath() {
        RecentGrideViewActivity.selectedFileNames.clear();
        videoPath = getIntent().getStringExtra("VplayPath");
        fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        RecentGrideViewActivity.selectedFileNames.add(fileName);
        statusesDir = new File(videoPath).getParentFile();
        return videoPath;
    }

    private void setupMediaController() {
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
    }

    @Override
    public void onBackPressed() {
        finish();

        // backPressCount is persisted, so it counts across launches: 0 and 1 are incremented, and
        // at 2 or more the ad is shown if loaded and the count goes back to 0, so the third press
        // shows it. If the ad isn't loaded yet the count stays, and the next press tries again.
        int backPressCount = AppUtils.getInt(this, "backPressCount");
        if (backPressCount >= 2) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AppUtils.putInt(this, "backPressCount", 0);
            }
        } else {
            backPressCount = backPressCount + 1;
            AppUtils.putInt(this, "backPressCount", backPressCount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidplayer);
        initAds();
        videoView = findViewById(R.id.myvideoview);
        // loadVideoPath also fills the selection list and statusesDir that the download menu item
        // relies on.
        videoView.setVideoPath(loadVideoPath());
        videoView.requestFocus();
        videoView.start();
        setupMediaController();

        mediaType = getIntent().getExtras().getInt("type");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.repost, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_repost) {

            // The FileProvider authority is the app's package name, so a provider must be declared
            // with that authority or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(VideoPlayer.this,
                    getPackageName(), new File(videoPath));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Restricts the send to the WhatsApp package; if no activity there handles the intent,
            // startActivity throws ActivityNotFoundException.
            intent.setPackage("com.whatsapp");
            // Lets the receiving app read the content URI without storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }

        else if (item.getItemId() == R.id.action_download) {

            try {
                // statusesDir is a folder here, so copyRecursive copies each name in the shared
                // selection list, normally just this video, from it into saveDir.
                copyRecursive(statusesDir, saveDir);
                Toast.makeText(getApplicationContext(), "Successfully downloaded", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }

        else if (item.getItemId() == R.id.action_share) {
            File file = new File(videoPath);
            shareFile(file);
        }

        // Runs after every menu selection, including unmatched ones, so each selection advances
        // the shared click counter.
        if (shouldShowInterstitial(this)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On a failure with network, the first listener installs a second listener and requests again.
     * If that fails too, a true bannerRetried restarts this method once, and the next double
     * failure resets the flag and stops. That makes four load attempts at most per chain, and none
     * is retried while offline.
     */
    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Error in Admob Banner", "" + errorCode);
                if (AdManager.isNetworkAvailable(VideoPlayer.this)) {

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    bannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e("Error in Admob Banner", "" + errorCode);
                            if (AdManager.isNetworkAvailable(VideoPlayer.this)) {
                                if (bannerRetried) {
                                    bannerRetried = false;
                                    loadBannerAd();
                                } else {
                                    bannerRetried = true;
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

    /**
     * Each closed ad loads a fresh one, so the next isLoaded check can succeed. A failure with
     * network reloads once through a new call, which also installs a new listener; a second
     * failure resets interstitialRetried to true and gives up, so there are two attempts at most.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("")
                .build();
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
            public void onAdFailedToLoad(int i) {
                if (AdManager.isNetworkAvailable(VideoPlayer.this)) {
                    if (interstitialRetried) {
                        interstitialRetried = false;
                        loadInterstitialAd();
                    } else {
                        interstitialRetried = true;
                    }
                }
            }
        });
    }

    /**
     * Uses the same FileProvider URI and read grant as the repost action, but goes through a
     * chooser so any app that accepts video can receive the file.
     */
    public void shareFile(File file) {
        Uri uri = FileProvider.getUriForFile(VideoPlayer.this,
                getPackageName(), file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Choose one..."));

    }

    /**
     * For a directory, creates the target if needed and recurses only into the names in the shared
     * selection list, not the folder's full listing. For a file, streams it in 1 KB chunks until
     * read returns -1 at end of stream; try-with-resources closes both streams even on error. A
     * selected name missing from the source makes FileInputStream throw FileNotFoundException,
     * which the caller reports as a failure.
     */
    public void copyRecursive(File sourceFile, File targetLocation)
            throws IOException {
        if (sourceFile.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }
            for (int i = 0; i < RecentGrideViewActivity.selectedFileNames.size(); i++) {
                copyRecursive(new File(sourceFile, RecentGrideViewActivity.selectedFileNames.get(i)), new File(targetLocation, RecentGrideViewActivity.selectedFileNames.get(i)));
            }
        } else {
            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * The clickCount value is incremented on each call while below 13; at 13 or more it resets to
     * 0 and returns true, so starting from 0 the 14th call shows the ad. ImageGridAdapter uses the
     * same key with a threshold of 15, so both screens advance one shared count.
     */
    public boolean shouldShowInterstitial(Context context) {
        boolean shouldShow = false;
        int clickCount = AppUtils.getInt(context, "clickCount");
        AppUtils.getInt(context, "defaultCount");

        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", 0);
            shouldShow = true;
        } else {
            clickCount = clickCount + 1;
            AppUtils.putInt(context, "clickCount", clickCount);
        }
        return shouldShow;
    }
}
