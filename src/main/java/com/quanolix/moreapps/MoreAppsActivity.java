/*
 * Shows the apps of one category from the shared store in a list, newest first, and opens the
 * chosen app's package on click. For category position 1 it also appends the built-in default
 * apps. A banner ad is created on the first resume and kept hidden until it loads; after that it
 * is paused, resumed and destroyed along with the activity.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity{

        private final String logTag = this.getClass().getName();
		private ListView listView;
        private AppListAdapter adapter;
    	private MoreAppsManager dataStore;
    	private AdView adView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appslistview);
        listView = (ListView) findViewById(R.id.card_listView);
        TextView categoryName = (TextView) findViewById(R.id.appCateName);
        try {
			// Empty header and footer views shift adapter positions: position 0 is the header, so
			// app items begin at 1.
			listView.addHeaderView(new View(MoreAppsActivity.this));
			listView.addFooterView(new View(MoreAppsActivity.this));
			dataStore = MoreAppsManager.getInstance();
			categoryName.setText(getIntent().getStringExtra("appCateName"));
			int categoryPosition = getIntent().getIntExtra("Cateposition", 0);
	        final ArrayList<Integer> appIndexes = dataStore.getCategoryApps(categoryPosition);
	        adapter = new AppListAdapter(getApplicationContext(), R.layout.list_more_apps);
			final int count = appIndexes.size();
			// Reverses appIndexes: with count 3, list item 0 is appIndexes[2].
			for (int i = 0; i < count; i++) {
	            AppItem item = new AppItem(dataStore.appNames.get(appIndexes.get(count-1 - i))
	            		, dataStore.appIcons.get(appIndexes.get(count-1 - i)));
	            adapter.add(item);
	        }
			if(categoryPosition == 1){
				for(int i = 0,j = dataStore.defaultAppNames.length; i < j; i++){
					AppItem item = new AppItem(dataStore.defaultAppNames[i]
							, BitmapFactory.decodeResource(getResources(), dataStore.defaultAppIconIds[i]));
					adapter.add(item);
				}
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Positions 1 to count map back to appIndexes[count - position]; higher
					// positions are default apps, so count 3 and position 4 give
					// defaultAppPackages[0].
					MoreAppsManager.getInstance().openApp((count < position)? dataStore.defaultAppPackages[position-count-1]
							:dataStore.appPackages.get(appIndexes.get(count - position)), MoreAppsActivity.this);
			    }
			});
		} catch (Exception ex) {
			Log.e(logTag, "Exception: "+ex);
		}
    }
    
	/**
	 * Takes a View so it can serve as a layout click handler; it closes this screen.
	 */
	public void onBackPress(View view)
	{
		finish();
	}
    
    @Override
    public void onDestroy() {
    	if (adView != null)
    		adView.destroy();
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	if (adView != null) 
    		adView.pause();
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
      super.onResume();
      // The ad is built only on the first resume; later resumes just resume it.
      if (adView != null)
          adView.resume();
      else
    	  loadAd();
    }

    protected void loadAd( ){
        try {
        	adView = new AdView(this);
        	adView.setAdUnitId(MyApplication.getInstance().getAdUnitId());
			adView.setAdSize(AdSize.BANNER);

			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();

			// Load ads into Banner Ads.
			adView.loadAd(adRequest);

			// Hidden until the listener reports a loaded ad, so an empty banner takes no space.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception ex) {
			Log.e(logTag, "displayAd Exception: " + ex);
		}
    }
}
