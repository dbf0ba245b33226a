/*
 * Exercises favorites on the daily and favorites screens through AppHarness. The star button
 * toggles the shown quote in MyApplication.favorites with a toast each way, and the list is kept
 * as the favtItem preference. One test pauses, destroys and rebuilds the daily screen to show the
 * list is written on pause and read back on the next start. Others open MyFavoriteActivity from
 * the slide menu and remove entries until the empty-list alert closes it. openFavorites seeds the
 * list before opening that screen.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 3 and 4: favorites toggled with the star, kept across starts, and the favorites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The same message appears when the Favorites entry is chosen with an empty list and after the
     * last favorite is removed.
     */
    private static final String NO_FAVORITES = "Currently there are no favorites. Add a quote to Favorites.";

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void starToggledFavoriteIsSavedOnPauseAndReadBackOnTheNextStart() throws Exception {
        ActivityController<DailyActivity> controller = AppHarness.openDailyController();
        DailyActivity daily = controller.get();
        MyApplication app = MyApplication.getInstance();

        AppHarness.click(daily, R.id.start_logo);
        assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
        AppHarness.click(daily, R.id.start_logo);
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_unselected, star(daily));
        // Three clicks add, remove and add again, leaving only today's page, index 3.
        AppHarness.click(daily, R.id.start_logo);
        assertEquals(Collections.singletonList(3), app.favorites);

        // Pausing writes the list as "[3]" under favtItem, and the settle lets that save run.
        controller.pause();
        AppHarness.settle(100);
        assertEquals("[3]", app.getPreferences().getString("favtItem", null));
        controller.stop().destroy();
        // Waits out work queued by stop and destroy before the next start is built.
        AppHarness.settle(1200);

        // Emptying the in-memory list shows that the next start fills it from preferences.
        app.favorites.clear();
        // A new DailyActivity built from the same intent acts as the next start of the screen.
        DailyActivity next = Robolectric.buildActivity(DailyActivity.class, daily.getIntent()).setup().get();
        AppHarness.settle(1500);
        assertEquals(Collections.singletonList(3), app.favorites);
        assertEquals(R.drawable.favorites_selected, star(next));
    }

    @Test
    public void favoritesScreenShowsThemAndRemovingTheLastAlertsAndCloses() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        MyApplication app = MyApplication.getInstance();
        AppHarness.click(daily, R.id.start_logo);
        ((ViewPager) daily.findViewById(R.id.viewPager)).setCurrentItem(1, true);
        AppHarness.settle(500);
        // On page 1 the star adds index 1 after 3, so favorites keep insertion order: [3, 1].
        AppHarness.click(daily, R.id.start_logo);
        assertEquals(Arrays.asList(3, 1), app.favorites);

        AppHarness.tap(daily, "Menu");
        AppHarness.click(daily, R.id.layout_favtItem);
        MyFavoriteActivity favorites = AppHarness.follow(daily, MyFavoriteActivity.class);
        ViewPager pager = favorites.findViewById(R.id.viewPager);
        assertEquals("My Favorites", ((TextView) favorites.findViewById(R.id.top_title)).getText().toString());
        // One page per favorite. The screen opens on the last entry, quote 1, labelled with its
        // 1-based position "2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(MyApplication.quotes.get(1), AppHarness.shownQuote(favorites));
        assertEquals("2", ((TextView) favorites.findViewById(R.id.date)).getText().toString());

        // Starring on this screen removes the shown quote: one page remains, quote 3 is shown, and
        // the screen stays open.
        AppHarness.click(favorites, R.id.start_logo);
        assertEquals(Collections.singletonList(3), app.favorites);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(MyApplication.quotes.get(3), AppHarness.shownQuote(favorites));
        assertFalse(favorites.isFinishing());

        // Removing the last favorite saves "[]" straight away, with no pause, and shows the alert;
        // its positive button finishes the screen.
        AppHarness.click(favorites, R.id.start_logo);
        AppHarness.settle(200);
        assertTrue(app.favorites.isEmpty());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NO_FAVORITES, shadowOf(alert).getMessage().toString());
        assertEquals("[]", app.getPreferences().getString("favtItem", null));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(200);
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void removingAFavoriteKeepsCounterAndNextRemovalOnTheShownPage() throws Exception {
        MyFavoriteActivity favorites = openFavorites(0, 1, 2);
        MyApplication app = MyApplication.getInstance();
        ((ViewPager) favorites.findViewById(R.id.viewPager)).setCurrentItem(1, true);
        AppHarness.settle(500);

        // Page 1 shows quote 1, so the star removes it from [0, 1, 2]. The pager then shows quote
        // 0 labelled "1", and the next star removes that one, leaving [2].
        AppHarness.click(favorites, R.id.start_logo);
        assertEquals(Arrays.asList(0, 2), app.favorites);
        assertEquals(MyApplication.quotes.get(0), AppHarness.shownQuote(favorites));
        assertEquals("1", ((TextView) favorites.findViewById(R.id.date)).getText().toString());
        AppHarness.click(favorites, R.id.start_logo);
        assertEquals(Collections.singletonList(2), app.favorites);
    }

    @Test
    public void withNoFavoritesTheMenuEntryAlerts() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        AppHarness.tap(daily, "Menu");
        AppHarness.click(daily, R.id.layout_favtItem);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(NO_FAVORITES, shadowOf(alert).getMessage().toString());
        // With an empty list the alert appears instead of the favorites screen, so no activity is
        // started.
        assertNull(shadowOf(daily).getNextStartedActivity());
    }

    /** The daily screen, the given favorites, then the slide menu's Favorites entry. */
    private static MyFavoriteActivity openFavorites(Integer... quotes) throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        // The list is filled after the daily screen is up and before the menu entry is used, so
        // the entry sees these favorites.
        MyApplication.getInstance().favorites.addAll(Arrays.asList(quotes));
        AppHarness.tap(daily, "Menu");
        AppHarness.click(daily, R.id.layout_favtItem);
        return AppHarness.follow(daily, MyFavoriteActivity.class);
    }

    private static int star(Activity activity) {
        // Compares drawables by the resource id recorded in Robolectric's shadow.
        return shadowOf(((ImageButton) activity.findViewById(R.id.start_logo)).getDrawable()).getCreatedFromResId();
    }
}
