package com.quanolix.moreapps;

import android.graphics.Bitmap;

/**
 * One row of the MoreAppsActivity list: an app's name and icon.
 */
public class AppItem {

    final String name;
    final Bitmap icon;

    public AppItem(String name, Bitmap icon) {
        this.name = name;
        this.icon = icon;
    }
}
