/*
 * Keeps one shared interstitial ad and shows it on user clicks unless the stored flag
 * IsSubscriptionDone is set. loadAd builds and requests a new ad only when none is loaded yet.
 * countClick shows a loaded ad and resets the click counter. resetAd drops the ad so the next
 * loadAd builds a fresh one. All three methods share the single ad and counter held by the eagerly
 * created instance.
 */
package com.quanolix;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	private static final AdManager instance = new AdManager();
	private String tag = getClass().getName();
	private InterstitialAd interstitialAd = null;
	private int clickCount = 0;

	private AdManager() {

	}

	public static AdManager getInstance() {
		return instance;
	}

	public void countClick(boolean clicked) {
		if (!MyApplication.getInstance().getPreferences().getBoolean("IsSubscriptionDone", false) && clicked) {
			Log.d(tag, "clickCount: "+clickCount);

			// show the interstitial once it is loaded
			if (clicked && ++clickCount >= 1 && interstitialAd != null && interstitialAd.isLoaded()) {
				clickCount = 0;
				interstitialAd.show();
			}
		}
	}

		public void loadAd() {

		MyApplication app = MyApplication.getInstance();

		if (MyApplication.getInstance().getPreferences().getBoolean("IsSubscriptionDone", false)) {
			return;
		}
		// An ad that has already loaded is kept, so repeated calls don't discard it. An ad that is
		// still loading is replaced by a new request.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			return;
		}
		interstitialAd = new InterstitialAd(app);
		String interstitialId = app.getInterstitialAdsId();

		// An empty configured id falls back to the fixed unit id below.
		if (interstitialId.length() <= 0) 
		{
			interstitialId = "ca-app-pub-3940256099942544/1033173712";
		}

		interstitialAd.setAdUnitId(interstitialId);
		Bundle extras = new Bundle();
		// These extras ask the adapter to limit ad content to rating G.
		extras.putString("max_ad_content_rating", "G");
		AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		interstitialAd.loadAd(request);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("Ads", "onAdFailedToLoad");
			}

			@Override
			public void onAdLoaded() {
				Log.i("Ads", "onAdLoaded");
			}

			@Override
			public void onAdOpened() {
				Log.i("Ads", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
				Log.i("Ads", "onAdLeftApplication");
			}
		});
	}

	public void resetAd() {
		interstitialAd = null;
		clickCount = 0;
	}
}
