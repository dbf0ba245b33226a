/*
 * Robolectric tests of the slide menu on the daily screen. The Menu button shows both the menu
 * layout and the scroll layout, and either a touch on the shown page or the Home row hides both
 * again. A second test follows the Rate row: it hides the menu and shows an alert dialog, whose
 * positive button starts a view intent for the app's market details page.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: the slide menu opens from the menu button, a touch on the page or Home closes it; Rate leads to the store. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void menuButtonOpensTheMenuAndAPageTouchOrHomeClosesIt() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        View menu = daily.findViewById(R.id.anim_layout);
        View scroll = daily.findViewById(R.id.layout_scroll);
        // The menu starts hidden on a fresh daily screen.
        assertEquals(View.GONE, menu.getVisibility());

        AppHarness.tap(daily, "Menu");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, scroll.getVisibility());

        // A touch on the shown page goes to the app's SlideTouchListener on its layout_clickable.
        View page = AppHarness.shownPage(daily);
        // A single ACTION_DOWN at (5, 5), with equal down and event times, is all that is sent; no
        // move or up event follows.
        long now = SystemClock.uptimeMillis();
        page.findViewById(R.id.layout_clickable)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Lets any posted hide work finish before visibility is read.
        AppHarness.settle(300);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, scroll.getVisibility());

        AppHarness.tap(daily, "Menu");
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Home is the second way to close the menu, and it must hide the same two layouts.
        AppHarness.click(daily, R.id.layout_home);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, scroll.getVisibility());
    }

    @Test
    public void rateShowsTheDialogAndYesOpensTheStorePage() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        AppHarness.tap(daily, "Menu");
        AppHarness.click(daily, R.id.layout_rateApp);
        // Rate closes the menu before its dialog is checked.
        assertEquals(View.GONE, daily.findViewById(R.id.anim_layout).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run before the started activity is read.
        AppHarness.settle(0);

        Intent store = shadowOf(daily).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The URI uses the market scheme with this package as its id.
        assertEquals("market://details?id=" + daily.getPackageName(), store.getDataString());
    }
}
