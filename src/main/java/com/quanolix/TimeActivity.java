/*
 * Shows a 12-hour time picker, preset from the stored alarm time, for choosing when the daily
 * quote notification fires. The change listener keeps the picked hour in 24-hour form in
 * selectedHour, along with the minute and an AM/PM label, in static fields. Done saves them as the
 * alarm string and turns notifications on, while Cancel leaves the stored time unchanged. Because
 * onPause finishes the activity, moving away from it closes the picker without saving anything.
 */
package com.quanolix;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeActivity extends Activity {

    public static boolean timeSet;
    private String tag = this.getClass().getName();
    /**
     * Static, so values from one picker session carry over until the next onCreate or time change
     * overwrites them.
     */
    public static int hour = -1;
    public static int minute;
    protected static String amPm = "";
    TimePicker timePicker;
    private MyApplication app;
    private boolean timeChanged;
    /**
     * Stays -1 until the listener fires; Done reads it only after a change, so -1 is never saved.
     */
    public static int selectedHour = -1;
    String[] timeParts = {"8", "31", "AM"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.time);
            app = MyApplication.getInstance();
            final Button btnDone = (Button) findViewById(R.id.btn_Done);
            final Button btnCancel = (Button) findViewById(R.id.btn_cancel);
            btnDone.setText(R.string.done_btn);
            btnCancel.setText(R.string.cancel_btn);

            timePicker = (TimePicker) findViewById(R.id.timePicker1);
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR is the current 12-hour value; the listener replaces it once the user
            // changes the time.
            hour = calendar.get(Calendar.HOUR);
            minute = calendar.get(Calendar.MINUTE);
            amPm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
            // The stored hour is 24-hour, which is the range setHour accepts. An empty or
            // malformed stored string makes parseInt throw, the catch logs it, and the listener is
            // never attached, so Done saves no new time.
            timeParts = app.getAlarmTime().split(":");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(timeParts[0]));
                timePicker.setMinute(Integer.parseInt(timeParts[1]));
            } else {
                timePicker.setCurrentHour(Integer.parseInt(timeParts[0]));
                timePicker.setCurrentMinute(Integer.parseInt(timeParts[1]));
            }
            timePicker.setIs24HourView(false); // used to display AM/PM mode
            // onTimeChanged listener to
            // capture the changes
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay,
                                          int newMinute) {

                    // Current Hour
                    TimeActivity.hour = hourOfDay;
                    selectedHour = hourOfDay;
                    // Current Minute
                    TimeActivity.minute = newMinute;

                    String amPmText = "";
                    // Turns the 24-hour value into a label: 21 becomes 9 PM, 12 stays 12 PM, and 0
                    // stays 0 AM.
                    if (hourOfDay > 12) {
                        hourOfDay -= 12;
                        amPmText = "PM";
                    } else if (hourOfDay == 12) {
                        amPmText = "PM";
                    } else if (hourOfDay < 12) {
                        amPmText = "AM";
                    }
                    amPm = amPmText;
                    hour = hourOfDay;
                    minute = newMinute;

                    timeChanged = true;
                    Log.e(tag, "Time: am_pm: " + amPm);
                    Log.e(tag, hour + " Time: hourOfDay: " + hourOfDay);
                    Log.e(tag, minute + " Time: minute: " + newMinute);
                }
            });

        } catch (final Exception e) {
            Log.e(tag, "Exception: " + e);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes false only when notifications are already off, so an enabled setting stays enabled;
     * the stored time is never changed here.
     */
    public void onCancelClick(final View v) {
        if (!app.isNotificationEnabled())
            app.setNotification(false);
        timeSet = false;
        finish();
    }

    public void onDoneClick(final View v) {
        if (timeChanged) {
            // Saves the 24-hour hour first, for example "21:15:PM", because setAlarm reads that
            // part as HOUR_OF_DAY and ignores the label.
            app.setAlarmTime(selectedHour + ":" + minute + ":" + amPm);
            timeChanged = false;
        }
        // Notifications are turned on even when the time was left unchanged.
        app.setNotification(true);
        timeSet = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means any unsaved choice is dropped when the user leaves the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
