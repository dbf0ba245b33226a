/*
 * Checks which tune DailyActivity's player plays and what ends it by reading the player's
 * Robolectric shadow. With nothing downloaded, the bundled raw resource plays, and a back press
 * releases it. When today's planner day names a downloaded tune, that tune's mp3 in the external
 * tunes folder is the data source, and an answered call releases it. Both tests keep the player
 * reference so they can check its state after daily.player is cleared.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.quanolix.tune.NotificationConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Job 7: background music on the daily screen: which tune plays, and what stops it. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void withoutADownloadedTuneTheBundledTunePlaysAndBackStopsIt() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        MediaPlayer player = daily.player;
        assertNotNull("music is on by default", player);
        // The bundled tune is a raw resource from the com.sylerio.yogi R class.
        assertEquals(com.sylerio.yogi.R.raw.balayogi, shadowOf(player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        daily.onBackPressed();
        AppHarness.settle(300);
        // Stopping means releasing: the field is cleared and the shadow reaches END, not just
        // PAUSED or STOPPED.
        assertNull(daily.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void todaysPlannerTunePlaysWhenDownloadedAndAnAnsweredCallStopsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationConfig store = NotificationConfig.getInstance();
        store.initialize(app);
        // Planner day 0 is Monday; Calendar counts 1 (Sunday) to 7 (Saturday).
        int plannerDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Assigns tune 2 to today's planner day.
        store.savePlannerDay("" + plannerDay, 2);
        File mp3 = new File(Environment.getExternalStorageDirectory() + "/DailyQuotes/Tunes/2", "2.mp3");
        mp3.getParentFile().mkdirs();
        // Three bytes are enough, since the shadow player never decodes the file and only its path
        // is checked.
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write(new byte[] {1, 2, 3});
        }

        DailyActivity daily = AppHarness.openDaily();
        MediaPlayer player = daily.player;
        assertNotNull(player);
        assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        TelephonyManager telephony = (TelephonyManager) daily.getSystemService(Context.TELEPHONY_SERVICE);
        // OFFHOOK is an answered call; the activity must release the player within the settle.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppHarness.settle(300);
        assertNull(daily.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
