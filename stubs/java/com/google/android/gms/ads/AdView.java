// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner placeholder: a grey box with the word "Ad". There is no ad network here, so a request
 * "loads" on the next turn of the main looper and the listener set by then gets onAdLoaded.
 */
public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
