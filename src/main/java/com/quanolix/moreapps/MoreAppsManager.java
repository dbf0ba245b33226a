package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

/**
 * Holds the more-apps categories and apps that AppDatabaseHelper and DownloadAppsInfo fill, and
 * builds the slide menu's more-apps list from them. The app lists are parallel: entry i of
 * appNames, appPackages, appIcons and appCategories describe one app.
 */
public class MoreAppsManager {

    private static final MoreAppsManager instance = new MoreAppsManager();

    /** One raw "name|url" string per category, in saved order. */
    public ArrayList<String> categories = new ArrayList<>();
    /** How many apps of each category are saved. */
    public ArrayList<Integer> categoryCounts = new ArrayList<>();
    public ArrayList<String> appNames = new ArrayList<>();
    public ArrayList<String> appPackages = new ArrayList<>();
    public ArrayList<Bitmap> appIcons = new ArrayList<>();
    /** The 1-based category number of each app. */
    public ArrayList<Integer> appCategories = new ArrayList<>();
    /** The 0-based category of this app's own listing, which is kept out of the lists. */
    public int ownIndex;

    /** Built-in apps that category 1 lists after its saved apps. */
    public final String[] defaultAppNames = new String[] { "Quote Collection", "Daily Planner" };
    public final int[] defaultAppIconIds = new int[] { R.drawable.launch_icon, R.drawable.default_planner };
    public final String[] defaultAppPackages = new String[] { "com.quanolix.quotecollection",
            "com.quanolix.dailyplanner" };

    private MoreAppsManager() {

    }

    public static MoreAppsManager getInstance() {
        return instance;
    }

    /**
     * Returns the indexes of the apps whose category number equals position, in saved order.
     * The download worker appends to the app lists one after another, so only apps already in
     * all of them are counted.
     */
    public ArrayList<Integer> getCategoryApps(int position) {
        ArrayList<Integer> indexes = new ArrayList<>();
        int count = Math.min(Math.min(appNames.size(), appPackages.size()),
                Math.min(appIcons.size(), appCategories.size()));
        for (int i = 0; i < count; i++) {
            if (appCategories.get(i) == position)
                indexes.add(i);
        }
        return indexes;
    }

    /**
     * Starts the app if it is installed, otherwise opens its store page.
     */
    public void openApp(String appPackage, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackage));
        }
        activity.startActivity(intent);
    }

    /**
     * Adds to layout, for each category, a row with its name and rows for its newest apps (at most
     * three, newest first). A tap on the name opens MoreAppsActivity for that category; a tap on an
     * app opens that app. A null inflater means the context's.
     */
    public void populateMoreApps(Context context, LayoutInflater inflater, final Activity activity,
            LinearLayout layout) {
        if (inflater == null)
            inflater = LayoutInflater.from(context);
        int categoryCount = categories.size();
        for (int i = 0; i < categoryCount; i++) {
            String category = categories.get(i);
            final String name = category.substring(0, category.indexOf("|")).trim();
            final int position = i + 1;

            TextView nameView = (TextView) inflater.inflate(R.layout.list_more_apps_category, layout, false);
            nameView.setText(name);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MoreAppsActivity.class);
                    intent.putExtra("appCateName", name);
                    intent.putExtra("Cateposition", position);
                    activity.startActivity(intent);
                }
            });
            layout.addView(nameView);

            final ArrayList<Integer> indexes = getCategoryApps(position);
            AppsAdapter adapter = new AppsAdapter(context, appNames, appIcons, indexes, indexes.size());
            for (int j = 0; j < adapter.getCount(); j++) {
                // AppsAdapter shows row j from the end of the index list.
                final int appIndex = indexes.get(indexes.size() - 1 - j);
                View row = adapter.getView(j, null, layout);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(appPackages.get(appIndex), activity);
                    }
                });
                layout.addView(row);
            }
        }
    }
}
