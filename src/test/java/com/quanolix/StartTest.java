/*
 * One Robolectric test of a launch. The splash must store the title, the database name and a
 * nonzero icon in MyApplication, and View Quote must open DailyActivity only after about five
 * seconds, with the stored title shown there.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sylerio.yogi.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher stores the app settings, and View Quote opens the daily screen after the wait. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void launcherStoresSettingsAndViewQuoteOpensTheDailyScreen() throws Exception {
        Splash splash = (Splash) AppHarness.launch();
        MyApplication app = MyApplication.getInstance();
        assertEquals("Sylerio Yogi says", app.getTopTitle());
        assertEquals("shivabaladaily", app.getDataBaseNameDb());
        assertTrue(app.getAppIcon() != 0);

        splash.findViewById(com.sylerio.yogi.R.id.viewQuoteBtn).performClick();
        // A 4 s wait followed by 1.2 s brackets the delay: the splash is not yet finishing at 4 s
        // but has finished by 5.2 s.
        AppHarness.settle(4000);
        assertTrue("no move before the 5 s wait", !splash.isFinishing());
        AppHarness.settle(1200);
        assertTrue(splash.isFinishing());
        DailyActivity daily = AppHarness.follow(splash, DailyActivity.class);
        // The daily screen's title comes from the value the splash stored.
        assertEquals("Sylerio Yogi says", ((TextView) daily.findViewById(R.id.top_title)).getText().toString());
    }
}
