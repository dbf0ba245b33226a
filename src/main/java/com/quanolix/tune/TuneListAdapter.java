/*
 * Backs the list in the tune selection dialog in one of two modes. With showCheckBoxes true, the
 * rows are day names with a checkbox each. The constructor copies the planner into
 * selectedPlanner, and as boxes change, that copy records tuneId or -1 for each day. The caller
 * reads selectedPlanner when Set is pressed. With showCheckBoxes false, each entry has the form
 * "name|index": the row shows the name and takes the index as its view id, so the click handler
 * can read the chosen tune. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.quanolix.tune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

/**
 * Class: Tune List Adapter
 * Purpose: Adapter for tune planner day and All Tunes.
 */
public class TuneListAdapter extends BaseAdapter {
    private String tag = this.getClass().getName();
    private LayoutInflater inflater;
    private boolean showCheckBoxes;
    private ArrayList<String> tunes = new ArrayList<>();
    private ListView listView;
    public ArrayList<Integer> selectedPlanner = new ArrayList<>();
    private int tuneId;

    public TuneListAdapter(LayoutInflater layoutInflater, ListView listView, ArrayList<String> arrayList, boolean showCheckBoxes, ArrayList<Integer> planner, int tuneId) {
        tunes = arrayList;     //used for showing day names or the name of all tunes.
        this.inflater = layoutInflater;
        this.listView = listView;
        this.showCheckBoxes = showCheckBoxes;
        this.tuneId = tuneId;
        // A separate list, so ticking boxes leaves the planner unchanged until the caller copies
        // the non-negative entries back.
        for (int i = 0; i < planner.size(); i++)
            selectedPlanner.add(planner.get(i));
    }

    @Override
    public int getCount() {
        return tunes.size();
    }

    @Override
    public Object getItem(int position) {
        return tunes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.tune_day_names, null);
            holder.title = (TextView) view.findViewById(R.id.tuneTitle);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // The id is the position by default; tune mode overwrites it below with the tune index.
        view.setId(position);
        if (showCheckBoxes) {  //used in Tune Planner for selecting custom day panner
            holder.checkBox.setVisibility(View.VISIBLE);
            // The box shows whether the day holds this tune; the old listener is dropped first so
            // that showing it changes nothing.
            holder.checkBox.setOnCheckedChangeListener(null);
            // With tuneId 5, a day whose planner value is 5 shows ticked and every other day shows
            // unticked.
            holder.checkBox.setChecked(selectedPlanner.get(position) == tuneId);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The row is the checkbox's parent. When it is no longer in the list, the
                    // position comes back as -1 and nothing is recorded. Ticking Wednesday
                    // (position 2) with tuneId 5 sets entry 2 to 5, and unticking sets it to -1.
                    int index = listView.getPositionForView((View)compoundButton.getParent());
                    if (index != -1)
                        selectedPlanner.set(index, isChecked ? tuneId : -1);
                }
            });
            holder.title.setText(tunes.get(position));
        } else {    //used for selecting custom tune
            holder.checkBox.setVisibility(View.GONE);
            // "Quiet|3" shows the title Quiet and gives the row the view id 3.
            String[] parts = tunes.get(position).split("\\|");
            holder.title.setText(parts[0]);
            view.setId(Integer.parseInt(parts[1]));
        }

        return view;
    }

    private static class ViewHolder {
        TextView title;
        CheckBox checkBox;
    }
}
