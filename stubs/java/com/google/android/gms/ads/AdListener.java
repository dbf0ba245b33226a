// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

/**
 * Ad events; each one does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
