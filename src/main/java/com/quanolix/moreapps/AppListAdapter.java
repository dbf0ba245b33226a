/*
 * Binds AppItems to rows of a caller-chosen layout: each row is reused when the list recycles one,
 * or inflated otherwise, then given the item's icon and name.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

/**
 * Shows AppItems as rows of the given layout, each with the app's icon and name.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    private final int layout;

    public AppListAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means there is no row to recycle; inflating against parent without
        // attaching gives the new row the list's layout parameters.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        AppItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.moreAppIcon)).setImageBitmap(item.icon);
        ((TextView) view.findViewById(R.id.moreAppName)).setText(item.name);
        return view;
    }
}
