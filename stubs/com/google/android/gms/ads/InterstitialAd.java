// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// app calls. No ad ever loads, so isLoaded stays false and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final NoAdNetwork loader = new NoAdNetwork();

    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped here; the real class keeps it for loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        loader.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        loader.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
