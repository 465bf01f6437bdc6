// Stand-in for the ad service's banner view: shows nothing, loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad service here, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
