/*
 * Robolectric tests of the share list on the daily screen. Each test opens a fresh daily screen,
 * taps Share, clicks one list position and then checks what the app produced. Position 3 puts text
 * on the clipboard. Position 0 with its target app absent only shows a toast. Position 2 starts a
 * chooser that leaves out one of the two registered handlers. Position 1 reaches a login that is
 * answered with cancel. sharedEnding gives the text every share must end with: the quote of the
 * page now shown followed by the store link for this package.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Job 5: the share list on the daily screen (0 WhatsApp, 1 Facebook, 2 other apps, 3 copy). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A fresh daily screen for each test, opened in setUp.
     */
    private DailyActivity daily;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        daily = AppHarness.openDaily();
    }

    @Test
    public void copyPutsQuoteWithStoreLinkOnClipboardAndWhatsAppMissingGivesItsToast() {
        // Copy: the clip text must end with the current quote and the store link, and a toast
        // confirms it.
        share(3);
        ClipboardManager clipboard = (ClipboardManager) daily.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.endsWith(sharedEnding()));
        assertEquals("Quote successfully copied to clipboard", ShadowToast.getTextOfLatestToast());

        // With no handler installed for this share target, the app must show its toast and start
        // no activity.
        share(0);
        assertEquals("Sorry, WhatsApp is not installed in your phone!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(daily).getNextStartedActivity());
    }

    @Test
    public void otherAppsOpensAChooserWithoutWhatsApp() {
        ShadowPackageManager packages = shadowOf(daily.getPackageManager());
        // Both packages get an activity that accepts ACTION_SEND of text/plain in the default
        // category, which is the kind of intent the share builds.
        for (String pkg : new String[] {"com.whatsapp", "com.example.notes"}) {
            ComponentName handler = new ComponentName(pkg, pkg + ".ShareActivity");
            packages.addActivityIfNotPresent(handler);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // addDataType declares a checked exception; since the type here is fixed, any failure
            // becomes a test error.
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            packages.addIntentFilterForActivity(handler, filter);
        }
        share(2);
        Intent chooser = shadowOf(daily).getNextStartedActivity();
        assertNotNull("a chooser is started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's targets are its EXTRA_INTENT plus any EXTRA_INITIAL_INTENTS; only the
        // notes package may remain, so the other registered package must have been filtered out.
        List<Intent> targets = new ArrayList<>();
        targets.add((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        for (Parcelable extra : more) {
            targets.add((Intent) extra);
        }
        assertEquals(1, targets.size());
        Intent target = targets.get(0);
        assertEquals("com.example.notes", target.getPackage());
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).endsWith(sharedEnding()));
    }

    @Test
    public void facebookReachesTheSharerWhoseLoginIsCancelledAndPostsNothing() {
        // Kept so the end of the test can show that sharing opened no new dialog.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        // System.out is swapped for a buffer only around the share and restored in finally, so a
        // failing share cannot leave output redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            share(1);
        } finally {
            System.setOut(out);
        }
        // FacebookSharer's login callback prints this line when the login is answered with cancel.
        assertTrue(printed.toString().contains("onCancel"));
        assertNull("no activity started", shadowOf(daily).getNextStartedActivity());
        assertSame("no dialog shown", shownBefore, ShadowDialog.getLatestDialog());
    }

    /** Opens the share list with its button and picks the item at the given position. */
    private void share(int position) {
        // The Share button is found by its text, and the list must be visible before an item is
        // clicked.
        AppHarness.tap(daily, "Share");
        ListView list = daily.findViewById(R.id.share_itemList_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Builds the row view from the adapter and passes position as both position and id, as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Gives posted work half a second to run before the caller checks results.
        AppHarness.settle(500);
    }

    /** What every share ends with: the current page's quote and the store link. */
    private String sharedEnding() {
        // The day shown is dayIndexes[selectedIndex], passed through wrapDay before indexing the
        // quote list.
        String quote = MyApplication.quotes.get(daily.wrapDay(daily.dayIndexes[daily.selectedIndex]));
        // The text is a space, the quote in double quotes, a newline, a space, and then the store
        // URL ending in this package name.
        return " \"" + quote + "\"\n https://play.google.com/store/apps/details?id=" + daily.getPackageName();
    }
}
