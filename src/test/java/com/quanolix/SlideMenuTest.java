package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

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
        assertEquals(View.GONE, menu.getVisibility());

        openMenu(daily);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, scroll.getVisibility());

        // A touch on the shown page goes to the app's SlideTouchListener on its layout_clickable.
        View page = currentPage(daily);
        long now = SystemClock.uptimeMillis();
        page.findViewById(R.id.layout_clickable)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHarness.settle(300);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, scroll.getVisibility());

        openMenu(daily);
        assertEquals(View.VISIBLE, menu.getVisibility());
        AppHarness.click(daily, R.id.layout_home);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, scroll.getVisibility());
    }

    @Test
    public void rateShowsTheDialogAndYesOpensTheStorePage() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        openMenu(daily);
        AppHarness.click(daily, R.id.layout_rateApp);
        assertEquals(View.GONE, daily.findViewById(R.id.anim_layout).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle(0);

        Intent store = shadowOf(daily).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + daily.getPackageName(), store.getDataString());
    }

    private static void openMenu(DailyActivity daily) throws Exception {
        View button = findDeclaredOnClick(daily.getWindow().getDecorView(), "onSlideMenu");
        assertNotNull("no view with android:onClick=\"onSlideMenu\"", button);
        button.performClick();
        AppHarness.settle(300);
    }

    /** The view whose android:onClick names the given method. */
    private static View findDeclaredOnClick(View view, String method) throws Exception {
        Field infoField = View.class.getDeclaredField("mListenerInfo");
        infoField.setAccessible(true);
        Object info = infoField.get(view);
        if (info != null) {
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            Object listener = listenerField.get(info);
            if (listener != null && listener.getClass().getName().endsWith("DeclaredOnClickListener")) {
                Field name = listener.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                if (method.equals(name.get(listener))) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDeclaredOnClick(((ViewGroup) view).getChildAt(i), method);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pager page in view: the child whose left edge is at the pager's scroll position. */
    private static View currentPage(DailyActivity daily) {
        ViewGroup pager = daily.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }
}
