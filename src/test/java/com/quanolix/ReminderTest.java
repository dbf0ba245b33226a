/*
 * Robolectric tests of the daily reminder, each starting from AppHarness.reset(). On the daily
 * screen, a tap on the alarm icon while reminders are on turns them off, and a tap while they are
 * off opens TimeActivity. In TimeActivity, Cancel leaves reminders off, and Done stores the picked
 * time, turns reminders on and schedules the alarm. assertAlarmAt works out the expected trigger
 * the same way and checks it against the single scheduled repeating broadcast: today at the given
 * hour and minute, or tomorrow once that moment has passed.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Job 6: the daily reminder is turned off with the alarm icon and on through TimeActivity, and scheduled. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void alarmIconTurnsRemindersOffAndCancelKeepsThemOff() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        MyApplication app = MyApplication.getInstance();
        // Reminders start enabled, so the first tap below has to switch them off rather than open
        // the time picker.
        assertTrue(app.isNotificationEnabled());
        assertEquals(R.drawable.alarm_yes_logo, alarmIcon(daily));

        AppHarness.click(daily, R.id.alarm_logo);
        assertFalse(app.isNotificationEnabled());
        assertEquals(R.drawable.alarm_no_logo, alarmIcon(daily));

        // With reminders off, the same icon opens TimeActivity instead of toggling, and Cancel
        // must finish it without turning them back on.
        AppHarness.click(daily, R.id.alarm_logo);
        TimeActivity time = AppHarness.follow(daily, TimeActivity.class);
        AppHarness.click(time, R.id.btn_cancel);
        assertTrue(time.isFinishing());
        assertFalse(app.isNotificationEnabled());
    }

    @Test
    public void doneStoresThePickedTimeTurnsRemindersOnAndSchedulesTheAlarm() throws Exception {
        ActivityController<DailyActivity> controller = AppHarness.openDailyController();
        DailyActivity daily = controller.get();
        MyApplication app = MyApplication.getInstance();
        // The first tap turns reminders off, and the second opens TimeActivity.
        AppHarness.click(daily, R.id.alarm_logo);
        AppHarness.click(daily, R.id.alarm_logo);
        TimeActivity time = AppHarness.follow(daily, TimeActivity.class);
        // The daily screen is paused as it would be with TimeActivity in front, so the resume
        // further down runs its return path before the icon is checked.
        controller.pause();

        TimePicker picker = time.findViewById(R.id.timePicker1);
        picker.setHour(7);
        picker.setMinute(45);
        AppHarness.click(time, R.id.btn_Done);
        assertTrue(time.isFinishing());
        // The picked 7 and 45 are stored as hour, minute and AM/PM joined by colons.
        assertEquals("7:45:AM", app.getAlarmTime());
        assertTrue(app.isNotificationEnabled());

        controller.resume();
        // Lets posted work finish before the icon and the scheduled alarm are read.
        AppHarness.settle(1500);
        assertEquals(R.drawable.alarm_yes_logo, alarmIcon(daily));
        assertAlarmAt(7, 45);
    }

    @Test
    public void setAlarmMovesATimeAlreadyPassedToTomorrow() {
        MyApplication app = MyApplication.getInstance();
        // Midnight today has almost always passed when this runs, so the alarm goes to tomorrow,
        // while 23:59 is normally still ahead and stays today; assertAlarmAt makes the same
        // choice, so both cases pass.
        app.setAlarmTime("0:0:AM");
        app.setAlarm(app);
        assertAlarmAt(0, 0);
        app.setAlarmTime("23:59:PM");
        app.setAlarm(app);
        assertAlarmAt(23, 59);
    }

    private static int alarmIcon(DailyActivity daily) {
        // Reads the resource id the button's drawable was created from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageButton) daily.findViewById(R.id.alarm_logo)).getDrawable()).getCreatedFromResId();
    }

    /** One daily "AlarmRepeat" broadcast at the given time today, or tomorrow when it has passed. */
    private static void assertAlarmAt(int hour, int minute) {
        // Expected trigger: today at hour:minute:00.000, moved one day ahead if already past; for
        // example, 0:00 checked at 10:00 becomes tomorrow at 0:00.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(manager).getScheduledAlarms();
        // Exactly one alarm is allowed, so the second setAlarm in the test above must replace the
        // first rather than add to it.
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("AlarmRepeat", fired.getAction());
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        // Compared in whole seconds, so a few milliseconds between the two clock reads cannot fail
        // the check.
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }
}
