/*
 * Shows status tabs for one status source and lets the drawer switch between sources. onCreate
 * builds a TabsPagerAdapter from the static selectedStatusType, so onNavigationItemSelected
 * changes that field and then restarts this activity to rebuild the tabs. One interstitial is
 * created in onCreate and kept loaded by loadInterstitialAd, whose listener requests a new ad
 * after each close. onBackPressed shows that ad only every few back presses, using the
 * "backPressCount" value in AppUtils that the other activities here also read and write.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quaronex.photo.video.status.story.storysaver.statussaver.R;
import com.quaronex.photo.video.status.story.storysaver.statussaver.adapter.TabsPagerAdapter;
import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentGrideViewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static and public, so other code can reach the ad; onBackPressed calls isLoaded on it and so
     * relies on onCreate having created it first.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Static, so the retry state is shared by every instance of this activity, including the new
     * instance started on a drawer change.
     */
    private static boolean retryAdLoad = true;
    /**
     * Read once in onCreate to build the pager adapter; because it is static, a value set in
     * onNavigationItemSelected is still there when the restarted activity runs onCreate.
     */
    public static String selectedStatusType = "whatsapp";
    static ArrayList<String> selectedFileNames = new ArrayList<>();
    ActionBarDrawerToggle drawerToggle;
    List<Fragment> fragments;
    NavigationView navigationView;
    TabsPagerAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    Boolean adFlag;

    /**
     * The ad unit id has to be set before loadInterstitialAd issues its first request.
     */
    private void loadFullscreenAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.activity_recent_image_gallery_fullscreen_ad_id));
        loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        finish();

        // Counter trace: stored values 1 and 2 are each raised by one; at 3 the ad is shown if it
        // is ready and the count goes back to 1. If the ad is not ready, the count stays at 3, so
        // the next back press tries to show it again.
        if (AppUtils.getInt(RecentGrideViewActivity.this, "backPressCount") > 2) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AppUtils.putInt(RecentGrideViewActivity.this, "backPressCount", 1);
            }
        } else {
            int backPress = AppUtils.getInt(RecentGrideViewActivity.this, "backPressCount");
            AppUtils.putInt(RecentGrideViewActivity.this, "backPressCount", backPress + 1);
        }
        AppUtils.onBackNavigation(RecentGrideViewActivity.this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_image_gride_view);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ad is created before the rest of the screen, so back presses after this point always
        // find a non-null interstitialAd.
        loadFullscreenAd();

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this, selectedStatusType);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSmoothScrollingEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        //Changing font of the NavigationView menuItem
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.item_whatsapp_status);
        SpannableString s = new SpannableString(menuItem.getTitle());
        // The span covers the whole title, from 0 to its length, so every character takes the
        // TextAppearance style.
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance), 0, s.length(), 0);
        menuItem.setTitle(s);

        MenuItem menuItem2 = menu.findItem(R.id.item_business_status);
        SpannableString spannableString = new SpannableString(menuItem2.getTitle());
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance), 0, spannableString.length(), 0);
        menuItem2.setTitle(spannableString);

        // The toggle gets the toolbar so its navigation icon opens and closes the drawer; the two
        // strings are accessibility descriptions for those actions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(this);

        // Makes the toolbar icon match the drawer's current open or closed state; without this
        // call the indicator would not show the drawer state.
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

        // An id that matches no branch leaves selectedStatusType as it was, but the activity is
        // still restarted below.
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

        // Starting a new instance and finishing this one is how the tabs get rebuilt, because the
        // adapter only reads selectedStatusType in onCreate.
        Intent i = new Intent(this, RecentGrideViewActivity.class);
        startActivity(i);
        finish();
        return true;
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("")
                .build();

        interstitialAd.loadAd(adRequest);

        // Reloading in onAdClosed means a shown ad is replaced at once, so a later back press can
        // find a loaded ad again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("")
                        .build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The flag alternates, so each run of failures gets exactly one retry: the first
                // failure sets it false and reloads, and a second failure sets it true and stops.
                // The next failure after that will retry again.
                if (retryAdLoad) {
                    retryAdLoad = false;
                    loadInterstitialAd();
                } else {
                    retryAdLoad = true;
                }
            }
        });
    }


}
