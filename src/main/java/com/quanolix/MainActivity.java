/*
 * Main screen: it starts a background load of tune entries, initialises ads and billing, fills a
 * slide menu and works out how many day entries to list. The day count is kept in preferences as a
 * stamp of the form "yyyy.MM.dd|count". calculateDays reads that stamp and adds one when the date
 * has moved forward. buildDayList rebuilds the count from a stored start date when calculateDays
 * returns 0, then turns the count into the dayIndexes array. The loading thread and the
 * threadRunning flag share the NotificationConfig lists with the rest of the screen.
 */
package com.quanolix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quanolix.database.ItemDatabase;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.MoreAppsManager;
import com.quanolix.tune.NotificationConfig;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;
import com.ui.ImageTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
	public int diffDays;
	public LinearLayout listLayout;
	protected NotificationConfig tuneData;
	AdView adView;
	ImageTextAdapter imageAdapter;
	boolean subscribed;
	ScrollView scrollView;
	RelativeLayout animLayout;
	private MoreAppsManager moreAppsManager;
	final String tag = this.getClass().getName();
	String[] monthNames = new String[] { "JAN", "FEB", "MAR", "APR", "MAY",
			"JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	private SharedPreferences prefs;
	private String todayStamp;
	private final String timeStampKey = "timeStamp_days";
	private int startDay;
	private int startMonth;
	private int startYear;
	/**
	 * Locale.US keeps the stamp's digits ASCII, so the later split on "." and parseInt work.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
	Date today;
	int year;
	int month;
	int day;
	Calendar calendar;
	int count;
	ItemDatabase database;
	protected boolean adClicked;
	SharedPreferences.Editor editor;
	MyApplication app;
	/**
	 * Filled by buildDayList, with count holding its length.
	 */
	int[] dayIndexes;
	Typeface titleFont;
	Typeface textFont;
	Typeface numberFont;
	int imageIdCount;
	/**
	 * Month lengths by zero-based month index, with February's taken from
	 * MyApplication.februaryDays. buildDayList uses them to count back into the previous month.
	 */
	int[] daysInMonth = { 31, MyApplication.februaryDays, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };

	int selectedIndex = -1;
	boolean clickPending = false;
	MediaPlayer player = null;
	String[] imageIds;

	public boolean slideOpen = false;
	ImageButton alarmButton, volumeButton;
	Animation animation;
	InAppBillingManager  billing;

	/***
	 *  compare two dates 
	 * @return return true if current date is on or after the last date;
	 */
	private boolean compareDates(String[] splitCurrentStamp,String[] splitLastStamp) {
		// The arrays hold year, month and day strings, compared as ints field by field. Example:
		// current (10, 3, 5) against last (10, 2, 20): the year is equal, the month is not
		// smaller, the day is smaller but the month is greater, so the result is true. A smaller
		// current year always gives false.
		boolean isMoreDate = false;

		if(Integer.parseInt(splitCurrentStamp[0]) >=Integer.parseInt(splitLastStamp[0]))
		{
			if(Integer.parseInt(splitCurrentStamp[1]) < Integer.parseInt(splitLastStamp[1]))
			{
				if(Integer.parseInt(splitCurrentStamp[0]) > Integer.parseInt(splitLastStamp[0]))
				{
					isMoreDate = true;
				}
			}
			else if(Integer.parseInt(splitCurrentStamp[2]) < Integer.parseInt(splitLastStamp[2]))
			{
				if(Integer.parseInt(splitCurrentStamp[1]) > Integer.parseInt(splitLastStamp[1])
						|| Integer.parseInt(splitCurrentStamp[0]) > Integer.parseInt(splitLastStamp[0]))
				{
					isMoreDate = true;	
				}
			}
			else
			{
				isMoreDate = true;
			}
		}

		return isMoreDate;
	}
	
	/**
	 * Returns the stored count, plus one when today's stamp differs from the stored one and
	 * compareDates finds today later. Example: a stored count of 6 with a later day gives 7.
	 * isCacl decides whether that new count is saved. Any exception makes the method return 0.
	 */
	private int calculateDays(Context context,boolean isCacl) {
		int days = 0;
		try {
			today = new Date();

			prefs = app.getPreferences();
			// A non-empty database name switches to the "myPrefs" file, so the stamp is both read
			// from and saved to that file.
			if (app.getDataBaseNameDb().length() > 0) {
				prefs = context
						.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			}

			// split today date
			todayStamp = dateFormat.format(today.getTime());
			String[] strCurday = todayStamp.split("\\.");
			String[] strLastDate = null;
			app.dayOfMonth = new String[1];
			app.monthIndex = new int[1];
			app.dayOfMonth[0] = strCurday[2];
			// The month in the stamp is one-based, so "03" becomes index 2.
			app.monthIndex[0] = Integer.parseInt(strCurday[1]) - 1;

			String storedStamp = prefs.getString(timeStampKey, "|");
			// splitting date information from the stored and current time stamp
			String[] readStamps = storedStamp.split("\\|");

			// Formatting the time stamp according to the requirement of
			// building the index.
			if (readStamps.length == 0) {
				startDay = prefs.getInt("start_day", 0);
				startMonth = prefs.getInt("start_month", 0);
				startYear = prefs.getInt("start_year", 0);
				// With no stored start date the count is set to 4 and saved. With a stored start
				// date, diffDays keeps its current value.
				if (startDay == 0) {
					diffDays = 4;
					saveTimeStamp();
				}
			} else {
				// A stored stamp without a count has no element at index 1. The exception is
				// caught and the method returns 0.
				diffDays = Integer.parseInt(readStamps[1]);
				// split last saved date from stored timestamp
				strLastDate = readStamps[0].split("\\.");
				if (!todayStamp.equals(readStamps[0]) && isCacl) {
					boolean isTodayDate = compareDates(strCurday, strLastDate);
					if (isTodayDate) {
						diffDays += 1;
						saveTimeStamp();
					}

				} else if (!todayStamp.equals(readStamps[0]) && !isCacl) {
					boolean isTodayDate = compareDates(strCurday, strLastDate);
					if (isTodayDate) {
						diffDays += 1;
					}
				}
			}
			days = diffDays;

		} catch (Exception e) {
			Log.e(tag, "Exception saveData: " + e);
			e.printStackTrace();
		}
		return days;
	}

	private void startLoadingThread() {
		// New lists are assigned before the thread starts, so the thread never appends to lists
		// from an earlier load.
		tuneData.tuneNames = new ArrayList<>();
		tuneData.texts = new ArrayList<>();
		tuneData.values = new ArrayList<>();
		tuneData.tuneIcons = new ArrayList<>();
		tuneData.unlockIcons = new ArrayList<>();
		tuneData.images = new ArrayList<>();
		tuneData.tuneDownloaded = new ArrayList<>();

		Thread loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				tuneData.tuneIndex = -1;
				// loads entries one by one until no more are found
				while (threadRunning) {
					tuneData.tuneIndex++;
					threadRunning = tuneData.loadEntry("" + tuneData.tuneIndex);

					if (threadRunning) {
						tuneData.tuneIcons.add(R.drawable.play);
						tuneData.unlockIcons.add(R.drawable.unlock);
					}

				}
			}
		});
		loadingThread.start();
	}

	/***
	 * Loads the fonts from assets
	 */
	private void loadFonts() {
		try {
			titleFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			textFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			numberFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
		} catch (Exception e) {
			Log.e(tag, "loadFont Exception: " + e);
			e.printStackTrace();
			// After a failure the error is logged and the same three fonts are loaded once more.
			try {

				titleFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				textFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				numberFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			} catch (Exception ex) {
				Log.e(tag, "loadFont Exception: " + ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * stores the time stamp.
	 */
	private void saveTimeStamp() {
		// Writes today's stamp, a "|" and the count, such as a stamp followed by "|7". Nothing is
		// saved until calculateDays has set prefs.
		if (prefs != null) {
			editor = prefs.edit();

			editor.putString(timeStampKey, todayStamp + "|" + diffDays);
			editor.apply();
		}
		
	}

	boolean threadRunning = true;

	private void readToday() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month=calendar.get(Calendar.MONTH);
		day=calendar.get(Calendar.DAY_OF_MONTH);
		logDebug("calender day:", ""+day);
	}

	/**
	 * wrapping of index.
	 */
	public int wrapDay(int dayIndex) {
		// Keeps a non-negative index within 0 to quoteCount-1. With quoteCount 30, index 35
		// becomes 5.
		return dayIndex % MyApplication.quoteCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = MyApplication.getInstance();
		moreAppsManager = MoreAppsManager.getInstance();
		app.initDataBaseName();
		alarmButton = (ImageButton) findViewById(R.id.alarm_logo);
		volumeButton = (ImageButton) findViewById(R.id.volume_logo);
		loadFonts();
		listLayout = (LinearLayout) findViewById(R.id.listIds);
		ComponentName cName=startService(new Intent(this, DownloadAppsInfo.class));
		Log.d(tag,"componentName: " + cName);
		tuneData = NotificationConfig.getInstance();
		// Entries load on their own thread, so onCreate doesn't wait for them.
		startLoadingThread();
		
		MobileAds.initialize(this, app.getAdAppId());
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Billing is set up once per activity instance. If setup throws, startSetup is tried
			// again and the field is cleared, so the next onStart repeats the setup.
			if(billing==null)
			{
				billing = InAppBillingManager.getInstance();
				billing.init(this);
				billing.startSetup();
			}
		} catch (Exception e) {
			if(billing!=null)
			{
				billing.startSetup();
			}
			billing=null;
			e.printStackTrace();
		}
		int adShowCount = app.getPreferences().getInt("isShowFulScreenAd", 1);
		// The interstitial is requested only when the stored count is above 2. The default of 1
		// loads no ad.
		if (adShowCount > 2) {
			AdManager.getInstance().loadAd();
		}
	}

	/***
	 * Update the slide menu with function
	 */
	protected void updateSlideMenu() {
		try {
			// The first call builds the menu: it reads the subscription flag, hides the ad-free
			// row when the flag is set, wires the purchase click and fills the more-apps list.
			// Later calls only hide the menu and scroll view while slideOpen is false.
			if (animLayout == null) {
				animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
				try{
					subscribed = app.getPreferences().getBoolean("IsSubscriptionDone", false);
				}
				catch (Exception e) {
					
					app.showToast(this, "IsSubscriptionDone: "+e, Toast.LENGTH_LONG);
					e.printStackTrace();
				}
				RelativeLayout adFree = (RelativeLayout) findViewById(R.id.layout_adFree);
				if(subscribed)
				{
					adFree.setVisibility(View.GONE);
					findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);
				}
				adFree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Log.e(tag, "IsSubscriptionDone: "+subscribed);
							slideOpen = false;
							adClicked = true;
							clickPending = true;
							// init runs again so the purchase alert uses this activity's context.
							billing.init(MainActivity.this);
							if(!subscribed&&billing!=null)
							{
								billing.iabHelper.launchPurchaseFlow(MainActivity.this,InAppBillingManager.adFreeSku, 10101, billing.purchaseListener, "");
							}

						} catch (Exception e) {
							billing.startSetup();
							e.printStackTrace();
						}
					}
				});
				listLayout.removeAllViews();
				moreAppsManager.populateMoreApps(this, null, this, listLayout);

			} else {
				if(!slideOpen)
				{
					if (scrollView != null)
					{
						scrollView.setVisibility(View.GONE);
					}
					animLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e(tag, "slideMenuDisplay Exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the list of day indexes to show.
	 */
	public void buildDayList(Context context,boolean isCacl) {

		try {
			app = MyApplication.getInstance();
			diffDays = calculateDays(context,isCacl);
			// A count of 0 means calculateDays found no usable count. The count is then rebuilt
			// from a start date, which is stored start_day or, on first use, three days before
			// today.
			if (diffDays == 0) {
				readToday();
				Calendar cal1 = Calendar.getInstance();
				Calendar cal2 = Calendar.getInstance();
				int prevDay=day-3;
				logDebug("prevDay",""+prevDay);
				if(startDay==0 && prefs!=null){
					startDay=prevDay;
					startMonth=month+1;
					startYear=year;
					if(startYear==2013 && startMonth==1 && prevDay<=0)
					{
						startDay = prevDay + daysInMonth[month];
						startMonth=12;
						startYear=2012;
						
					}
					else if(prevDay<=0)
					{
						// The day is counted back into the previous month, with that month's length.
						startDay = prevDay + daysInMonth[(month + 11) % 12];
						// For month index 4 and day 2: prevDay is -1, and adding daysInMonth[3]
						// (30) gives startDay 29. startMonth 4 is the previous month counted from
						// one.
						startMonth=month;
					}
					logDebug("start_day,start_month,start_year ",startDay+":"+startMonth+":"+startYear);
					cal1.set(startYear, startMonth, startDay);
					// The start date is saved once, so later rebuilds count from the same start.
					editor = prefs.edit();
					editor.putInt("start_day",startDay);
					editor.putInt("start_month", startMonth);
					editor.putInt("start_year", startYear);
					editor.apply();
				}else{
					
					cal1.set(startYear, startMonth,startDay);
				}

				logDebug("day,month,year-: ",day+":"+month+":"+year);
				cal2.set(year, month, day);

				double milliseconds1 = cal1.getTimeInMillis();
				// backDays is 29 when startMonth is 2 and daysInMonth[0] otherwise. The start time
				// is reduced by backDays times the factor below before the difference is taken.
				int backDays=startMonth==2?29:daysInMonth[0];
				double leapMillis=backDays * 8.640000099E07;
				milliseconds1 =  milliseconds1-leapMillis;
				double milliseconds2 = cal2.getTimeInMillis();

				// Calculate difference in milliseconds
				double diff = milliseconds2 - milliseconds1;
				// Calculate difference in days
				diffDays=(int) (diff / (24 * 60 * 60 * 1000));
				// Whole days come from truncating the millisecond difference. A result below 1 is
				// replaced by 7 and then saved with today's stamp.
				if(diffDays<1)
				{
					diffDays=7;
				}
				saveTimeStamp();
				
				logDebug("diffDays : ", diffDays+"");
			}

			// Counts above quoteCount list quoteCount wrapped indexes that start at diffDays. With
			// quoteCount 30 and diffDays 35 this gives 5 to 29, then 0 to 4. Otherwise the list is
			// 0 to diffDays-1 in order, so 3 gives 0, 1, 2.
			if (diffDays > MyApplication.quoteCount) {
				count = MyApplication.quoteCount;
				dayIndexes = new int[count];
				for (int i = 0; i < count; i++) {
					dayIndexes[i] = wrapDay(diffDays + i);
				}
			} else {
				count = diffDays;
				dayIndexes = new int[count];
				for (int i = 0; i < count; i++) {
					dayIndexes[i] = i;
				}
			}

		} catch (Exception e) {
			Log.e(tag, "Exception CalCulateDays: " + e);
			e.printStackTrace();
		}
	}

	void logDebug(String label, String message) {
		Log.d(this.tag, label + ": " + message);
	}

}
