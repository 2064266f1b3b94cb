// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// app calls. A banner's place in a layout; no banner ever loads, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final NoAdNetwork loader = new NoAdNetwork();

    public AdView(Context context) {
        super(context);
    }

    /**
     * Layout ad attributes are ignored here; the real AdView reads its size and unit id from them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        loader.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        loader.loadAd(adRequest);
    }
}
