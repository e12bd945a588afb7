// Stand-in for the Amazon banner, the screens' fallback. There is no ad server here: it gets no ad.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for an ad; false, as none can be had. */
    public boolean loadAd() {
        return false;
    }

    public void destroy() {
        removeAllViews();
    }
}
