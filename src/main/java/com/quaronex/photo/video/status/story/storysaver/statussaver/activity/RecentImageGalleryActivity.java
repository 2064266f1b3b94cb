/*
 * Shows the images of one status folder in a full-screen slider, starting at the position passed
 * in by the caller. onCreate lists the folder and builds one slider view per image file.
 * onOptionsItemSelected then acts on the slide currently showing: it can send it to one app, share
 * it through a chooser, or copy it into a save folder through downloadFileNames and copyFile.
 * Banner and interstitial ads are loaded in setupAds, each with one retry. The interstitial is
 * shown on every fourteenth menu action, counted by shouldShowInterstitial, and on some back
 * presses, counted through the "backPressCount" value in AppUtils.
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
import com.quaronex.photo.video.status.story.storysaver.statussaver.model.MediaItem;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RecentImageGalleryActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Static list of the file names that copyFile copies out of a directory; each download clears
     * it and then adds exactly one name.
     */
    static ArrayList<String> downloadFileNames = new ArrayList<>();
    String fileName;
    TextView emptyView;
    File mediaDirectory;
    SliderLayout sliderLayout;
    ArrayList<MediaItem> mediaItems;
    File[] mediaFiles;
    int filePosition;
    /**
     * Default folder to read from; onCreate replaces it with the "folder" extra when one is given.
     * copyFile also uses it as the source of downloads.
     */
    File statusDirectory = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
    File saveDirectory = new File(Environment.getExternalStorageDirectory() + "/StorySaver/");
    Boolean isVideoType = false;
    private InterstitialAd interstitialAd;


    AdView adView;
    /**
     * Alternates on banner failures so loadBannerAd restarts only every other time, which keeps
     * the retries from looping forever.
     */
    private Boolean bannerRetry = true;
    private boolean interstitialRetry = true;
    /**
     * Must run before onBackPressed or onOptionsItemSelected touch interstitialAd, which is why
     * onCreate calls it early.
     */
    private void setupAds() {

        //Initialise Ads
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.activity_recent_image_gallery_fullscreen_ad_id));

        adView = findViewById(R.id.adView);
        loadBannerAd();
        loadInterstitialAd();

    }




    @Override
    public void onBackPressed() {
        finish();

        // For integer counts, ">= 3" is the same test as "> 2" in the other activities. Trace:
        // stored 1 and 2 go up by one; at 3 the ad shows if it is loaded and the count resets to
        // 1.
        if (AppUtils.getInt(RecentImageGalleryActivity.this, "backPressCount") >= 3) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AppUtils.putInt(RecentImageGalleryActivity.this, "backPressCount", 1);
            }
        } else {
            int backPress = AppUtils.getInt(RecentImageGalleryActivity.this, "backPressCount");
            AppUtils.putInt(RecentImageGalleryActivity.this, "backPressCount", backPress + 1);
        }
        AppUtils.onBackNavigation(RecentImageGalleryActivity.this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity_image_gallery);

        // Hides the navigation bar; with the sticky immersive flag, a swipe brings the bars back
        // only for a short time.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setupAds();



        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fileName = (String) bundle.get("fileName");
            // filePosition is the index of the slide to open first, applied later to the filtered
            // image list.
            filePosition = (int) bundle.get("filePosition");
            isVideoType = getIntent().getBooleanExtra("type", false);
            // The grid hands on the tapped image's folder.
            if (bundle.getString("folder") != null) {
                statusDirectory = new File(bundle.getString("folder"));
            }
        }

        sliderLayout = findViewById(R.id.slider);
        emptyView = findViewById(R.id.emptyView);
        // The trailing separator does not change which folder File refers to; the result is the
        // same directory as statusDirectory.
        mediaDirectory = new File(statusDirectory + File.separator);
        mediaItems = new ArrayList<>();

        if (mediaDirectory.isDirectory()) {
            mediaFiles = mediaDirectory.listFiles();
            // listFiles returns null when the folder cannot be read: nothing is listed then.
            if (mediaFiles == null) mediaFiles = new File[0];
            for (int i = 0; i < mediaFiles.length; i++) {
                String path = mediaFiles[i].getAbsolutePath();
                String name = mediaFiles[i].getName();
                //Adding only jpg, jpeg, gif or png files to mediaItems
                if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpeg")) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setName(name);
                    mediaItem.setPath(path);
                    mediaItems.add(mediaItem);
                }
            }
        }

        // An empty list, whether from a missing folder or one with no matching files, hides the
        // slider and shows emptyView in its place.
        if (mediaItems.size() != 0) {
            for (int i = 0; i < mediaItems.size(); i++) {
                //Creating a new slider view to display a single image
                BaseSliderView image = new com.daimajia.slider.library.SliderTypes.DefaultSliderView(this);
                MediaItem mediaItem = mediaItems.get(i);
                //Pass the file path of the status item
                File file = new File(mediaItem.getPath());
                // initialize the slider view
                image.description(mediaItem.getName())
                        .image(file)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);
                //add your extra information
                image.bundle(new Bundle());
                image.getBundle().putString("extra", mediaItem.getName());
                sliderLayout.addSlider(image);
            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
            // Each slide stays 4000 ms, which is 4 seconds, before the slider auto-cycles to the
            // next one.
            sliderLayout.setDuration(4000);
            sliderLayout.addOnPageChangeListener(this);
            // Done after all slides are added, so the index can point at any of them. It refers to
            // the order of the images only.
            sliderLayout.setCurrentPosition(filePosition);
        } else {
            sliderLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    //Inflate Menu File
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repost, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    //Handle MenuItem Click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whatever the menu item, the action uses the slide showing right now, looked up by the
        // slider's current position in mediaItems.
        String itemPath = mediaItems.get(sliderLayout.getCurrentPosition()).getPath();
        File file = new File(itemPath);

        //Catch the repost button item-click and pass URI to the WhatsApp application with EXTRA package name
        if (item.getItemId() == R.id.action_repost) {
            // The FileProvider authority used here is the app's own package name. The
            // read-permission flag below lets the receiving app open this content URI.
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName(), file);
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("image/*");
            // Provide the package name as WhatsApp (com.whatsapp) to open WhatsApp directly
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Setting a package sends the intent straight to that one app instead of showing a
            // chooser.
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(whatsappIntent);

        } else if (item.getItemId() == R.id.action_download) {
            downloadFileNames.clear();

            // Keeps only the part after the last "/": a path such as "/x/y/a.jpg" yields "a.jpg".
            downloadFileNames.add(mediaItems.get(sliderLayout.getCurrentPosition()).getPath().substring(mediaItems.get(sliderLayout.getCurrentPosition()).getPath().lastIndexOf("/") + 1));

            try {
                // Because statusDirectory is a directory, copyFile takes its directory branch and
                // copies each name in downloadFileNames from it into saveDirectory.
                copyFile(statusDirectory, saveDirectory);
                Toast.makeText(getApplicationContext(), "Successfully downloaded", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (item.getItemId() == R.id.action_share) {
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName(), file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Choose one..."));
        }

        // This check runs after every menu item, so each action, whatever it was, moves the
        // counter forward.
        if (shouldShowInterstitial(RecentImageGalleryActivity.this)) {
            //Show Interstitial Ad
            if (interstitialAd.isLoaded()) interstitialAd.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Stops the automatic slide changes while the screen is not visible.
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    /**
     * The first request carries no test device. If it fails while the network is up, the listener
     * is swapped for a retry listener and a second request with a test device is sent.
     */
    public void loadBannerAd() {

        AdRequest bannerAdRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("Error in Admob Banner", "" + i);
                if (AdManager.isNetworkAvailable(RecentImageGalleryActivity.this)) {

                    AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

                    // If that second request also fails, bannerRetry decides the next step: when
                    // true, loadBannerAd runs again and puts back the first listener; when false,
                    // it is reset to true and loading stops.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("Error in Admob Banner", "" + i);
                            if (bannerRetry) {
                                bannerRetry = false;
                                loadBannerAd();
                            } else {
                                bannerRetry = true;
                            }
                        }
                    });
                    adView.loadAd(bannerAdRequest);
                }
            }

        });
        adView.loadAd(bannerAdRequest);
    }

    public void loadInterstitialAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("")
                .build();

        interstitialAd.loadAd(interstitialAdRequest);

        // onAdClosed loads a new ad so a later show call has one ready. Failures are retried once,
        // and only while AdManager reports a network.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest interstitialAdRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("")
                        .build();
                interstitialAd.loadAd(interstitialAdRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (AdManager.isNetworkAvailable(RecentImageGalleryActivity.this)) {
                    if (interstitialRetry) {
                        interstitialRetry = false;
                        loadInterstitialAd();
                    } else {
                        interstitialRetry = true;
                    }
                }
            }
        });
    }

    /**
     * Recursive copy: a directory source copies only the names in downloadFileNames, and creates
     * the destination folder first if needed. Any other source is copied byte for byte, replacing
     * an existing destination file.
     */
    public void copyFile(File sourceLoc, File destLoc) throws IOException {
        if (sourceLoc.isDirectory()) {
            if (!destLoc.exists()) {
                destLoc.mkdirs();
            }
            for (int i = 0; i < downloadFileNames.size(); i++) {
                File source = new File(sourceLoc, downloadFileNames.get(i));
                File destination = new File(destLoc, downloadFileNames.get(i));
                copyFile(source, destination);
            }
        } else {
            try (InputStream in = new FileInputStream(sourceLoc);
                 OutputStream out = new FileOutputStream(destLoc)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, so "> 0" ends the loop; each pass writes only
                // the len bytes actually read, in blocks of up to 1024 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Stored counts below 13 go up by one and return false; at 13 or more the count is reset to 0
     * and true is returned. Starting from 0, the fourteenth call is the first to return true.
     */
    public boolean shouldShowInterstitial(Context context) {
        //Get count of how many times the user picked a menu action
        int clickCount = AppUtils.getInt(context, "clickCount");
        int defaultCount = 0;
        AppUtils.getInt(context, "defaultCount");
        if (clickCount >= 13) {
            AppUtils.putInt(context, "clickCount", defaultCount);
            return true;
        } else {
            AppUtils.putInt(context, "clickCount", clickCount + 1);
            return false;
        }
    }
}
