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
	private int mCountNoClick = 0;

	private AdManager() {

	}

	public static AdManager getInstance() {
		return instance;
	}

	public void countClick(boolean clicked) {
		if (!MyApplication.getInstance().getPreferences().getBoolean("IsSubscriptionDone", false) && clicked) {
			Log.d(tag, "mCountNoClick: "+mCountNoClick);

			// show the interstitial once it is loaded
			if (clicked && ++mCountNoClick >= 1 && interstitialAd != null && interstitialAd.isLoaded()) {
				mCountNoClick = 0;
				getInstance().interstitialAd.show();
			}
		}
	}

		public void loadAd() {

		MyApplication app = MyApplication.getInstance();

		if (MyApplication.getInstance().getPreferences().getBoolean("IsSubscriptionDone", false)) {
			return;
		}
		if (getInstance().interstitialAd != null && getInstance().interstitialAd.isLoaded()) {
			return;
		}
		getInstance().interstitialAd = new InterstitialAd(app);
		String interstitalId = app.getInterstitialAdsId();

		if (interstitalId.length() <= 0) 
		{
			interstitalId = "ca-app-pub-3940256099942544/1033173712";
		}

		getInstance().interstitialAd.setAdUnitId(interstitalId);
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		getInstance().interstitialAd.loadAd(request);
		getInstance().interstitialAd.setAdListener(new AdListener() {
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
		getInstance().interstitialAd = null;
		mCountNoClick = 0;
	}
}
