// Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
// here: every load is answered with a failure, after loadAd returns, on the main thread, to the
// listener set at that moment.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoAdNetwork {
    private AdListener adListener;

    void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    void loadAd(AdRequest adRequest) {
        // The failure waits on the main looper, so TestSupport.idle delivers it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }
}
