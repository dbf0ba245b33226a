// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no ad network here: a request "loads" on the next turn of the main looper, and showing
 * a loaded ad opens and then closes it at once, each event posted to the main looper.
 */
public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An ad is shown once; one that is not loaded is not shown.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
