// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// app calls. Listener for the outcome of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
