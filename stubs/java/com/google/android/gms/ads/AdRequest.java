// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * An ad request; there is no ad network here, so it only carries the extras it was built with.
 */
public final class AdRequest {

    private final Bundle networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
    }

    public static final class Builder {

        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
