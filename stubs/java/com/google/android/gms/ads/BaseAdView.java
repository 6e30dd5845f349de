// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
// It loads no ad: loadAd never reaches a server and never calls the listener, so the view stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts GONE, unlike the SDK's view, which shows by default.
        setVisibility(GONE);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
