/*
 * Image names from the chosen folder fill mediaItems, and onCreate then adds one slide per item in
 * the same order, so slide i always shows mediaItems.get(i). Every menu action relies on that
 * match and looks up its file with slider.getCurrentPosition(). A delete removes the same index
 * from both the list and the slider so they stay in step. Back presses and menu taps update the
 * "backPressCount" and "clickCount" counters stored through AppUtils, and those counts decide when
 * the interstitial is shown.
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
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen slider over the images saved in a StorySaver folder, the tapped image's. It opens at
 * the index passed by the caller. The menu reposts, deletes or shares the image on the current
 * slide.
 */
public class SavedImageGalleryActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, View.OnClickListener {
    SliderLayout slider;
    /**
     * Default folder under external storage; a non-null "folder" extra replaces it before anything
     * is listed.
     */
    File rootDir = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    File savedDir;
    /**
     * Holds every entry in the folder, not just images; only names passing the extension check
     * reach mediaItems.
     */
    File[] imageFiles;
    /**
     * Kept parallel to the slider's pages: index i is slide i, which is how the menu actions find
     * their file.
     */
    ArrayList<MediaItem> mediaItems;
    TextView emptyView;
    String fileName;
    /**
     * Read as an index into mediaItems as built here, so the caller must count images in the same
     * order.
     */
    int filePosition;
    AlertDialog confirmDialog;
    /**
     * Flipped by the second-stage banner failure, so another full banner load follows only every
     * other such failure.
     */
    private Boolean bannerRetryPending = true;
    private InterstitialAd interstitialAd;
    /**
     * Alternates on each interstitial failure, so a failed load is retried once and the next
     * failure stops the chain.
     */
    private boolean interstitialRetryPending = true;
    AdView adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // Runs after setContentView because initAds looks up the banner view by id.
        initAds();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileName = (String) extras.get("fileName");
            // The caller must put an Integer under "filePosition"; if the key is absent, unboxing
            // null throws a NullPointerException.
            filePosition = (Integer) extras.get("filePosition");
            // The grid hands on the tapped image's folder.
            if (extras.getString("folder") != null) {
                rootDir = new File(extras.getString("folder"));
            }
        }
        slider = findViewById(R.id.slider);
        emptyView = findViewById(R.id.emptyView);
        // java.io.File drops the trailing separator, so savedDir names the same folder as rootDir.
        savedDir = new File(rootDir + File.separator);
        mediaItems = new ArrayList<MediaItem>();

        if (savedDir.isDirectory()) {
            imageFiles = savedDir.listFiles();
            // listFiles returns null when the folder cannot be read: nothing is listed then.
            if (imageFiles == null) imageFiles = new File[0];
            for (int j = 0; j < imageFiles.length; j++) {
                String path = imageFiles[j].getAbsolutePath();
                String name = imageFiles[j].getName();
                // The match is case-sensitive: "a.jpg" is listed but "a.JPG" is not.
                if (name.endsWith(".jpg")
                        || name.endsWith(".png")
                        || name.endsWith(".gif")
                        || name.endsWith(".jpeg")) {
                    MediaItem media = new MediaItem();
                    media.setName(name);
                    media.setPath(path);
                    mediaItems.add(media);
                }
            }
        }
        if (mediaItems.size() != 0) {
            for (int i = 0; i < mediaItems.size(); i++) {

                // one slide per saved image
                BaseSliderView sliderView = new com.daimajia.slider.library.SliderTypes.DefaultSliderView(this);
                MediaItem item = mediaItems.get(i);
                File imgFile = new File(item.getPath());
                sliderView.description(item.getName())
                        .image(imgFile)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
                sliderView.bundle(new Bundle());
                sliderView.getBundle().putString("extra", item.getName());
                slider.addSlider(sliderView);
            }
            slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            // Delay in milliseconds between auto-cycle moves; onStop halts the cycling.
            slider.setDuration(4000);
            slider.addOnPageChangeListener(this);
            // Opens on the tapped image; position 0 is the first image accepted by the listing
            // loop.
            slider.setCurrentPosition(filePosition);
        } else {
            // With no images the slider is hidden and the empty-state text is shown instead.
            slider.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.activity_saved_image_gallery_fullscreen_ad_id));
        adBanner = findViewById(R.id.adView);
        loadBannerAd();
        loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        finish();
        int backPressCount = AppUtils.getInt(this, "backPressCount");
        if (backPressCount >= 3) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AppUtils.putInt(this, "backPressCount", 1);
            }
        } else {
            backPressCount++;
            AppUtils.putInt(this, "backPressCount", backPressCount);
        }
        AppUtils.onBackNavigation(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saved_image, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_repost) {
            // The FileProvider authority is the app's package name, the same one the share action
            // uses.
            Uri myUri = FileProvider.getUriForFile(this, getPackageName(),
                    new File(mediaItems.get(slider.getCurrentPosition()).getPath()));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, myUri);
            // Restricts the send to that one package, so no chooser appears.
            intent.setPackage("com.whatsapp");
            // Lets the receiving app read the content Uri, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else if (id == R.id.action_delete) {
            confirmDialog = new AlertDialog.Builder(SavedImageGalleryActivity.this).create();
            confirmDialog.setTitle("Confirm");
            confirmDialog.setMessage("Are you sure to delete this Image ?");
            confirmDialog.setCancelable(true);
            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The dialog's buttons exist only once it is shown, so they are coloured from
                    // the show listener.
                    confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            });
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The position is read when Yes is tapped, so the slide on screen
                                // at that moment is the one deleted.
                                File file = new File(mediaItems.get(slider.getCurrentPosition()).getPath());
                                if (file.delete()) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Successfully Deleted",
                                            Toast.LENGTH_SHORT).show();
                                    // Deleting the last image closes the screen rather than
                                    // leaving an empty slider.
                                    if (mediaItems.size() == 1) {
                                        mediaItems.remove(slider.getCurrentPosition());
                                        finish();
                                    } else {
                                        // The list entry is removed first, while the slider still
                                        // reports the old position, so both removals use the same
                                        // index.
                                        mediaItems.remove(slider.getCurrentPosition());
                                        slider.removeSliderAt(slider.getCurrentPosition());
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getBaseContext(), "Somethings went Wrong..",
                                        Toast.LENGTH_LONG).show();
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
            // Gravity is set after show(), once the dialog window exists.
            confirmDialog.getWindow().setGravity(Gravity.CENTER);

        } else if (id == R.id.action_share) {
            // Share sends the shown image's FileProvider Uri under EXTRA_STREAM, as repost does.
            Uri uri = FileProvider.getUriForFile(this, getPackageName(),
                    new File(mediaItems.get(slider.getCurrentPosition()).getPath()));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share images..."));
        }
        // Every menu selection counts toward the interstitial, including ids not handled above.
        if (shouldShowAd(SavedImageGalleryActivity.this)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onStop() {
        // Stops the timed slide changes while the screen is not visible.
        slider.stopAutoCycle();
        super.onStop();
    }

    // on failure, retries once with a test request
    public void loadBannerAd() {
        // Failure chain: if the plain request fails and the network is up, a second listener is
        // installed and a test request is sent. If that also fails with the network up, the flag
        // decides: true means it is cleared and this whole method runs again, false means it is
        // set back to true and loading stops. So one call makes at most two full cycles.
        AdRequest adRequest = new AdRequest.Builder().build();
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                Log.e("Error in Admob Banner", "" + error);
                if (AdManager.isNetworkAvailable(SavedImageGalleryActivity.this)) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    adBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            Log.e("Error in Admob Banner", "" + error);
                            if (AdManager.isNetworkAvailable(SavedImageGalleryActivity.this)) {
                                if (bannerRetryPending) {
                                    bannerRetryPending = false;
                                    loadBannerAd();
                                } else {
                                    bannerRetryPending = true;
                                }
                            }
                        }
                    });
                    adBanner.loadAd(adRequest);
                }
            }
        });
        adBanner.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("")
                .build();
        // The listener is attached right after loadAd; it also reloads after each close, so the
        // next show has a fresh ad.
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
                if (AdManager.isNetworkAvailable(SavedImageGalleryActivity.this)) {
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

    // true on every 14th call, which resets the counter
    public boolean shouldShowAd(Context context) {
        int clickCount;
        // "clickCount" is a stored counter used by both activities, so taps in either one add to
        // it. Trace: stored 0 to 12 become 1 to 13 and return false; the call that reads 13 stores
        // 0 and returns true.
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
