package com.quanolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.MoreAppsManager;
import com.quanolix.stubs.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): the host's part of starting the app, as Android does it. Not a test of its own:
 * `mvn -q test -Dtest=StartApp` runs it with the download server stand-in up and prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host plays media: its media player accepts the app's tunes.
        AppHarness.reset();
        DownloadServer.start();
        try {
            Activity splash = AppHarness.launch();
            System.out.println("Started " + splash.getClass().getName() + ", tapping \"View Quote\"");
            splash.findViewById(com.sylerio.yogi.R.id.viewQuoteBtn).performClick();
            AppHarness.settle(5200);
            DailyActivity daily = AppHarness.follow(splash, DailyActivity.class);

            // The host runs the service the daily screen started; it fills the more-apps list.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(DownloadAppsInfo.class, service).create().startCommand(0, 1);
            MoreAppsManager apps = MoreAppsManager.getInstance();
            AppHarness.waitFor(() -> apps.categories.size() >= 2 && apps.getCategoryApps(2).size() >= 2, 30000);

            System.out.println();
            System.out.println("Title: " + text(daily, R.id.top_title));
            System.out.println("Date:  " + text(daily, R.id.date));
            System.out.println("Quote: " + AppHarness.shownQuote(daily));

            daily.onSlideMenu(null);
            AppHarness.settle(1000);
            System.out.println("Slide menu, more apps:");
            for (String row : AppHarness.moreAppsTexts(daily)) {
                System.out.println("  " + row);
            }
            System.out.println();
        } finally {
            DownloadServer.stop();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
