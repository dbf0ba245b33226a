/*
 * Robolectric tests of the Tunes screen. Each test writes tune folders as an earlier run would
 * have left them, opens the daily screen, and waits until NotificationConfig has read those
 * folders back. It then opens TuneActivity and works with its two lists: all tunes, and a
 * seven-row planner. The tests cover the planner button setting a tune for all days and keeping it
 * after the screen is destroyed, the planner dialog's day checkboxes, recreating the screen, a
 * failed download unlocking again, and a ringtone set only after the write-settings grant.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quanolix.tune.AllTunesAdapter;
import com.quanolix.tune.NotificationConfig;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.TunePlannerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Job 12: the Tunes screen lists stored tunes, keeps the planner, sets a ringtone after the grant, and a failed download unlocks again. */
@RunWith(RobolectricTestRunner.class)
public class TunesTest {

    @Before
    public void setUp() {
        AppHarness.reset();
        // Storage read and write permissions are granted to the application before every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void storedTunesAreListedAndATuneForAllDaysStaysOnThePlanner() throws Exception {
        // Tune 0 has its mp3 and tune 1 does not, and the list must show both either way.
        storeTune(0, "Morning Raga|calm", true);
        storeTune(1, "Evening Flute|soft", false);
        DailyActivity daily = openDailyWithTunes(2);

        ActivityController<TuneActivity> tunes = AppHarness.openTunes(daily);
        ListView all = AppHarness.list(tunes.get(), AllTunesAdapter.class);
        assertEquals(2, all.getAdapter().getCount());
        // The name shown is the part of the stored text before the '|'.
        assertEquals("Morning Raga", AppHarness.text(AppHarness.row(all, 0), R.id.tuneRowName));
        assertEquals("Evening Flute", AppHarness.text(AppHarness.row(all, 1), R.id.tuneRowName));

        // With nothing planned yet, the planner button on row 0 puts that tune on all seven days,
        // as the toast says.
        AppHarness.row(all, 0).findViewById(R.id.tuneRowPlanner).performClick();
        AppHarness.settle(300);
        assertEquals("This tune is selected for all days", ShadowToast.getTextOfLatestToast());
        assertPlannerAll(tunes.get(), "Morning Raga");

        // After the screen is destroyed, each stored planner day 0 to 6 must hold 0, the index of
        // the first tune, and a newly opened screen must show it again.
        tunes.pause().stop().destroy();
        AppHarness.settle(300);
        for (int day = 0; day < 7; day++) {
            assertEquals(0, store().loadPlannerDay("" + day));
        }
        assertPlannerAll(AppHarness.openTunes(daily).get(), "Morning Raga");
    }

    @Test
    public void thePlannerDialogChecksTheDaysThatHoldTheTune() throws Exception {
        storeTune(0, "Morning Raga|calm", true);
        storeTune(1, "Evening Flute|soft", true);
        ListView all = AppHarness.list(AppHarness.openTunes(openDailyWithTunes(2)).get(), AllTunesAdapter.class);
        AppHarness.row(all, 0).findViewById(R.id.tuneRowPlanner).performClick();
        AppHarness.settle(300);
        // Monday gets the other tune through its dialog.
        AppHarness.row(all, 1).findViewById(R.id.tuneRowPlanner).performClick();
        AppHarness.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 0 of the dialog is the first day, and checking it for tune 1 and pressing Set moves
        // that day to tune 1.
        checkBox(dialog, 0).performClick();
        dialog.findViewById(R.id.setBtn).performClick();
        AppHarness.settle(300);

        // Tune 0's dialog now reflects the planner: day 0 went to tune 1, while days 1 to 6 still
        // hold tune 0.
        AppHarness.row(all, 0).findViewById(R.id.tuneRowPlanner).performClick();
        AppHarness.settle(300);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(checkBox(dialog, 0).isChecked());
        for (int day = 1; day < 7; day++) {
            assertTrue(checkBox(dialog, day).isChecked());
        }
    }

    @Test
    public void aRecreatedTunesScreenShowsBothListsAgain() throws Exception {
        storeTune(0, "Morning Raga|calm", true);
        ActivityController<TuneActivity> tunes = AppHarness.openTunes(openDailyWithTunes(1));
        // recreate() destroys the activity and builds it again, so both adapters must be filled
        // anew: the stored tune and all seven planner rows.
        tunes.recreate();
        AppHarness.settle(300);
        ListView all = AppHarness.list(tunes.get(), AllTunesAdapter.class);
        assertEquals("Morning Raga", AppHarness.text(AppHarness.row(all, 0), R.id.tuneRowName));
        assertEquals(7, AppHarness.list(tunes.get(), TunePlannerAdapter.class).getAdapter().getCount());
    }

    @Test
    public void aFailedDownloadPutsTheUnlockIconBack() throws Exception {
        // storage.example must resolve to this machine, so the download goes to the local test
        // server.
        assertTrue("hosts file maps storage.example", InetAddress.getByName("storage.example").isLoopbackAddress());
        // The download server stand-in serves tunes 0-2 only, so tune 3 fails whether or not one runs.
        for (int n = 0; n < 4; n++) {
            // Four tunes without an mp3, so row 3 starts in the Download state.
            storeTune(n, "Tune " + n + "|sample", false);
        }
        DailyActivity daily = openDailyWithTunes(4);
        ListView all = AppHarness.list(AppHarness.openTunes(daily).get(), AllTunesAdapter.class);
        assertEquals("Download", AppHarness.text(AppHarness.row(all, 3), R.id.tuneRowState));

        // The action button starts the download of tune 3, which fails; the wait ends once the
        // stored icon is unlock again and the row reads Download again, or after 20 s.
        AppHarness.row(all, 3).findViewById(R.id.tuneRowAction).performClick();
        AppHarness.waitFor(() -> store().tuneIcons.get(3) == R.drawable.unlock
                && "Download".equals(AppHarness.text(AppHarness.row(all, 3), R.id.tuneRowState)), 20000);
        AppHarness.settle(300);
        // After the failure the button is enabled with the unlock icon, tune 3 is not marked as
        // downloaded, and no 3.mp3 remains in its folder.
        ImageButton action = (ImageButton) AppHarness.row(all, 3).findViewById(R.id.tuneRowAction);
        assertTrue("can be tried again", action.isEnabled());
        assertEquals(R.drawable.unlock, shadowOf(action.getDrawable()).getCreatedFromResId());
        assertFalse(store().tuneDownloaded.get(3));
        assertFalse(new File(AppHarness.tunesFolder() + "/3", "3.mp3").exists());
    }

    @Test
    public void aTuneSetAsRingtoneWaitsForTheWriteSettingsGrant() throws Exception {
        storeTune(0, "Morning Raga|calm", true);
        DailyActivity daily = openDailyWithTunes(1);
        ActivityController<TuneActivity> tunes = AppHarness.openTunes(daily);
        ListView all = AppHarness.list(tunes.get(), AllTunesAdapter.class);
        // WRITE_SETTINGS is set to errored for this uid and package through app ops, so setting a
        // ringtone has to ask for the grant first.
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) daily.getSystemService(Context.APP_OPS_SERVICE));
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), daily.getPackageName(), AppOpsManager.MODE_ERRORED);

        // The ringtone button must start the manage-write-settings screen and leave the default
        // ringtone unset.
        AppHarness.row(all, 0).findViewById(R.id.tuneRowRingtone).performClick();
        Intent grant = shadowOf(tunes.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertNull("nothing set before the grant", RingtoneManager.getActualDefaultRingtoneUri(daily, RingtoneManager.TYPE_RINGTONE));

        // Allowing the operation and then pausing and resuming plays out the user coming back from
        // settings, after which the ringtone must point at tune 0's mp3 file.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), daily.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tunes.pause().resume();
        assertEquals(Uri.fromFile(new File(AppHarness.tunesFolder() + "/0", "0.mp3")),
                RingtoneManager.getActualDefaultRingtoneUri(daily, RingtoneManager.TYPE_RINGTONE));
    }

    /** The tune store of this test (reset gives a new one). */
    private static NotificationConfig store() {
        return NotificationConfig.getInstance();
    }

    /** A tune as a previous run left it: <n>/<n>.png and <n>/<n>.txt, and <n>/<n>.mp3 when downloaded. */
    private static void storeTune(int n, String text, boolean downloaded) throws Exception {
        // mkdirs also covers a folder that already exists, and a 4x4 ARGB bitmap saved as PNG
        // serves as the tune's icon file.
        File folder = new File(AppHarness.tunesFolder() + "/" + n);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, n + ".png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (OutputStream out = new FileOutputStream(new File(folder, n + ".txt"))) {
            // The text is written as UTF-8, and the part before '|' is what the list shows as the
            // name.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (downloaded) {
            try (OutputStream out = new FileOutputStream(new File(folder, n + ".mp3"))) {
                // The presence of the file is what marks the tune as downloaded; its three bytes
                // are not real audio.
                out.write(new byte[] {1, 2, 3});
            }
        }
    }

    private DailyActivity openDailyWithTunes(int count) throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        // MainActivity's loading thread reads the stored tunes back.
        AppHarness.waitFor(() -> store().tuneIcons.size() == count && store().tuneIndex == count, 5000);
        return daily;
    }

    private static CheckBox checkBox(Dialog dialog, int day) {
        // The dialog's listViewDailog has one row per day, and each row's checkbox is found by id.
        return (CheckBox) AppHarness.row((ListView) dialog.findViewById(R.id.listViewDailog), day).findViewById(R.id.checkbox);
    }

    private static void assertPlannerAll(Activity tunes, String name) {
        // The planner must have seven rows, days 0 to 6, and each must name the given tune.
        ListView planner = AppHarness.list(tunes, TunePlannerAdapter.class);
        assertEquals(7, planner.getAdapter().getCount());
        for (int day = 0; day < 7; day++) {
            assertEquals(name, AppHarness.text(AppHarness.row(planner, day), R.id.plannerRowTune));
        }
    }

}
