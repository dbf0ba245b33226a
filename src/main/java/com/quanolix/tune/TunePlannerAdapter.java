/*
 * Shows the weekly tune plan from a list the caller passes, indexed by planner day. Each row names
 * the day and the tune's name from NotificationConfig.tuneNames. A tap asks TuneActivity to choose
 * a tune for that day, and updatePlanner swaps in a new list and redraws.
 */
package com.quanolix.tune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

/**
 * Class: Tune Planner Adapter
 * Purpose: A row per weekday, Monday (planner day 0) to Sunday (day 6), with the tune set for it.
 * Tapping a day opens TuneActivity's tune selection for that day.
 */
public class TunePlannerAdapter extends BaseAdapter {
    private String[] dayNames = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private LayoutInflater inflater;
    private ArrayList<Integer> planner;

    public TunePlannerAdapter(LayoutInflater layoutInflater, ArrayList<Integer> planner, ListView listView, final TuneActivity activity) {
        this.inflater = layoutInflater;
        this.planner = planner;
        // The click listener is set on the list here, so the adapter must be built with the
        // ListView that shows it; the row position is passed as the planner day.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.showTuneDialog(String.valueOf(position), false);
            }
        });
    }

    /**
     * The list is kept as given, not copied, and must hold at least seven entries, since getView
     * reads one per day.
     */
    public void updatePlanner(ArrayList<Integer> planner) {
        this.planner = planner;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dayNames.length;
    }

    @Override
    public Object getItem(int position) {
        return planner.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.tune_planner_row, null);
        ((TextView) view.findViewById(R.id.plannerRowDay)).setText(dayNames[position]);
        ArrayList<String> tuneNames = NotificationConfig.getInstance().tuneNames;
        int tune = planner.get(position);
        String name = "No tune";
        // A tune number outside tuneNames, such as -1 for an unset day, falls back to No tune;
        // otherwise the text before the first | is the name.
        if (tune >= 0 && tune < tuneNames.size())
            name = tuneNames.get(tune).split("\\|")[0];
        ((TextView) view.findViewById(R.id.plannerRowTune)).setText(name);
        return view;
    }
}
