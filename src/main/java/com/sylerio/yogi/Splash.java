/*
 * Shows a launch screen that hands the application object its fixed settings and then, after the
 * user taps to view a quote, opens the daily screen, possibly after an interstitial ad. onCreate
 * starts a background HandlerThread whose SplashHandler gets message 0 after 100 ms to copy the
 * fields into MyApplication. onStart requests an interstitial for non-subscribers once the stored
 * counter has reached 2. onViewQuote shows a progress dialog and schedules message 2 as a
 * five-second fallback, which hideProgress cancels when the ad opens, so closing the ad sends
 * message 3 instead. Messages 2 and 3 both start DailyActivity and finish this activity.
 */
package com.sylerio.yogi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quanolix.DailyActivity;
import com.quanolix.MyApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class Splash extends Activity {
    private MyApplication app;

    /**
     * Read once in onCreate; when true, no interstitial is requested or shown.
     */
    private boolean isSubscribed;

    private final String defaultTitle = "Sylerio Yogi says";
    private String title  = defaultTitle;

    private String dailyKey = "shivabaladaily";

    private final String defaultDescription = "Make Sylerio Yogi Sadguru's teachings as part of your daily life. Get potion of bliss!";
    private String rateMessage = "Rate Sylerio Yogi Daily now on Google Play Store.";
    private String shareMessage = "Share Sylerio Yogi Daily with your fellow devotees!";

    private final String bannerAdId       = "YOUR_BANNER_AD_UNIT_ID";
    private final String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * These drawable ids reach the application as one comma-joined string in message 0.
     */
    private int[] slideImages = new int[]{R.drawable.daily_0, R.drawable.daily_1, R.drawable.daily_2};

    private int launchIconRes = R.drawable.launch_icon;

    private int  rawResId     = R.raw.balayogi;
    private InterstitialAd interstitialAd;

    private String licenseKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private String adFreeProductId = "make_ad_free_sylerio";
    private ProgressDialog progressDialog      = null;

    /**
     * Set when the ad closes, when message 2 runs and in onDestroy; here it is otherwise read only
     * for logging.
     */
    private boolean adDismissed;

    /**
     * Created in onCreate, before onStart runs, so the ad listener and onViewQuote can post to it;
     * its messages run on its own thread, not the main one.
     */
    private SplashHandler uiHandler = null;

    /**
     * Shows an indeterminate, non-cancelable dialog; onAdLoaded treats a non-null dialog as a sign
     * that the user has tapped and is waiting.
     */
    private void showProgress() {
        try {
            progressDialog = ProgressDialog.show(Splash.this, "", "", true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Log.e("", "exception :"+e);
            e.printStackTrace();
        }
    }

    private void logStep(String msg) {
    }

    private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Removing message 2 cancels the five-second fallback from onViewQuote, so once an ad
            // opens, only its close path (message 3) leads on.
            uiHandler.removeMessages(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty so the back key cannot leave the launch screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void showInterstitialAd() {
        try {
            // The interstitial is only loaded from the second start on; the counter stops at 2.
            int adShowCount = app.getPreferences().getInt("isShowFulScreenAd", 1);
            // Example: on the first call nothing is stored, so 1 is read, no ad is requested and 2
            // is written; every later call reads 2 and requests the ad if the user is not
            // subscribed.
            if (!isSubscribed && adShowCount > 1) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(interstitialAdId);
                Bundle extras = new Bundle();
                // This extras bundle, passed to the AdMob adapter, limits ad content to the G
                // rating.
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitialAd.loadAd(adRequest);
                // Set the AdListener.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        logStep("onAdLoaded");
                        // The ad is shown only while the dialog is up; an ad that loads before the
                        // tap waits for onViewQuote, which checks isLoaded.
                        if (!isSubscribed && progressDialog != null) {
                            hideProgress();
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        adDismissed = true;
                        // Message 3 opens the daily screen 800 ms after the ad closes.
                        uiHandler.sendEmptyMessageDelayed(3, 800);
                        logStep("onAdClosed "+adDismissed);
                    }

                    @Override
                    public void onAdOpened() {
                        logStep("onAdOpened");
                        // Hides the quote button behind the open ad, and hideProgress also cancels
                        // the fallback message.
                        Button btn = (Button) findViewById(R.id.viewQuoteBtn);
                        btn.setVisibility(View.INVISIBLE);
                        hideProgress();
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        logStep("onAdLeftApplication");
                        super.onAdLeftApplication();
                    }

                });

            } else if (adShowCount < 2) {
                app.getEditor().putInt("isShowFulScreenAd", ++adShowCount);
                app.getEditor().commit();
            }

        } catch (Exception e) {
            Log.e("", "exception :"+e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        app = MyApplication.getInstance();
        // Must be read here, because onStart uses it in showInterstitialAd.
        isSubscribed = app.getPreferences().getBoolean("IsSubscriptionDone", false);

        // Each activity instance gets its own thread, and onDestroy later quits its looper.
        if (uiHandler == null) {
            final HandlerThread thread = new HandlerThread("UIHandler");
            thread.start();
            uiHandler = new SplashHandler(thread.getLooper(), this);
        }

        // Message 0 fills in the application settings 100 ms later on the handler thread.
        uiHandler.sendEmptyMessageDelayed(0,100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adDismissed = true;
        // The handler thread ends after the messages already sent (at most 5 s ahead) have run.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs on the handler thread, so myLooper() is that thread's looper;
                // quitSafely still lets messages that are already due run.
                Looper.myLooper().quitSafely();
            }
        }, 5100);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen requests a new interstitial.
        showInterstitialAd();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logStep("onUserLeaveHint");
        // Dismissing the dialog here also drops the pending fallback, and onAdLoaded will no
        // longer show an ad because the dialog is now null.
        hideProgress();
    }

    public void onViewQuote(View v) {
        // If no ad opens within 5 s, message 2 opens the daily screen.
        uiHandler.sendEmptyMessageDelayed(2, 5000);

        showProgress();
        if (
                interstitialAd != null

                        && interstitialAd.isLoaded()

                        && !isSubscribed

                ) {

            // If the ad has not loaded yet, onAdLoaded shows it later while the dialog is still
            // up.
            interstitialAd.show();

        }
    }

    // Message 0 configures the application, 2 and 3 open the daily screen.
    private static class SplashHandler extends Handler {
        private final WeakReference<Splash> activityRef;

        SplashHandler(final Looper looper, final Splash activity) {
            super(looper);
            activityRef = new WeakReference<Splash>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            Splash activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        try {
                            StringBuilder imageIdsBuilder = new StringBuilder();
                            // Each id is followed by a comma, so the three ids give a string that
                            // ends in a comma.
                            for (int imageId : activity.slideImages) {
                                imageIdsBuilder.append(imageId+",");
                            }

                            activity.app.setDataBaseNameDb(activity.dailyKey);
                            activity.app.setAdUnitId(activity.bannerAdId);
                            activity.app.setInterstitialAdsId(activity.interstitialAdId);
                            activity.app.setMasterName(activity.defaultTitle);
                            activity.app.setAboutMaster(activity.defaultDescription);
                            activity.app.setAppIcon(activity.launchIconRes);
                            activity.app.setTopTitle(activity.title);
                            activity.app.setMusicRaw(activity.rawResId);
                            activity.app.setMasterImgNames(imageIdsBuilder.toString());
                            activity.app.setRateMessage(activity.rateMessage);
                            activity.app.setShareMessage(activity.shareMessage);
                            activity.app.setArrowLeftBitmap(R.drawable.arrow_left);
                            activity.app.setArrowRightImage(R.drawable.arrow_right);
                            activity.app.setInAppBillingKey(activity.licenseKey);
                            activity.app.setInAppProductId(activity.adFreeProductId);
                        } catch (Exception e) {
                            Log.e("", "exception :"+e);
                            e.printStackTrace();
                        }
                        break;
                    // Fallback path: dismisses the dialog, opens the daily screen with CLEAR_TOP
                    // and finishes this activity.
                    case 2:
                        activity.hideProgress();
                        activity.logStep("Load Next Screen: "+activity.adDismissed);
                        activity.adDismissed = true;

                        Intent intent = new Intent(activity, DailyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        break;

                    // Reached after the ad closes; the dialog was already dismissed when the ad
                    // loaded or opened.
                    case 3:
                        Intent i = new Intent(activity, DailyActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(i);
                        activity.finish();
                        break;

                }
            }
        }
    }
}
