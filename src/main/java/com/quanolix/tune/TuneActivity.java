package com.quanolix.tune;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

/**
 * Class: Tune Activity
 * Purpose: Main activity class for handling tunes
 */
public class TuneActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Log tag is the runtime class name.
     */
    private String tag = this.getClass().getName();

    /**
     * Handles the process-response broadcast from the download service. It is registered in
     * onResume and unregistered in onPause, so it only runs while the activity is in the
     * foreground.
     */
    public class ProcessResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each adapter stays null until its tab's fragment builds its view, so it is checked
            // before use.
            if (allTunesAdapter != null) allTunesAdapter.refresh();
            // Index 0 is the All Tunes placeholder image. A response from the service hides it.
            if (defaultImages.size() > 0)
                defaultImages.get(0).setVisibility(View.GONE);
            Bundle extras = intent.getExtras();
            // The planner tab is redrawn only when the sender sets isRefreshPlanner. A missing key
            // reads as false.
            boolean isRefreshPlanner = extras.getBoolean("isRefreshPlanner");
            if (isRefreshPlanner)
                if (plannerAdapter != null) plannerAdapter.updatePlanner(planner);
        }
    }

    private String permissionMessage = "To access DailyTunes, we will need to save tunes on your device. Would you like to provide permission to the app?";
    private String[] tabTitles = {"All Tunes", "Tune Planner"};  //tab headings

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TunePagerAdapter pagerAdapter;
    private ProcessResponseReceiver responseReceiver;
    private LinearLayout adContainer;    //used to display AdView
    private MyApplication app;
    private LayoutInflater inflater;
    private AdView adView;

    private TunePlannerAdapter plannerAdapter;
    public AllTunesAdapter allTunesAdapter;
    private ListView listView;
    /**
     * Count of storage permissions not granted, from 0 to 2. It is reset on every
     * checkStoragePermission call.
     */
    private int permissionsMissing;
    /**
     * Empty-list placeholder images in the order the fragments add them: 0 for All Tunes, 1 for
     * Tune Planner.
     */
    private ArrayList<ImageView> defaultImages = new ArrayList<>();
    private NotificationConfig tuneStore;
    /**
     * Seven entries, Monday at 0 through Sunday at 6. Each holds a tune index, or -1 for no tune.
     */
    private ArrayList<Integer> planner = new ArrayList<>();
    /**
     * A tune waiting for the write-settings grant, retried in onResume. -1 in either field means
     * nothing is pending.
     */
    private int pendingTune = -1;
    private int pendingType = -1;

    /**
     * Matches by fully qualified class name against every running service; Integer.MAX_VALUE asks
     * for all of them.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Starts the service only when it isn't already running, so a second onCreate or a permission
     * grant doesn't start it again.
     */
    private void startDownloadService() {
        if (!isServiceRunning(DownloadTuneInfo.class))
            startService(new Intent(this, DownloadTuneInfo.class));
    }

    /**
     * Method: setupTabs
     * Purpose: Setup app Tabs and apply our custom fonts to them.
     */
    private void setupTabs() {
        /****** Create Custom Tabs ****************/
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-SemiBold.ttf");
        TextView tabOne = (TextView) (LayoutInflater.from(this)).inflate(R.layout.tune_custom_tab, null);
        tabOne.setTypeface(myTypeface);
        tabOne.setText(tabTitles[0]);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) (LayoutInflater.from(this)).inflate(R.layout.tune_custom_tab, null);
        tabTwo.setTypeface(myTypeface);
        tabTwo.setText(tabTitles[1]);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

    }

    /**
     * Method: registerResponseReceiver
     * Purpose: Register Intent filter and setup an service response receiver
     */
    private void registerResponseReceiver() {
        // The filter's action is the process response broadcast
        IntentFilter statusIntentFilter = new IntentFilter("com.tune.quanolix.intent.action.PROCESS_RESPONSE");

        // Sets the filter's category to DEFAULT
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // A new receiver is created on each registration. onPause unregisters the current one.
        responseReceiver = new ProcessResponseReceiver();

        // Registers the receiver with its IntentFilter
        registerReceiver(responseReceiver, statusIntentFilter);
    }

    /**
     * Method: setupAdView
     * Purpose:Initialize the AdView and set its default properties.
     */
    private void setupAdView() {
        // Any failure while building the ad is logged, and the screen carries on without an ad.
        try {
            adView = new AdView(this);
            adView.setAdUnitId(app.getAdUnitId());
            adView.setAdSize(AdSize.BANNER);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Hidden until the listener below shows it, so no empty ad space is left on screen.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            Log.e(tag, "displayAd Exception: " + ex);
        }
    }

    /**
     * Method: saveTune
     * Purpose: Check for write settings permission in Android M before handing the tune to the tune store
     */
    public void saveTune(int tune, int type) {
        // From Android M, changing system settings needs a grant the user gives on a separate
        // settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                tuneStore.setDefaultSound(tune, type);
            } else {
                // Remembered so onResume can schedule the tune when the user comes back with the
                // setting granted.
                pendingTune = tune;
                pendingType = type;
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            Log.e(tag, "Permission already Granted, Now you can save image.");

        } else {
            tuneStore.setDefaultSound(tune, type);
            Log.e(tag, "Not required for requesting runtime permission");
        }
    }

    /**
     * Method: showTuneDialog
     * Purpose: Show Tune selection dialog in case someone wants to select individual day or tunes using smart planner.
     *
     * @param tuneOrDay:     tune id for the planner, day index otherwise
     * @param isTunePlanner: True for planner tune
     */
    public void showTuneDialog(final String tuneOrDay, boolean isTunePlanner) {
        ArrayList<String> arrayTune = new ArrayList<>();
        try {
            if (isTunePlanner) {
                // Every day still at -1 gets this tune, both in memory and in the store. After the
                // loop, index holds the value Sunday had before it was filled.
                int index = -1;
                for (int i = 0; i < 7; i++) {
                    index = planner.get(i);
                    Log.d(tag, "arrayTunePlanner index: " + index);
                    if (index == -1) {
                        planner.set(i, Integer.parseInt(tuneOrDay));
                        tuneStore.savePlannerDay("" + i, Integer.parseInt(tuneOrDay));
                    }
                }
                // Taken only when Sunday was empty before the loop. No dialog is shown then.
                if (index == -1) {
                    if (plannerAdapter != null)
                        plannerAdapter.updatePlanner(planner);
                    Toast.makeText(this, "This tune is selected for all days", Toast.LENGTH_SHORT).show();
                    defaultImages.get(1).setVisibility(View.GONE);
                    pagerAdapter.notifyDataSetChanged();
                    return;
                }
            }

            final Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.tune_dailoglist, null);
            TextView tuneName = (TextView) dialogView.findViewById(R.id.tuneName);
            Button btnSet = (Button) dialogView.findViewById(R.id.setBtn);
            if (isTunePlanner) {
                // Day order matches planner indexes 0 to 6.
                arrayTune.add("Monday");
                arrayTune.add("Tuesday");
                arrayTune.add("Wednesday");
                arrayTune.add("Thursday");
                arrayTune.add("Friday");
                arrayTune.add("Saturday");
                arrayTune.add("Sunday");
                tuneName.setText("Please select the Day");

            } else {
                btnSet.setVisibility(View.INVISIBLE);  //hide set button for all tunes because it is not required.
                tuneName.setText("Please select the Tune");
                // Tune i is listed only if its mp3 exists at external storage + tuneFolder +
                // "/i/i.mp3".
                int totalTunes = tuneStore.tuneNames.size();
                for (int i = 0; i < totalTunes; i++) {
                    File audioFile = new File(Environment.getExternalStorageDirectory() + NotificationConfig.getInstance().tuneFolder + "/" + i, i + ".mp3");
                    if (audioFile.exists()) {
                        String tuneEntry = tuneStore.tuneNames.get(i);
                        // split takes a regex, so the pipe must be escaped.
                        String[] tuneParts = tuneEntry.split("\\|");  //splitting the string to get tune name and use in our tuneList array list
                        arrayTune.add(tuneParts[0] + "|" + i);  //appending the index to the tune so we can get its id from the list
                    }
                }
            }

            //creating the list view for displaying day of weeks and checkbox for manual tune selection
            ListView listView = (ListView) dialogView.findViewById(R.id.listViewDailog);
            // tuneOrDay is parsed as an int in both modes. A non-numeric one throws, is caught
            // below, and no dialog appears.
            final TuneListAdapter adapter = new TuneListAdapter(inflater, listView, arrayTune, isTunePlanner, planner, Integer.parseInt(tuneOrDay));
            listView.setAdapter(adapter);
            //click event handler, check if the selected dialog is planner list item or tune list item.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the tune list reacts to a row click. Day rows are handled by their
                    // checkboxes and the Set button.
                    if (!isTunePlanner) {
                        tuneStore.savePlannerDay("" + Integer.parseInt(tuneOrDay), view.getId());
                        // Here tuneOrDay is a day index. The view id is the tune index that
                        // TuneListAdapter took from after the pipe.
                        planner.set(Integer.parseInt(tuneOrDay), view.getId());  //set the id of list item as tune value (for manual selection)
                        if (plannerAdapter != null)
                            plannerAdapter.updatePlanner(planner);
                        dialog.dismiss();
                    }
                }
            });

            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Days whose entry is -1 keep their current planner value, so unchecking a day
                    // never clears it. These changes reach the store in onStop, not here.
                    int totalDays = adapter.selectedPlanner.size();
                    for (int i = 0; i < totalDays; i++) {
                        int tune = adapter.selectedPlanner.get(i);
                        if (tune != -1)
                            planner.set(i, tune);  //setting only selected tune and other values will remain unchanged
                    }
                    if (plannerAdapter != null)
                        plannerAdapter.updatePlanner(planner);
                    dialog.dismiss();
                }
            });

            //click event handler for cancel button
            Button btnCancel = (Button) dialogView.findViewById(R.id.cancelBtn);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * @param isShow: True for requesting permission from android M, false will just return permission status
     * @return Return true if all requested permissions are granted, otherwise false.
     */
    public boolean checkStoragePermission(boolean isShow) {
        // Below Android M, storage permissions come with the install, so the result stays true.
        boolean granted = true;
        try {
            permissionsMissing = 0;    //keeps count of the number of permissions missing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int write = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int read = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                ArrayList<String> permissions = new ArrayList<>();
                if (read != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionsMissing = permissionsMissing + 1;
                }
                if (write != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionsMissing = permissionsMissing + 1;
                }
                // Request code 2 sends the answer to the case 2 branch of
                // onRequestPermissionsResult.
                if (!permissions.isEmpty()) {
                    granted = false;
                    if (isShow)  //checks if we should request for the permission
                        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure during the check counts as not granted.
            granted = false;
        }
        return granted;
    }

    /**
     * Adapter for Swipe Views
     */
    public class TunePagerAdapter extends FragmentPagerAdapter {
        public TunePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers start at 1: section 1 builds All Tunes and section 2 builds Tune
            // Planner, as TuneFragment checks.
            return TuneFragment.newInstance(position + 1, TuneActivity.this);
        }

        @Override
        public int getCount() {
            // Two pages, one per entry in tabTitles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = tabTitles[0];
                    break;
                case 1:
                    title = tabTitles[1];
                    break;
                case 2:
                    title = tabTitles[2];
                    break;
            }
            return title;
        }
    }

    /**
     * The fragment writes its list, its adapter and its placeholder image straight into the owning
     * activity's fields.
     */
    public static class TuneFragment extends Fragment {
        private View rootView;
        private TuneActivity tuneActivity;

        public TuneFragment() {
        }

        public static TuneFragment newInstance(int sectionNumber, TuneActivity activity) {
            TuneFragment fragment = new TuneFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            // The activity is held in a plain field, not in the arguments bundle; onCreateView
            // takes it from the host again.
            fragment.tuneActivity = activity;
            return fragment;
        }

        // first time when view created then called
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

            int tabNumber = getArguments().getInt("section_number");
            NotificationConfig tuneStore = NotificationConfig.getInstance();
            // A fragment that the system recreated (rotation, restored process) has only its
            // arguments: the activity is its host.
            tuneActivity = (TuneActivity) getActivity();

            try {
                rootView = inflater.inflate(R.layout.tune_fragment_main, container, false);
                // Both tabs write this shared field, so it refers to the list of whichever tab was
                // built last.
                tuneActivity.listView = (ListView) rootView.findViewById(R.id.listViewAll);  //list view shown in both tabs all tunes and tune planner
                ImageView imageView = (ImageView) rootView.findViewById(R.id.default_image);  //imageview shown for tune planner and all tunes when list is empty
                if (tabNumber == 1) {  //render list for All tunes
                    tuneActivity.adContainer = (LinearLayout) rootView.findViewById(R.id.mainLayout);
                    tuneActivity.setupAdView();
                    tuneActivity.allTunesAdapter = new AllTunesAdapter(inflater, tuneStore.tuneNames, tuneActivity.listView, tuneActivity);
                    tuneActivity.listView.setAdapter(tuneActivity.allTunesAdapter);
                    // The placeholder is shown only when no tunes exist at creation. The broadcast
                    // receiver hides it later.
                    if (tuneStore.tuneNames.size() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                        Bitmap actionLogo = BitmapFactory.decodeResource(getResources(), R.drawable.default_tune);
                        imageView.setImageBitmap(MyApplication.getInstance().scaleBitmap(actionLogo));
                    }
                    // Added even when hidden, so this tab's image stays at index 0.
                    tuneActivity.defaultImages.add(imageView);
                } else if (tabNumber == 2) {  //render list for Tune Planner
                    tuneActivity.plannerAdapter = new TunePlannerAdapter(inflater, tuneActivity.planner, tuneActivity.listView, tuneActivity);
                    tuneActivity.listView.setAdapter(tuneActivity.plannerAdapter);
                    // An empty Monday (day 0) is taken to mean an empty planner.
                    if (tuneActivity.planner.get(0) == -1) {
                        imageView.setVisibility(View.VISIBLE);
                        Bitmap actionLogo = BitmapFactory.decodeResource(getResources(), R.drawable.default_planner);
                        imageView.setImageBitmap(MyApplication.getInstance().scaleBitmap(actionLogo));
                    }
                    // Index 1, which showTuneDialog uses to hide this image.
                    tuneActivity.defaultImages.add(imageView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return rootView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tune_main);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tuneStore = NotificationConfig.getInstance();
        tuneStore.initialize(this);

        // Cleared so the receiver and the dialogs skip the adapters until the fragments build
        // them.
        plannerAdapter = null;
        allTunesAdapter = null;

        //load the planner days from the tune store.
        planner = new ArrayList<>();
        // The planner must hold exactly seven entries before the fragments are created, because
        // the planner code indexes days 0 to 6.
        for (int i = 0; i < 7; i++)
            planner.add(tuneStore.loadPlannerDay("" + i));

        app = MyApplication.getInstance();

        // Without storage access the service is not started here. It starts in
        // onRequestPermissionsResult once request 2 is granted in full.
        if (!checkStoragePermission(false)) {  //make sure we have permission to access storage
            app.showPermissionAlert(this, permissionMessage, this, true);
        } else
            startDownloadService();

        // Set up the ViewPager with the sections adapter.
        pagerAdapter = new TunePagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        // With two pages, a limit of 1 keeps both fragments alive, so both adapters and both
        // placeholder images exist together.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(Color.rgb(196, 148, 124), Color.rgb(255, 255, 255));
        tabLayout.setSelected(true);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setMeasureAllChildren(true);
        tabLayout.setWillNotDraw(false);
        // Runs after the tab layout is linked to the pager, so tabs 0 and 1 exist.
        setupTabs();
        pagerAdapter.notifyDataSetChanged();

        MobileAds.initialize(this, app.getAdAppId());
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();

        tuneStore.release();
        // -1 marks that no tune is current.
        tuneStore.currentTuneId = -1;
        // onStart gets the store again when this is null.
        tuneStore = null;
        super.onDestroy();
    }

    public void onMenuSlide(View view) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        if (responseReceiver != null)
            unregisterReceiver(responseReceiver);
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked. On Android M and later, write-settings is then
                // asked for separately.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
            case 2:
                boolean isGranted = true;
                // A single denial counts as refused, and the tunes screen closes.
                for (int result : grantResults)
                    if (result == PackageManager.PERMISSION_DENIED)
                        isGranted = false;

                if (isGranted)
                    startDownloadService();
                else
                    finish();  //close the tune activity
                break;
        }
    }


    // Register again Broadcast receiver, to get updates from service
    @Override
    protected void onResume() {
        super.onResume();
        registerResponseReceiver();
        // A value in both fields means a tune is waiting for write-settings. It is cleared only
        // once scheduled, so leaving settings without granting keeps it pending.
        if (pendingTune != -1 && pendingType != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                tuneStore.setDefaultSound(pendingTune, pendingType);
                pendingTune = -1;
                pendingType = -1;
            }
        }

        // Subscribed users get no banner.
        if (app.getPreferences().getBoolean("IsSubscriptionDone", false)) {
            if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        } else {
            if (adView != null) adView.resume();
        }

        // The current tune is restored only after the All Tunes tab exists.
        if (allTunesAdapter != null)
            tuneStore.restoreTune(NotificationConfig.getInstance().currentTuneId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (tuneStore == null)
            tuneStore = NotificationConfig.getInstance();
        // init runs on every start, so the store is ready even after onDestroy released it.
        tuneStore.initialize(this);

        // A counter that starts at 1 and is capped at 3: it goes 1, 2, 3 and then stays unchanged
        // on later starts.
        int showFulScreenAd = app.getPreferences().getInt("isShowFulScreenAd", 1);
        if (showFulScreenAd < 3) {
            SharedPreferences.Editor editor = app.getEditor();
            editor.putInt("isShowFulScreenAd", showFulScreenAd + 1);
            app.getEditor().commit();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The planner is written to the store here, so changes made in the dialogs persist when
        // the activity stops.
        for (int i = 0; i < 7; i++)
            tuneStore.savePlannerDay("" + i, planner.get(i));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pauses the tune preview when the user leaves the app. The player is null when no tune is
        // being previewed.
        if (tuneStore.previewPlayer != null)
            tuneStore.previewPlayer.pause();
    }
}
