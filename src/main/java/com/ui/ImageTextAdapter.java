/*
 * Supplies list rows that each pair a string with an image resource, both chosen by the row's
 * position. Each row is inflated from list_view_item once and then reused, with its image and text
 * views kept in a ViewHolder stored in the view's tag, so lookups and setting the font happen once
 * per inflated row. imageIds needs at least as many entries as items.
 */
package com.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;
    private int[] imageIds;
    private LayoutInflater inflater;
    private Typeface typeface;

    public ImageTextAdapter(Context context, ArrayList<String> items, int[] imageIds) {
        this.context = context;
        this.items = items;
        this.imageIds = imageIds;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font is loaded once here and shared by every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "616.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    static private class ViewHolder {
        ImageView image;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_view_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.text.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Padding is set on every bind, for new and recycled rows alike.
        holder.image.setPadding(20, 20, 0, 20);
        holder.text.setText(items.get(position));
        // A position past the end of imageIds throws ArrayIndexOutOfBoundsException.
        holder.image.setImageResource(imageIds[position]);
        return convertView;
    }

}
