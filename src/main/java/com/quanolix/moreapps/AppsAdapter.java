/*
 * Feeds a list view with at most three apps taken from the end of an index list, last entry first.
 * Each row's index selects a name and an icon from the parallel name and image lists, and recycled
 * rows reuse their ViewHolder through the view tag.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class AppsAdapter extends BaseAdapter {

	// for debugging
	private final String logTag = this.getClass().getName();
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> names;
	private ArrayList<Integer> order;
	private  ArrayList<Bitmap> images;
	/**
	 * Taken once from the order list's size when the adapter is built.
	 */
	private int count;

	public AppsAdapter(Context context, ArrayList<String> appNames,
			ArrayList<Bitmap> appImages, ArrayList<Integer> indexes, int size) {

		this.context = context;
		this.names = appNames;
		this.order = indexes;
		this.images = appImages;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		count = order.size();
	}

	@Override
	public int getCount() {

		// Caps the row count at three, so 5 indexes give 3 rows and 2 give 2.
		return (count <= 3) ? count : 3;
	}

	@Override
	public Object getItem(int position) {
		return this.names.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private static class ViewHolder {

		TextView label;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View view = convertView;

		try {
			if (view != null) {

				// A recycled view already carries the holder set when it was inflated.
				holder = (ViewHolder) view.getTag();
			}
			else{

				holder = new ViewHolder();
			view = inflater.inflate(
					R.layout.list_view_slidemenu, null);
				holder.icon = (ImageView) view.findViewById(R.id.image);
				holder.label = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			}

			// Reverses positions from the end of order: with count 5, position 0 reads order[4]
			// and position 2 reads order[2].
			int appIndex = order.get(count-1-position);
			holder.icon.setPadding(20, 20, 0, 20);
			holder.label.setText(names.get(appIndex));
			holder.icon.setImageBitmap(images.get(appIndex));
		} catch (Exception e) {
			// Any failure is only logged, and the view is returned partly filled.
			Log.e(logTag, "Exception" + e);
		}

		return view;
	}

}
