package com.quanolix.moreapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.AppHarness;
import com.quanolix.DailyActivity;
import com.quanolix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 11: cached apps show in the slide menu under their category; a category opens MoreAppsActivity; an app opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void cachedAppsShowInTheMenuAndTheCategoryScreenOpensThem() throws Exception {
        // The cache as DownloadAppsInfo leaves it: categories, then apps with their 1-based category and the counts.
        AppDatabaseHelper cache = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        cache.insertCategory("Games|https://s3-us-west-2.amazonaws.com/dailypediacat/games/index.txt");
        cache.insertCategory("Tools|https://s3-us-west-2.amazonaws.com/dailypediacat/tools/index.txt");
        for (String app : new String[] {"Alpha|com.example.alpha", "Beta|com.example.beta", "Gamma|com.example.gamma",
                "Delta|com.example.delta"}) {
            cache.insertApp("1", app, icon());
        }
        cache.insertApp("2", "Echo|com.example.echo", icon());
        // This app's own listing stays out of the lists.
        cache.insertApp("2", "Ourselves|" + RuntimeEnvironment.getApplication().getPackageName(), icon());
        cache.updateAppCount(4, 1);
        cache.updateAppCount(2, 2);
        // DownloadAppsInfo's worker loads the cache into MoreAppsManager as its first step; Robolectric does not
        // run the service that DailyActivity starts (and the rest of it goes to the network), so that step is
        // taken here, before the daily screen builds its slide menu.
        cache.loadFromDatabase();

        DailyActivity daily = AppHarness.openDaily();
        assertEquals(List.of("Games", "Delta", "Gamma", "Beta", "Tools", "Echo"), AppHarness.moreAppsTexts(daily));

        // The category row opens MoreAppsActivity for it.
        ((ViewGroup) daily.findViewById(R.id.listIds)).getChildAt(0).performClick();
        Intent started = shadowOf(daily).peekNextStartedActivity();
        assertEquals("Games", started.getStringExtra("appCateName"));
        assertEquals(1, started.getIntExtra("Cateposition", 0));
        MoreAppsActivity screen = AppHarness.follow(daily, MoreAppsActivity.class);
        assertEquals("Games", ((TextView) screen.findViewById(R.id.appCateName)).getText().toString());
        ListView apps = screen.findViewById(R.id.card_listView);
        List<String> names = new ArrayList<>();
        // Position 0 is the list's empty header.
        for (int p = 1; p < apps.getAdapter().getCount() - 1; p++) {
            names.add(((TextView) apps.getAdapter().getView(p, null, apps).findViewById(R.id.moreAppName))
                    .getText().toString());
        }
        MoreAppsManager store = MoreAppsManager.getInstance();
        List<String> expected = new ArrayList<>(List.of("Delta", "Gamma", "Beta", "Alpha"));
        expected.addAll(List.of(store.defaultAppNames));
        assertEquals(expected, names);

        // Not installed: the store page; installed: the app itself; a default app: its store page.
        assertEquals("market://details?id=com.example.delta", tap(screen, apps, 1).getDataString());
        ComponentName gammaMain = new ComponentName("com.example.gamma", "com.example.gamma.Main");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(gammaMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(gammaMain, launcher);
        assertEquals(gammaMain, tap(screen, apps, 2).getComponent());
        assertEquals("market://details?id=" + store.defaultAppPackages[0], tap(screen, apps, 5).getDataString());
    }

    private static Intent tap(MoreAppsActivity screen, ListView apps, int position) {
        apps.performItemClick(apps.getAdapter().getView(position, null, apps), position, position);
        AppHarness.settle(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next.getComponent() == null) {
            assertEquals(Intent.ACTION_VIEW, next.getAction());
        }
        return next;
    }

    private static Bitmap icon() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }
}
