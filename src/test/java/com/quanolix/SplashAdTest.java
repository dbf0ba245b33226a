/*
 * One Robolectric test of the splash screen over two launches. The first launch must leave the
 * preference isShowFulScreenAd at 2. On the second launch, View Quote becomes invisible as the
 * interstitial opens, and within a second the splash finishes and starts DailyActivity. A further
 * five seconds of waiting then shows that no second daily screen is started.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10 (Splash): from the second start the interstitial shows after View Quote and its close opens the daily screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void fromTheSecondStartTheInterstitialShowsAndItsCloseOpensTheDailyScreen() throws Exception {
        Activity first = AppHarness.launch();
        // getInt returns the default 1 when the key is missing, so 2 shows that the first launch
        // stored the value.
        assertEquals(2, MyApplication.getInstance().getPreferences().getInt("isShowFulScreenAd", 1));
        first.finish();

        Activity splash = AppHarness.launch();
        View viewQuote = splash.findViewById(com.sylerio.yogi.R.id.viewQuoteBtn);
        // performClick returns true only if a click listener ran.
        assertTrue(viewQuote.performClick());
        AppHarness.settle(0);
        assertEquals("the ad opened", View.INVISIBLE, viewQuote.getVisibility());

        // One more second is enough for the ad to close and for the splash to move on to the daily
        // screen.
        AppHarness.settle(1000);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the daily screen opens when the ad closes", next);
        assertEquals(DailyActivity.class.getName(), next.getComponent().getClassName());

        // The 5 s fallback was dropped when the ad opened: no second daily screen.
        AppHarness.settle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
