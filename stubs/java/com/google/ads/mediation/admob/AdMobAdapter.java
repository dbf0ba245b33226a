// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls.
package com.google.ads.mediation.admob;

/**
 * Names the network whose extras bundle goes with an ad request.
 */
public final class AdMobAdapter {
}
