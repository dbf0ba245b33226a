/*
 * Robolectric tests of the DownloadAppsInfo service against a local download server, which is
 * started before and stopped after each test. Each run builds the service from the intent the
 * daily screen started, reads its private worker thread by reflection, starts it, and waits for
 * that thread to end. The results are then checked in MoreAppsManager and in the SQLite cache
 * tables quanolixCate and quanolixApp. The first test covers a full fetch and then a second run
 * after one app was removed from the cache. The second test covers the "New quotes" notification
 * and its tap intent, and checks that the same notification is not shown again.
 */
package com.quanolix.moreapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanolix.AppHarness;
import com.quanolix.DailyActivity;
import com.quanolix.MyApplication;
import com.quanolix.RecieveBroastCast;
import com.quanolix.stubs.DownloadServer;
import com.quanolix.tune.NotificationConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 11 against the download server stand-in: DownloadAppsInfo fills the cache and the menu; the server notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppsTest {

    /**
     * Each category is the name, a '|', and its index URL; the same strings are the cate_info
     * values in the cache.
     */
    private static final String PRODUCTIVITY = "Productivity|https://s3-us-west-2.amazonaws.com/dailypediacat/productivity/index.txt";
    private static final String GAMES = "Games|https://s3-us-west-2.amazonaws.com/dailypediacat/games/index.txt";

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        DownloadServer.start();
    }

    @After
    public void tearDown() {
        DownloadServer.stop();
    }

    @Test
    public void servedAppsFillTheCacheAndTheMenuAndASecondRunFetchesOnlyWhatIsMissing() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        Intent service = startedService(daily);
        // The first run starts from an empty cache and fetches everything.
        ServiceController<DownloadAppsInfo> first = run(service);

        // cattext2 is answered with 404: the list ends at two categories and the worker stops.
        MoreAppsManager store = MoreAppsManager.getInstance();
        assertEquals(List.of(PRODUCTIVITY, GAMES), store.categories);
        // categoryCounts may hold more entries, so only the first two are compared.
        assertEquals(List.of(3, 2), store.categoryCounts.subList(0, 2));
        assertEquals(List.of("Notes", "Task List", "Calculator", "Word Puzzle", "Sudoku"), store.appNames);
        assertEquals(List.of("com.example.notes", "com.example.tasks", "com.example.calculator",
                "com.example.wordpuzzle", "com.example.sudoku"), store.appPackages);
        // Apps keep server order, and appCategories holds 1-based category numbers: 1 for
        // Productivity and 2 for Games.
        assertEquals(List.of(1, 1, 1, 2, 2), store.appCategories);
        // Cache rows pair cate_info with its app count, and app_info (name|package) with its
        // category number.
        assertEquals(List.of(PRODUCTIVITY + "=3", GAMES + "=2"), categoryRows(daily));
        assertEquals(List.of("Notes|com.example.notes=1", "Task List|com.example.tasks=1", "Calculator|com.example.calculator=1",
                "Word Puzzle|com.example.wordpuzzle=2", "Sudoku|com.example.sudoku=2"), appRows(daily));
        // The first finished category only starts the notification interval.
        assertEquals(0, notifications(daily).size());

        daily.onSlideMenu(null);
        AppHarness.settle(1000);
        // The menu lists each category followed by its apps in the reverse of their cached order.
        assertEquals(List.of("Productivity", "Calculator", "Task List", "Notes", "Games", "Sudoku", "Word Puzzle"),
                AppHarness.moreAppsTexts(daily));

        // Without the last saved app (row and count), the next service instance fetches just that one.
        first.destroy();
        SQLiteDatabase db = AppDatabaseHelper.getInstance(daily).getWritableDatabase();
        db.delete("quanolixApp", "app_info = ?", new String[] {"Calculator|com.example.calculator"});
        ContentValues count = new ContentValues();
        count.put("cate_no_ofapp", 2);
        db.update("quanolixCate", count, "cate_info = ?", new String[] {PRODUCTIVITY});
        db.close();
        // The second run refills only the missing app: Calculator is appended last in both the
        // cache and MoreAppsManager, and the counts return to 3 and 2.
        run(service);
        assertEquals(List.of(PRODUCTIVITY + "=3", GAMES + "=2"), categoryRows(daily));
        assertEquals(List.of("Notes|com.example.notes=1", "Task List|com.example.tasks=1", "Word Puzzle|com.example.wordpuzzle=2",
                "Sudoku|com.example.sudoku=2", "Calculator|com.example.calculator=1"), appRows(daily));
        assertEquals(List.of("Notes", "Task List", "Word Puzzle", "Sudoku", "Calculator"), store.appNames);
        assertEquals(List.of(1, 1, 2, 2, 1), store.appCategories);
        assertEquals(List.of(3, 2), store.categoryCounts.subList(0, 2));
    }

    @Test
    public void aNewServerNotificationIsShownOnceAndNotAgainForTheSameId() throws Exception {
        DailyActivity daily = AppHarness.openDaily();
        Intent service = startedService(daily);
        // The last daily update is set intervalDays + 1 days back, so the interval has passed when
        // the service runs; for example, with intervalDays 3 it is set 4 days back.
        int days = NotificationConfig.getInstance().intervalDays + 1;
        MyApplication.getInstance().setDailyUpdateTime(new Date().getTime() - TimeUnit.DAYS.toMillis(days));

        ServiceController<DownloadAppsInfo> controller = Robolectric.buildService(DownloadAppsInfo.class, service).create();
        Thread worker = worker(controller);
        controller.startCommand(0, 1);
        ShadowNotificationManager notifications = notifications(daily);
        // Waits up to 30 s for the first notification to appear.
        AppHarness.waitFor(() -> notifications.size() > 0, 30000);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New quotes", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A tap sends a "Clicked" broadcast to RecieveBroastCast with launchplaystore set to
        // false.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Clicked", tap.getAction());
        assertEquals(RecieveBroastCast.class.getName(), tap.getComponent().getClassName());
        assertEquals(Boolean.FALSE, tap.getExtras().get("launchplaystore"));

        // The user taps it away; the rest of this run and the next run see the same id.
        ((NotificationManager) daily.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After cancelAll, the worker must finish without posting the notification again, and a
        // whole new run must not post it either.
        AppHarness.waitFor(() -> !worker.isAlive(), 30000);
        assertEquals(0, notifications.size());
        controller.destroy();
        run(service);
        assertEquals(0, notifications.size());
    }

    /** The DownloadAppsInfo intent the daily screen started. */
    private static Intent startedService(DailyActivity daily) {
        Intent service = shadowOf(daily).getNextStartedService();
        assertEquals(DownloadAppsInfo.class.getName(), service.getComponent().getClassName());
        return service;
    }

    /** Runs the service as the host does and waits until its worker thread has ended. */
    private static ServiceController<DownloadAppsInfo> run(Intent service) throws Exception {
        ServiceController<DownloadAppsInfo> controller = Robolectric.buildService(DownloadAppsInfo.class, service).create();
        // Waits up to 30 s; the returned controller lets the caller destroy the service
        // afterwards.
        Thread worker = worker(controller);
        controller.startCommand(0, 1);
        AppHarness.waitFor(() -> !worker.isAlive(), 30000);
        return controller;
    }

    private static Thread worker(ServiceController<DownloadAppsInfo> controller) throws Exception {
        // The worker field is private, so it is read by reflection; renaming it or changing its
        // type from Thread breaks this helper.
        Field field = DownloadAppsInfo.class.getDeclaredField("worker");
        field.setAccessible(true);
        return (Thread) field.get(controller.get());
    }

    private static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static List<String> categoryRows(Context context) {
        // Rows come back in id order, so a row inserted later appears last.
        return rows(context, "SELECT cate_info, cate_no_ofapp FROM quanolixCate ORDER BY id");
    }

    private static List<String> appRows(Context context) {
        return rows(context, "SELECT app_info, cate_index FROM quanolixApp ORDER BY id");
    }

    /** Each row of the query over the cache as "first=second". */
    private static List<String> rows(Context context, String query) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor first and then the database, the reverse of the
        // order they are listed.
        try (db; Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                // Both columns are read as strings, so a count prints as digits, such as 3.
                rows.add(cursor.getString(0) + "=" + cursor.getString(1));
            }
        }
        return rows;
    }

}
