package com.quanolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.billing.IabHelper;
import com.quanolix.tune.NotificationConfig;
import com.quanolix.tune.TuneActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app the way Android does under Robolectric: launcher, clock, loopers, started screens. */
public final class AppHarness {

    private AppHarness() {
    }

    /** The app keeps singletons in statics, which outlive the Application of one test. */
    public static void reset() {
        for (String name : new String[] {"com.quanolix.database.ItemDatabase", "com.quanolix.CallStateListener",
                "com.quanolix.InAppBillingManager", "com.quanolix.tune.NotificationConfig",
                "com.quanolix.moreapps.MoreAppsManager", "com.quanolix.moreapps.AppDatabaseHelper"}) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != type) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (!Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                        continue;
                    }
                    // A final singleton gets the fields of a new instance.
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object fresh = constructor.newInstance();
                    for (Field member : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(member.getModifiers()) && !Modifier.isFinal(member.getModifiers())) {
                            member.setAccessible(true);
                            member.set(field.get(null), member.get(fresh));
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        MyApplication.quotes = new ArrayList<>();
        MyApplication.quoteCount = 0;
        AdManager.getInstance().resetAd();
        IabHelper.setOwnedSkuForTest(null);
        // Every data source plays: the bundled tune as well as a downloaded mp3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Lets the given time pass on the clock, running every looper's due work, the app's handler threads too. */
    public static void settle(long millis) {
        for (long passed = 0; passed <= millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException e) {
                        // A handler thread that its destroyed screen ended meanwhile.
                        if (ShadowLooper.getAllLoopers().contains(looper)) {
                            throw e;
                        }
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits in real time for work on plain threads (download services, tasks), running the loopers meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        settle(0);
    }

    /** The manifest's launcher activity, started as Android starts it, with its settings message handled. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launch).setup().get();
        settle(200);
        return splash;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followController(from, expected).get();
    }

    /** As follow, keeping the controller to pause, stop or destroy the screen as the system would. */
    public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        settle(1200);
        return controller;
    }

    /** Launcher, "View Quote", the 5 s wait: the daily screen. */
    public static DailyActivity openDaily() throws ClassNotFoundException {
        return openDailyController().get();
    }

    public static ActivityController<DailyActivity> openDailyController() throws ClassNotFoundException {
        Activity splash = launch();
        splash.findViewById(com.sylerio.yogi.R.id.viewQuoteBtn).performClick();
        settle(5200);
        return followController(splash, DailyActivity.class);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the click on " + view);
        }
        settle(300);
    }

    /** Taps the button that shows the given word (the layouts give the menu and share buttons no id). */
    public static void tap(Activity activity, String word) {
        Button button = findButton(activity.getWindow().getDecorView(), word);
        if (button == null || !button.performClick()) {
            throw new AssertionError("no button " + word + " handled the tap");
        }
        settle(500);
    }

    private static Button findButton(View view, String word) {
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The pager page in view: the child whose left edge is at the pager's scroll position. */
    public static View shownPage(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return page;
            }
        }
        throw new AssertionError("no page in view");
    }

    public static String shownQuote(Activity activity) {
        return ((TextView) shownPage(activity).findViewById(R.id.text_item)).getText().toString();
    }

    /** Slide menu, Tunes. */
    public static ActivityController<TuneActivity> openTunes(DailyActivity daily) {
        daily.onSlideMenu(null);
        settle(300);
        click(daily, R.id.layout_TuneItem);
        return followController(daily, TuneActivity.class);
    }

    /** The tunes folder under external storage, where tune n is <n>/<n>.png, .txt and .mp3. */
    public static String tunesFolder() {
        return Environment.getExternalStorageDirectory() + NotificationConfig.getInstance().tuneFolder;
    }

    public static ListView list(Activity activity, Class<?> adapterType) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof ListView && adapterType.isInstance(((ListView) view).getAdapter())) {
                return (ListView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no list with " + adapterType.getSimpleName());
    }

    /** The row as the list shows it. */
    public static View row(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " not shown; " + list.getChildCount() + " rows laid out");
        }
        return row;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The slide menu's more-apps list as it reads: each category's name, then its apps' names. */
    public static List<String> moreAppsTexts(Activity activity) {
        LinearLayout list = activity.findViewById(R.id.listIds);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.text))).getText().toString());
        }
        return texts;
    }
}
