/*
 * Drives the daily screen through AppHarness under Robolectric and checks its pager against the
 * quotes read straight from the bundled quanolix.db asset. Each test begins with AppHarness.reset
 * and then opens DailyActivity. The day count behind the pages is kept in the myPrefs entry
 * timeStamp_days, which one test rewrites to simulate a later day. The small helpers read the date
 * label, the star's drawable and the expected quote list. The last test round-trips a serialized
 * category map through the cate_info preference.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Job 2: the daily screen pages through the bundled quotes, one page per day since the first start. */
@RunWith(RobolectricTestRunner.class)
public class DailyQuotesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test opens the app as the first start its assertions
        // expect.
        AppHarness.reset();
    }

    @Test
    public void firstStartShowsFourPagesOfTheBundledQuotesWithTodayLast() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        ViewPager pager = daily.findViewById(R.id.viewPager);
        List<String> quotes = assetQuotes();
        // The app's quote list must equal the asset's rows in Item_ID order, trimmed, so page i
        // shows row i of Pediadaily.
        assertEquals(quotes, MyApplication.quotes);
        // A first start gives four pages, and the pager opens on the last one, index 3, which is
        // today.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(quotes.get(3), AppHarness.shownQuote(daily));
        // Today's page shows the month and day rather than a page number.
        assertEquals(todayLabel(), text(daily, R.id.date));
    }

    @Test
    public void aLaterDayAddsAPage() throws Exception {
        AppHarness.openDaily();
        // Opening again on the same day must leave the count at four.
        assertEquals("the same day adds none", 4,
                ((ViewPager) AppHarness.openDaily().findViewById(R.id.viewPager)).getAdapter().getCount());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        // Rewrites the stamp as yesterday with a count of 4, in the form "yyyy.MM.dd|count", so
        // the next open sees exactly one day passed.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("timeStamp_days", format.format(yesterday.getTime()) + "|4").commit();

        DailyActivity daily = AppHarness.openDaily();
        ViewPager pager = daily.findViewById(R.id.viewPager);
        // One day later: 4 + 1 = 5 pages, current item 4, showing the fifth quote.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        assertEquals(assetQuotes().get(4), AppHarness.shownQuote(daily));
        assertEquals(todayLabel(), text(daily, R.id.date));
    }

    @Test
    public void swipingBackUpdatesTheCounterAndTheStar() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        ViewPager pager = daily.findViewById(R.id.viewPager);
        AppHarness.click(daily, R.id.start_logo);
        // Starring today's page, index 3, makes it a favorite.
        assertEquals(R.drawable.favorites_selected, star(daily));

        pager.setCurrentItem(2, true);
        // The animated scroll needs time to finish before the views are read.
        AppHarness.settle(500);
        // Earlier pages carry a 1-based number instead of a date: item 2 shows "3", and its star
        // is unselected because only page 3 was starred.
        assertEquals("3", text(daily, R.id.date));
        assertEquals(R.drawable.favorites_unselected, star(daily));

        pager.setCurrentItem(3, true);
        AppHarness.settle(500);
        assertEquals(todayLabel(), text(daily, R.id.date));
        // Back on page 3 the date label returns and the star is selected again, so the star
        // follows the shown page.
        assertEquals(R.drawable.favorites_selected, star(daily));
    }

    @Test
    public void storedCategoryImagesAreReadBackWhateverTheirSize() throws Exception {
        // Category name -> image resource id, as the pages and the Facebook share look them up.
        HashMap<String, String> images = new HashMap<>();
        // 300 entries make the serialized map much larger than a handful would, and
        // getCategoryInfo must decode it all the same.
        for (int i = 0; i < 300; i++) {
            images.put("Category " + i, "" + R.drawable.daily_0);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(images);
        }
        MyApplication app = MyApplication.getInstance();
        // The map is Java-serialized and then Base64-encoded with DEFAULT flags, which insert line
        // breaks. getCategoryInfo must undo both steps to return an equal map.
        app.getPreferences().edit().putString("cate_info", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        assertEquals(images, app.getCategoryInfo());
    }

    /**
     * Builds the label expected on today's page: a three-letter month taken from a fixed table by
     * the 0-based Calendar.MONTH, plus the two-digit day. For example, March 5 gives "MAR 05".
     */
    private static String todayLabel() {
        Calendar now = Calendar.getInstance();
        return new String[] {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"}
                [now.get(Calendar.MONTH)] + " " + new SimpleDateFormat("dd", Locale.US).format(now.getTime());
    }

    private static String text(DailyActivity daily, int id) {
        return ((TextView) daily.findViewById(id)).getText().toString();
    }

    private static int star(DailyActivity daily) {
        // Reads, through Robolectric's shadow, the resource id the star's drawable was created
        // from, so tests can compare it with favorites_selected or favorites_unselected.
        return shadowOf(((ImageButton) daily.findViewById(R.id.start_logo)).getDrawable()).getCreatedFromResId();
    }

    /** The quotes of the bundled asset, in table order. */
    private static List<String> assetQuotes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // SQLiteDatabase opens files by path, not asset streams, so the asset is first copied to
        // the cache dir. REPLACE_EXISTING lets later calls overwrite the copy.
        File copy = new File(context.getCacheDir(), "expected.db");
        try (InputStream in = context.getAssets().open("quanolix.db")) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<String> quotes = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery("SELECT Item_txt FROM Pediadaily ORDER BY Item_ID", null)) {
            while (cursor.moveToNext()) {
                // Trimmed so that whitespace around a stored quote does not break equality with
                // MyApplication.quotes.
                quotes.add(cursor.getString(0).trim());
            }
        }
        return quotes;
    }
}
