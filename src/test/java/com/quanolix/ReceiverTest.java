/*
 * Sends broadcasts to the app's receiver through the application context and checks what it posts,
 * starts or schedules. After each send, broadcast settles so the receiver has run before the
 * asserts. The alarm test compares the notification text with the quote the daily screen shows,
 * repeats the alarm after a reset, and then turns reminders off with the alarm button. The other
 * tests cover both targets of the Clicked action and the alarm scheduled on boot.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Job 6: RecieveBroastCast, reached through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /**
     * Taken after the reset in setUp, so each test sends through the current application.
     */
    private Application context;

    @Before
    public void setUp() {
        AppHarness.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void alarmRepeatPostsTodaysQuoteUnlessRemindersAreOff() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        String today = AppHarness.shownQuote(daily);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        broadcast(new Intent("AlarmRepeat"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification, titled Daily Quotes, carrying today's shown quote.
        assertEquals(1, posted.size());
        assertEquals("Daily Quotes", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals(today, shadowOf(posted.get(0)).getContentText().toString());

        // At the alarm the app's process is usually gone: the receiver reads the quotes itself.
        manager.cancelAll();
        AppHarness.reset();
        broadcast(new Intent("AlarmRepeat"));
        assertEquals(today, shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());

        manager.cancelAll();
        // The alarm button on the daily screen, still open, turns reminders off, so the next
        // AlarmRepeat posts nothing.
        AppHarness.click(daily, R.id.alarm_logo);
        broadcast(new Intent("AlarmRepeat"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void clickedOpensTheDailyScreenOrTheStore() {
        // With launchplaystore false the daily screen opens. NEW_TASK is needed because a
        // non-activity context starts it.
        broadcast(new Intent("Clicked").putExtra("launchplaystore", false));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(DailyActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        broadcast(new Intent("Clicked").putExtra("launchplaystore", true));
        opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With true, a view intent opens the market URI for this package.
        assertEquals("market://details?id=" + context.getPackageName(), opened.getDataString());
        assertTrue("started from the receiver", (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootCompletedSchedulesTheAlarm() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The scheduled PendingIntent wraps an AlarmRepeat broadcast, the action the first test
        // sends.
        assertEquals("AlarmRepeat", shadowOf(scheduled.get(0).operation).getSavedIntent().getAction());
        // The first start's default time is 8:31, moved to tomorrow when it has passed.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 31);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // If the test runs at 9:00, the expected trigger is tomorrow at 8:31; at 7:00 it is today.
        if (at.getTimeInMillis() < System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Compared in whole seconds.
        assertEquals(at.getTimeInMillis() / 1000, scheduled.get(0).triggerAtTime / 1000);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Lets the receiver's work finish before the caller asserts.
        AppHarness.settle(100);
    }
}
