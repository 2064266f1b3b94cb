/*
 * Shows tabs for one status source, built by TabPagerAdapter, with a drawer for switching the
 * source. onCreate builds the adapter from the static selectedStatusType; onNavigationItemSelected
 * sets that field, starts a new copy of this activity and finishes the current one. One
 * interstitial is created in onCreate and reloaded after every close. onBackPressed shows it on
 * some back presses, using the "backPressCount" value in AppUtils that the other activities here
 * also use.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.TabPagerAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AdManager;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

public class SavedGrideViewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so the value chosen in the drawer is still set when the restarted activity runs
     * onCreate and builds its adapter.
     */
    public static String selectedStatusType = "whatsapp";
    public static InterstitialAd interstitialAd;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Per instance, so each new copy of this activity starts with one retry available.
     */
    private boolean retryAdLoad = true;

    private void loadFullscreenAd() {
        // The ad unit id must be set before loadInterstitialAd sends a request; this runs in
        // onCreate, before any back press can read interstitialAd.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.activity_saved_image_video_grid_fullscreen_ad_id));
        loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {

        finish();

        // Counts 1 and 2 are raised by one; at 3 a loaded ad is shown and the count resets to 1.
        // If the ad is not loaded, the count stays at 3 and the next back press tries again.
        if (AppUtils.getInt(SavedGrideViewActivity.this, "backPressCount") > 2) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AppUtils.putInt(SavedGrideViewActivity.this, "backPressCount", 1);
            }
        } else {
            int backPress = AppUtils.getInt(SavedGrideViewActivity.this, "backPressCount");
            AppUtils.putInt(SavedGrideViewActivity.this, "backPressCount", backPress + 1);
        }
        AppUtils.onBackNavigation(SavedGrideViewActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gride_view);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadFullscreenAd();

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, selectedStatusType);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Up to two pages on each side of the current tab are kept alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSmoothScrollingEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(this);

        // Aligns the toolbar icon with the drawer's current state; without it the icon would not
        // reflect whether the drawer is open.
        drawerToggle.syncState();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        drawerLayout.closeDrawer(Gravity.START);

        // An id that matches no branch keeps the current type, but the activity is still
        // restarted.
        if (id == R.id.item_whatsapp_status) {
            selectedStatusType = "whatsapp";
        } else if (id == R.id.item_business_status) {
            selectedStatusType = "business";
        } else if (id == R.id.item_whatsapp_gb) {
            selectedStatusType = "gb";
        } else if (id == R.id.item_whatsapp_parallel) {
            selectedStatusType = "parallel";
        } else if (id == R.id.item_whatsapp_parallel_lite) {
            selectedStatusType = "parallelLite";
        }

        // Restarting is what applies the new type, because the adapter reads selectedStatusType
        // only in onCreate.
        Intent i = new Intent(this, SavedGrideViewActivity.class);
        startActivity(i);
        finish();
        return true;
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("")
                .build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("")
                        .build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // With no network, nothing is retried and the flag is left unchanged. With a
                // network, the flag alternates so there is one retry per pair of failures.
                if (AdManager.isNetworkAvailable(SavedGrideViewActivity.this)) {
                    if (retryAdLoad) {
                        retryAdLoad = false;
                        loadInterstitialAd();
                    } else {
                        retryAdLoad = true;
                    }
                }
            }
        });
    }

}
