// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * There is no ad network here, so initializing has nothing to do.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
