// Stand-in for AdMob's ad listener: a screen overrides what it handles.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
