/*
 * Static helpers with no state besides one constant. One reports whether the device has a
 * connected active network; the other two start a banner load on a given AdView, with or without a
 * test device added to the request.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Network check for the ad retries, and the banner requests of the fragments.
 */
public class AdManager {
    private static final String TEST_DEVICE_ID = "B3EEABB8EE11C2BE770B684D95219ECB";

    /**
     * Returns false both when there is no active network at all, where getActiveNetworkInfo gives
     * null, and when one exists but is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void loadBannerWithTestDevice(Context context, AdView adView) {
        adView.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());
    }

    /**
     * The context parameter is not read; the request carries no extra options.
     */
    public static void loadBanner(Context context, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
