/*
 * Shows the user's favorite quotes as swipeable pages, surrounded by a share list, a slide-out
 * menu, looping music and a banner ad; each page position maps through the favorites list to a
 * quote id. Lifecycle calls drive it: onStart creates the UiHandler on its own thread, and
 * onResume reloads favorites and rebuilds the pager. Delayed numbered messages to that handler
 * hide panels, start the ad and music, stop music and save favorites. The handler thread changes
 * views only through runOnUiThread. Click handlers, the touch listener and the handler share the
 * flags slideMenuOpen, shareListShown, skipSave and skipResume to decide which panel is open and
 * whether the next resume or leave should rebuild or save.
 */
package com.quanolix;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ui.ImageTextAdapter;
import com.quanolix.database.ItemDatabase;
import com.quanolix.moreapps.FacebookSharer;
import com.quanolix.moreapps.MoreAppsManager;
import com.quanolix.tune.NotificationConfig;
import com.quanolix.tune.TuneActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyFavoriteActivity extends Activity {

	private MyApplication app;
	private MoreAppsManager moreAppsManager;
	
	/**
	 * Runtime class name, used as the log tag here and by UiHandler when a message fails.
	 */
	final String TAG = getClass().getName();
	
	private AdView adView;
	ItemDatabase itemDatabase;
	private int quoteCount;
	
	private ImageButton alarmButton;
	private ImageButton volumeButton;
	ViewPager viewPager;
	/**
	 * Position of the page on screen; -1 means not yet known, and getCount then resolves it to the
	 * last page.
	 */
	private int currentIndex = -1;
	/**
	 * Filled in onResume by splitting the master image names on commas; each entry is parsed as an
	 * int drawable id. When the first entry is empty, images come from category info keyed by
	 * story name instead.
	 */
	private String[] imageIds;
	private int imageIdCount;
	private Animation slideAnimation;
	
	private ListView shareList;
	private RelativeLayout animLayout;
	ScrollView slideMenuScroll;
	ImageTextAdapter shareAdapter;
	/**
	 * True while the share list is slid in; onClickShare sets it, and item clicks, the touch
	 * listener and message 4 clear it.
	 */
	private boolean shareListShown;
	Bitmap currentBitmap;
	/**
	 * Set before leaving for a share target or the time screen so the next onResume keeps the
	 * pager where it was instead of reloading favorites; onResume always clears it afterwards.
	 */
	private boolean skipResume = false;
	/**
	 * Created once in onStart; every delayed message code sent from this class is handled in
	 * UiHandler.handleMessage.
	 */
	public UiHandler uiHandler;
	
	QuotePagerAdapter pagerAdapter;
	private Typeface itemFont;
	private Typeface dateFont;
	private Typeface titleFont;
	
	/**
	 * Non-null only while music is loaded: playMusic creates it only when null, and message 3
	 * stops, releases and nulls it under the activity lock.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * True while the slide menu or the share list is open; AddFavorite, onClickAlarm and
	 * onClickVolume do nothing while it is set.
	 */
	public boolean slideMenuOpen = false;
	private boolean skipSave;
	private SlideMenuTouchListener touchListener;
	private FacebookSharer shareHelper;

	/**
	 * Runs the share target chosen in the share list, where position follows the order of
	 * app.shareLabels: 0 WhatsApp, 1 Facebook, 2 other apps, 3 clipboard. Afterwards it slides the
	 * list out, and any failure closes the slide menu instead.
	 */
	private void displayShareList(int position) {
		
		try {
			app = MyApplication.getInstance();
			// Builds the prefix in one of three forms: for stories, master name, colon and the
			// quoted story followed by a dashed rule; with categories, the story entry plus "
			// says: "; otherwise the master name plus ": ".
			String quote = app.isStory()? (app.getMasterName() + ": \""
					+ app.stories.get(quoteIdAt(currentIndex)) + "\"\n --------------------------- \n"): (
					app.hasCategory()?app.stories.get(quoteIdAt(currentIndex))+" says ":app.getMasterName())+": ";
			// The quote itself always follows the prefix in double quotes, then the store link
			// built from this package name.
			quote += "\""+MyApplication.quotes.get(quoteIdAt(currentIndex))+"\" \n https://play.google.com/store/apps/details?id=" + getPackageName();
			switch (position) {

			case 0://WhatsApp
				// skipSave makes onUserLeaveHint skip its save message once while the share target
				// opens; onUserLeaveHint always clears it again.
				skipSave = true;
				Intent whatsappIntent = new Intent();
				whatsappIntent.setAction(Intent.ACTION_SEND);
				whatsappIntent.putExtra(Intent.EXTRA_TEXT,quote);
				whatsappIntent.setType("text/*");
				whatsappIntent.setPackage("com.whatsapp");
				// The install check runs first so a missing app shows a toast instead of failing
				// in startActivity; the catch shows the same toast if launching still fails.
				boolean isWhatsappInstalled = isAppInstalled(MyFavoriteActivity.this, "com.whatsapp");
				try {
					if (isWhatsappInstalled)
						startActivity(whatsappIntent);
					else
						app.showToast(
								MyFavoriteActivity.this,
								"Sorry, WhatsApp is not installed in your phone!",0);
				} catch (Exception e) {
					app.showToast(MyFavoriteActivity.this,
							"Sorry, WhatsApp is not installed in your phone!",0);
					e.printStackTrace();
				}
				skipResume = true;
				break;
			case 1: //Facebook
				skipSave = true;
				// With non-empty image ids the picture cycles by position, so with 3 ids page 4
				// uses id 1; otherwise the category image for the quote's story entry is used.
				int imageResId = imageIds[0].length() > 0 ? Integer
									.parseInt(imageIds[currentIndex % imageIdCount])
									: Integer.parseInt((String)app.getCategoryInfo().get(app.stories.get(quoteIdAt(currentIndex))));
				shareHelper=new FacebookSharer(this, this);
				shareHelper.postToFacebook(quote, imageResId);
				skipResume = true;
				break;
				
			case 2: //Other apps
				skipSave = true;
				shareOnOthers(quote);
				skipResume = true;
				break;
			
			case 3://Copy to Clippboard
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", quote);
				if (clipboard != null)
					clipboard.setPrimaryClip(clip);
				app.showToast(MyFavoriteActivity.this, app.copiedMessage,0);
				break;
			default:
			}
		// Every branch, including an unknown position, ends here: the list animates out and
		// message 4 hides it 200 ms later.
		Animation animation = AnimationUtils.loadAnimation(MyFavoriteActivity.this,	R.anim.right_to_left);
		uiHandler.sendEmptyMessageDelayed(4, 200);
		shareList.startAnimation(animation);
		} catch (Exception e) {
			Log.e(TAG, "DisplayShareList Exception:  " + e);
			e.printStackTrace();
			closeSlideMenu();
		}

	}

	/**
	 * Offers every ACTION_SEND text/plain target except the two apps that have their own list
	 * entries, through a chooser built from explicit component intents. If no target resolves,
	 * nothing is shown; if only excluded apps resolve, a toast is shown.
	 */
	private void shareOnOthers(String quote) {

		try {
			List<Intent> shareIntentList = new ArrayList<Intent>();

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			PackageManager pm = MyFavoriteActivity.this.getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo ri : resInfo) {
					String packageName = ri.activityInfo.packageName;
					// Matching is by substring of the package name, so any package containing
					// either name is also left out.
					if (packageName.contains("com.facebook.katana") || packageName.contains("com.whatsapp"))
						continue;
					String className = ri.activityInfo.name;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, className));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/*");
					intent.putExtra(Intent.EXTRA_TEXT, quote);
					intent.setPackage(packageName);
					shareIntentList.add(intent);
				}
				if (!shareIntentList.isEmpty()) {
					// The first explicit intent becomes the chooser's main target; the rest are
					// passed as extra initial intents, so with 4 targets one is main and 3 are
					// extras.
					Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), "Share via");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[0]));
					startActivity(chooserIntent);
				} else {
					app.showToast(MyFavoriteActivity.this, "Do not Have Intent",0);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "ShareOnOthers Exception: " + e);
			e.printStackTrace();
		}
		// Counted whether or not a chooser was started.
		AdManager.getInstance().countClick(false);
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, so only
	 * a successful lookup returns true.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Translates a pager position into the quote id stored at that place in the favorites list; it
	 * is used as the key into both quotes and stories.
	 */
	private int quoteIdAt(int index) {
		return app.favorites.get(index);
	}

	
	
	/**
	 * Rebuilds the pager from the current favorites with a fresh adapter, moves to index and syncs
	 * currentIndex and the 1-based counter text. It also wires the page-change listener and the
	 * slide menu rows, so it runs again on each resume and after each removal.
	 */
	private void initViews(int index) {

		try {
			final TextView dateTxt = ((TextView) findViewById(R.id.date));
			dateTxt.setTypeface(dateFont);
			TextView titleText = ((TextView) findViewById(R.id.top_title));
			titleText.setTypeface(titleFont);
			titleText.setText("My Favorites");
			quoteCount = app.favorites.size();
			ViewPager pager = ((ViewPager) findViewById(R.id.viewPager));
			pagerAdapter = new QuotePagerAdapter();
			pagerAdapter.setContext(MyFavoriteActivity.this);
			pager.setAdapter(pagerAdapter);
			// ViewPager clamps the requested item into 0..count-1, so onResume's index of
			// quoteCount opens the last favorite and -1 opens the first; currentIndex is then read
			// back from the pager.
			pager.setCurrentItem(index);
			currentIndex = pager.getCurrentItem();
			dateTxt.setText(String.valueOf(currentIndex + 1));
			pager.destroyDrawingCache();
			pagerAdapter.notifyDataSetChanged();
			// Keeps currentIndex and the counter in step with swipes, since sharing and removal
			// act on currentIndex.
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrollStateChanged(int state) {
				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageSelected(int position) {
					currentIndex = position;
					dateTxt.setText(String.valueOf(currentIndex + 1));
				}
			});

			findViewById(R.id.image_atHome).setVisibility(View.GONE);
			findViewById(R.id.image_atFavorite).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.layout_home)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdManager.getInstance().countClick(false);
					// Message 3 stops the music 10 ms later on the handler thread while this
					// activity finishes.
					slideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
					uiHandler.sendEmptyMessageDelayed(3, 10);
					slideMenuScroll.setVerticalScrollBarEnabled(false);
					finish();
				}
			});
			((RelativeLayout) findViewById(R.id.layout_favtItem)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdManager.getInstance().countClick(false);
					closeSlideMenu();
				}
			});
			((RelativeLayout) findViewById(R.id.layout_rateApp)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdManager.getInstance().countClick(false);
					closeSlideMenu();
					app = MyApplication.getInstance();
					app.showRateDialog(MyFavoriteActivity.this);
				}
			});
			
			((RelativeLayout) findViewById(R.id.layout_TuneItem)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network the tune screen opens only when tune names are already
					// known; otherwise an internet alert is shown.
					if (!app.isNetworkConnected()&& NotificationConfig.getInstance().tuneNames.size() <= 0) 
						app.showInternetAlert(MyFavoriteActivity.this);
					else {
						closeSlideMenu();
						Intent intent = new Intent(MyFavoriteActivity.this,	TuneActivity.class);
						startActivity(intent);
						AdManager.getInstance().countClick(true);
					}
				}
			});
		} catch (Exception e) {
			app.showToast(MyFavoriteActivity.this, "initializedUICOmponents: "+e,0);
			Log.e(TAG, "initializedUIC: " + e);
			e.printStackTrace();
		}
	}

	
	
	/**
	 * All three faces use the same asset; on failure the load is tried once more and a second
	 * failure leaves the faces as they were.
	 */
	private void loadFonts() {
		try {
			itemFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			dateFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			titleFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");

		} catch (Exception e) {
			Log.e(TAG, "loadFont Exception: " + e);
			e.printStackTrace();
			try {
				itemFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				dateFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				titleFont = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			} catch (Exception ex) {
				Log.e(TAG, "loadFont Exception: " + ex);
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Synchronized on the activity, the same lock message 3 uses to stop and release, so starting
	 * and stopping never interleave. It does nothing unless music is wanted and no player exists.
	 * It plays the tune for today's weekday from external storage, or the app's raw track when
	 * that file is missing or fails to prepare, and loops it.
	 */
	private synchronized void playMusic() {
		
		try
		{
		if (app.isMusicNeeded() && mediaPlayer==null){
        	NotificationConfig tuneConfig=NotificationConfig.getInstance();
        	tuneConfig.initialize(this);
            // dayTuneMap is keyed by Calendar.DAY_OF_WEEK (1 is Sunday through 7 Saturday), and
            // the mapped value is turned into a track number.
            int trackNo=tuneConfig.parseTuneId(String.valueOf(tuneConfig.dayTuneMap.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))));
            // The file sits in a folder named after the track number inside the tune folder, named
            // after the number with an .mp3 extension.
            File songFile=new File(Environment.getExternalStorageDirectory() + NotificationConfig.getInstance().tuneFolder +"/"+trackNo,trackNo+".mp3");
	         if(songFile.exists()){
	        	try
	        	 {
	        	  mediaPlayer=new MediaPlayer();
	        	  mediaPlayer.setDataSource(songFile.getAbsolutePath());
	              mediaPlayer.prepare();
	        	 }
	        	 catch(Exception ex){
	        		ex.printStackTrace();
	        		mediaPlayer.release();
	        	mediaPlayer = MediaPlayer.create(MyFavoriteActivity.this,app.getMusicRaw());	 }
	         }else
	        	mediaPlayer = MediaPlayer.create(MyFavoriteActivity.this,	app.getMusicRaw());
	         
         // Start playing MP3
         mediaPlayer.start();
         // Setting the MP3 file to repeat
         mediaPlayer.setLooping(true);
        }
		}catch(Exception e){
			Log.e(TAG, "playMusic Exception:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Slides the menu out and lets message 0 hide its views 200 ms later.
	 */
	private void closeSlideMenu() {
		Animation animation = null;
		try {
			slideMenuOpen = false;
			animation = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
							R.anim.right_to_left);
			animLayout.startAnimation(animation);
			uiHandler.sendEmptyMessageDelayed(0, 200);
			slideMenuScroll.setVerticalScrollBarEnabled(false);
		} catch (Exception e) {
			Log.e(TAG, "closeSlideMenu Exception: " + e);
			slideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
			showSlideMenu();
			animLayout.startAnimation(animation);
			slideMenuScroll.setVerticalScrollBarEnabled(false);
			e.printStackTrace();
		}
	}

	/**
	 * Bound from the layout; removes the quote on the current page from favorites, and only while
	 * no panel is open. The removal stays in memory until message 5 or 7 saves it.
	 */
	public void AddFavorite(View addFavoriteView) {
		try {
			if (!slideMenuOpen) {

				quoteCount = app.favorites.size();

				app.favorites.remove(currentIndex);
				int removedIndex;
				// quoteCount was read before the removal, so 1 means the list is now empty;
				// message 7 then shows the alert and saves at once.
				if (quoteCount == 1) {

					uiHandler.sendEmptyMessageDelayed(7, 1);
				} else {
					// currentIndex is reset to -1 so getCount recomputes it, and the pager reopens
					// one page before the removed one, which initViews then takes as currentIndex;
					// removing position 2 of 5 reopens at position 1 of 4.
					removedIndex = currentIndex;
					currentIndex = -1;
					initViews(removedIndex - 1);
					app.showToast(MyFavoriteActivity.this,
							"Quote removed from Favorites.",1);
				}
				AdManager.getInstance().countClick(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On first use after creation or a pause, it looks up the menu layout, hides the ad-free row
	 * and refills the more-apps list. Later calls hide the menu views only when the menu is not
	 * open.
	 */
	protected void showSlideMenu() {

		try {
			if (animLayout == null) {
				animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
				LinearLayout linearList = (LinearLayout) this.findViewById(R.id.listIds);
				RelativeLayout adFreeLayout = (RelativeLayout) findViewById(R.id.layout_adFree);
				adFreeLayout.setVisibility(View.GONE);
				findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);

				linearList.removeAllViews();
				moreAppsManager.populateMoreApps(this, null, MyFavoriteActivity.this,
						linearList);

			} else if (!slideMenuOpen) {
				slideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
				animLayout.setVisibility(View.GONE);
				slideMenuScroll.setVisibility(View.GONE);

			}
		} catch (Exception ex) {
			Log.e(TAG, "slideMenuDisplay Exception" + ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Adds a banner to the main layout and requests an ad limited to G-rated content through the
	 * AdMob network extras.
	 */
	protected void displayAd() {
		
		try {
			adView = new AdView(MyFavoriteActivity.this);
			adView.setAdUnitId(app.getAdUnitId());
			adView.setAdSize(AdSize.BANNER);
			((LinearLayout) findViewById(R.id.mainLayout)).addView(adView);
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "G");
			AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			adView.loadAd(adRequest);
			// The banner stays hidden until onAdLoaded makes it visible, so a failed load takes no
			// space.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {

				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d(TAG, "adView: onAdLoaded");
					adView.setVisibility(View.VISIBLE);

				}

			});
		} catch (Exception e) {

			Log.e(TAG, "displayAd Exception: " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Music is stopped 10 ms later by message 3 on the handler thread.
	 */
	public void stopMusicDelayed() {
			uiHandler.sendEmptyMessageDelayed(3, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any request code other than 10101 go to the share helper's callback
		// manager; shareHelper exists only after a Facebook share in this activity.
		if (10101 != requestCode) {

			try {
				Log.d("FacebookSampleActivity", "Facebook session opened");
				shareHelper.callbackManager.onActivityResult(requestCode, resultCode,data);

			} catch (Exception e) {
				Log.e(TAG, "Exception: OnActivityResult: " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Music stops after 100 ms and favorites are saved before the activity goes away; skipSave keeps
	 * onUserLeaveHint from sending a second save.
	 */
	public void onBackPressed() {
		uiHandler.sendEmptyMessageDelayed(3, 100);
		skipSave = true;
		uiHandler.sendEmptyMessageDelayed(5, 1);
		AdManager.getInstance().countClick(false);
			super.onBackPressed();
	}

	/**
	 * Turning reminders off happens here directly. Turning them on opens TimeActivity with
	 * skipResume and skipSave set, so returning does not rebuild the pager and leaving does not
	 * save.
	 */
	public void onClickAlarm(View alarmView) {

		if (!slideMenuOpen) {
			try {
				if (app.isNotificationEnabled()) {
					alarmButton.setImageResource(R.drawable.alarm_no_logo);
					app.setNotification(false);
				} else {
					skipResume = true;
					skipSave = true;
					startActivity(new Intent(this, TimeActivity.class));
				}
				AdManager.getInstance().countClick(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the share list. If it is open, it slides out and message 4 hides it after 200 ms.
	 * Otherwise any open slide menu is closed, the list is rebuilt from the app's labels and icons
	 * and slides in, and both flags are set.
	 */
	public void onClickShare(View shareView) {

		Animation animation = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
						R.anim.right_to_left);
		try {
			if (shareListShown) {
				uiHandler.sendEmptyMessageDelayed(4, 200);
				shareList.startAnimation(animation);
				slideMenuOpen = false;
				return;

			} else {
				// Animation slide out feature
				if (slideMenuOpen && animLayout != null) {
					slideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
					animLayout.startAnimation(animation);
					uiHandler.sendEmptyMessageDelayed(0, 200);
					slideMenuScroll.setVerticalScrollBarEnabled(false);
				}
				shareList = (ListView) findViewById(R.id.share_itemList_view);

				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0, len = app.shareLabels.length; len > i; i++) {
					arrayList.add(app.shareLabels[i]);
				}
				shareAdapter = new ImageTextAdapter(MyFavoriteActivity.this, arrayList, app.shareIcons);
				shareList.setAdapter(shareAdapter);
				// The clicked position goes straight to displayShareList, so the label order must
				// match its cases 0 to 3.
				shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							slideMenuOpen = false;
							shareListShown = false;
							displayShareList(position);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				slideAnimation = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
						R.anim.left_to_right);
				if (shareList != null) {

					shareList.startAnimation(slideAnimation);
					shareList.setVisibility(View.VISIBLE);

				}
				slideMenuOpen = true;

				shareListShown = true;
			}
		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		}
		AdManager.getInstance().countClick(false);
	}

	/**
	 * Toggles music by whether a player exists, not by the stored preference, saving the new
	 * choice either way. If anything fails, the player is torn down directly.
	 */
	public void onClickVolume(View volumeView) {

		if (!slideMenuOpen) {
			try {
				app = MyApplication.getInstance();
				if (mediaPlayer == null) {
					volumeButton.setImageResource(R.drawable.music_yes_logo);
					app.setMusicNeeded(true);
					playMusic();
				} else {
					volumeButton.setImageResource(R.drawable.music_no_logo);
					app.setMusicNeeded(false);
					// The stop goes through message 3 so it takes the same lock as playMusic.
					uiHandler.sendEmptyMessageDelayed(3, 100);
				}
				AdManager.getInstance().countClick(false);
			} catch (Exception e) {
				Log.e(TAG, "Exception onClickVolume: " + e);
				e.printStackTrace();
				mediaPlayer.pause();
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

	}

	/**
	 * Only binds the layout, singletons, buttons and fonts and starts the ads SDK; the pager, the
	 * handler and the favorites are set up later in onStart and onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		moreAppsManager = MoreAppsManager.getInstance();
		app = MyApplication.getInstance();
		app.initDataBaseName();
		alarmButton = ((ImageButton) findViewById(R.id.alarm_logo));
		volumeButton = ((ImageButton) findViewById(R.id.volume_logo));
		loadFonts();
		MobileAds.initialize(this, app.getAdAppId());
}

	/**
	 * After the ad is destroyed, call-state listening stops even if that fails.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (adView != null) {
				adView.destroy();
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CallStateListener.getInstance().stopListening(this);
		}
		// The handler thread ends after the messages already sent (at most 1000 ms ahead) have run.
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				Looper.myLooper().quitSafely();
			}
		}, 1100);
		if (viewPager != null) {
			viewPager.destroyDrawingCache();
			viewPager.buildDrawingCache();
		}
	}

	/**
	 * Hides closed menu views and drops animLayout, so the next showSlideMenu or closeSlideMenu
	 * looks the layout up again and refills the more-apps list.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		slideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);

		if (!slideMenuOpen) {
			if (animLayout != null) {
				slideMenuScroll.setVisibility(View.GONE);
				animLayout.setVisibility(View.GONE);
			}

		}
		animLayout = null;
	}

	/**
	 * Finishes when the app's title or icon is missing, though the rest still runs. Unless
	 * skipResume was set, it opens the database when no quotes are loaded, reloads favorites and
	 * rebuilds the pager at the last favorite. It then refreshes the buttons and schedules message
	 * 2.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			app = MyApplication.getInstance();
			if (app.getTopTitle() == null || app.getAppIcon()==0) {
				MyFavoriteActivity.this.finish();
			}
			// An empty names string splits into one empty entry, which is the case that makes the
			// pagers and sharing use category images.
			imageIds = app.getMasterImgNames().split(",");
			imageIdCount = imageIds.length;
			if (!skipResume) {
				try {
					
					if (MyApplication.quotes.size()==0) {
						itemDatabase = ItemDatabase.getInstance(MyFavoriteActivity.this);
						itemDatabase.openDatabase();
					}
					showSlideMenu();
					app.loadFavorites();
					quoteCount = app.favorites.size();
					// Passing the size, one past the last position, opens on the last favorite
					// because ViewPager clamps it.
					initViews(quoteCount);

				} catch (Exception e) {
					app.showToast(MyFavoriteActivity.this, "OnResume: "+e,0);
					Log.e(TAG, "Exception onResume(): " + e);
					e.printStackTrace();
				}

			}
			skipResume = false;
			app.setAlarm(MyFavoriteActivity.this);
			if (app.isMusicNeeded()) {
				volumeButton.setImageResource(R.drawable.music_yes_logo);

			} else {
				volumeButton.setImageResource(R.drawable.music_no_logo);
			}
			if (app.isNotificationEnabled()) {
				alarmButton.setImageResource(R.drawable.alarm_yes_logo);
			} else {
				alarmButton.setImageResource(R.drawable.alarm_no_logo);
			}
			// Ads, music and call-state listening start one second after each resume through
			// message 2.
			uiHandler.sendEmptyMessageDelayed(2, 1000);
			touchListener = new SlideMenuTouchListener();

			app.setFbAppId(app.getFbAppId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound from the layout: closes the share list if shown, then message 1 opens the slide menu
	 * 10 ms later.
	 */
	public void onSlideMenu(View menuView) {
		Animation animation = null;
		if (shareListShown) {
			animation = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
					R.anim.right_to_left);
			uiHandler.sendEmptyMessageDelayed(4, 200);
			shareList.startAnimation(animation);
		}
		uiHandler.sendEmptyMessageDelayed(1, 10);
	}

	/**
	 * Runs before onResume, so uiHandler exists before any message is sent.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The handler and its thread are created once and kept across stop and start, until destroy.
		if (uiHandler == null) {
			final HandlerThread thread = new HandlerThread("UIHandler");
			thread.start();
			uiHandler = new UiHandler(thread.getLooper(), MyFavoriteActivity.this);
		}
		// A full-screen ad is preloaded only once the stored count is above 2; a missing value
		// counts as 1.
		if (app.getPreferences().getInt("isShowFulScreenAd", 1) > 2) {
			AdManager.getInstance().loadAd();
		}
	}

	/**
	 * Leaving by the home key saves favorites unless a share or back press already set skipSave, and
	 * stops music 100 ms later.
	 */
	@Override
	protected void onUserLeaveHint() {
			if (!skipSave) {
				skipSave = true;
				uiHandler.sendEmptyMessageDelayed(5, 1);
			}
			super.onUserLeaveHint();
			uiHandler.sendEmptyMessageDelayed(3, 100);
			skipSave = false;
	}

	// Custom Touch Listener class
	private class SlideMenuTouchListener implements View.OnTouchListener {
		
		/**
		 * Attached to three areas of every page. Any touch while a panel is open closes it: the
		 * share list through message 4, otherwise the slide menu through message 0.
		 */
		public boolean onTouch(View view, MotionEvent event) {
			try {
				if (slideMenuOpen	|| shareListShown) {
					slideMenuOpen = false;
					Animation animation = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
									R.anim.right_to_left);
					if (shareListShown) {
						uiHandler.sendEmptyMessageDelayed(4, 200);
						shareList.startAnimation(animation);
					} else {
						if (animLayout == null)
							showSlideMenu();
						if (slideMenuScroll == null)
							slideMenuScroll = (ScrollView) findViewById(R.id.layout_scroll);
						animLayout.startAnimation(animation);
						uiHandler.sendEmptyMessageDelayed(0, 200);
						slideMenuScroll.setVerticalScrollBarEnabled(false);
					}
					shareListShown = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "OnTouchListener Exception: " + e);
				e.printStackTrace();

			}
			// Returning false leaves the event unconsumed, so swipes and clicks on the page still
			// work.
			return false;

		}
	}
	/**
	 * Builds one page per favorite from MyApplication.quotes and the activity's quoteCount, fonts
	 * and image ids; each page is an inflated layout_text view.
	 */
	private class QuotePagerAdapter extends PagerAdapter {

		private final String TAG = getClass().getName();
		private LayoutInflater inflater;
		private View itemView;
		private ImageView masterImage, arrowRight,arrowLeft;
		private Context context;

		@Override
		public int getItemPosition(Object object) 
		{
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so pages
			// always reflect the current favorites.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() 
		{
			
			return null;
		}

		/**
		 * Inflates the page for position, fills in the quote, the optional category line and the
		 * image, shows the arrows only where a neighbour exists, and adds the view to the
		 * container.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			
			try {
				// The inflater is fetched when itemView is still null, which is the first page
				// built by this adapter.
				if (itemView == null) {
					inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				
				itemView = inflater.inflate(R.layout.layout_text, null);
				
				(itemView.findViewById(R.id.layout_to_click)).setOnTouchListener(touchListener);
				(itemView.findViewById(R.id.layout_toClick)).setOnTouchListener(touchListener);
				(itemView.findViewById(R.id.layout_clickable)).setOnTouchListener(touchListener);
				final TextView quoteText = ((TextView) itemView.findViewById(R.id.text_item));
				
				quoteText.setTypeface(itemFont);
				quoteText.setText(MyApplication.quotes.get(quoteIdAt(position)).trim());
				if (app.hasCategory()) {
					final TextView catText = (TextView) itemView.findViewById(R.id.category_name);
					catText.setTypeface(titleFont);
					catText.setVisibility(View.VISIBLE);
					catText.setText((app.stories.get(quoteIdAt(position))) + (app.isStory()?"":" Says"));
				}

				masterImage = (ImageView) itemView.findViewById(R.id.master_image);
				arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
				arrowRight.setBackgroundResource(app.getArrowRightImage());

				arrowLeft = (ImageView) itemView.findViewById(R.id.arrow_left);
				arrowLeft.setBackgroundResource(app.getArrowLeftBitmap());

				// The right arrow is hidden on the last page, so with 4 favorites page 3 has none.
				if(quoteCount==(position+1)|| quoteCount==1)
				 {
					arrowRight.setVisibility(View.INVISIBLE);
					
				}else{
					arrowRight.setVisibility(View.VISIBLE);
				}
				
				// The left arrow is hidden on the first page or when there is only one favorite.
				if((position==0) || quoteCount==1)
					 arrowLeft.setVisibility(View.INVISIBLE);
				System.gc();
				// The image index wraps with the modulo, so with 3 ids page 5 uses id 2.
				if (imageIds[0].length() > 0) {
					currentBitmap = BitmapFactory.decodeResource(getResources(),Integer.parseInt(imageIds[position % imageIdCount]));
				} else {
					currentBitmap = BitmapFactory.decodeResource(getResources(),Integer.parseInt((String) app.getCategoryInfo().get(app.stories.get((quoteIdAt(position))))));
				}
				if(currentBitmap!=null)
					masterImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(currentBitmap));
				masterImage.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(itemView);
				return itemView;
			} catch (Exception e) {
				app.showToast(MyFavoriteActivity.this, "instantiateItem: "+e,0);
				Log.e(TAG, "Exception occured: " + e);
				e.printStackTrace();
				// A failed page returns null after a toast and a log entry.
				return null;
			}

		}

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		public void restoreState(Parcelable state,
				ClassLoader loader) {
			
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			
			 container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			
			// Each page's key object is its own view.
			return view == object;
		}
		/**
		 * When currentIndex is -1, as on first load or after a removal, it is set here to the last
		 * position before the count is returned.
		 */
		@Override
		public int getCount() 
		{
			if (currentIndex == -1) {
				currentIndex = quoteCount - 1;
			}
			return quoteCount;
		}

	}



	/**
	 * Runs on the HandlerThread made in onStart and holds the activity weakly, so queued messages
	 * for a gone activity are dropped. View changes are posted with runOnUiThread; flags and the
	 * media player are changed on this thread.
	 */
	private static class UiHandler extends Handler {
		private final WeakReference<MyFavoriteActivity> activityRef;

		UiHandler(final Looper looper, final MyFavoriteActivity activity) {
			super(looper);
			this.activityRef = new WeakReference<MyFavoriteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			final MyFavoriteActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			try {
				switch (msg.what) {

				// Re-enables the menu scroll bar 250 ms after message 1 opens the menu, since the
				// closing paths disable it.
				case 51:
					activity.slideMenuScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.slideMenuScroll.setVerticalScrollBarEnabled(true);
						}
					});
					break;
				// Hides the slide menu views after its close animation, re-finding the layout
				// first if onPause dropped it.
				case 0:
					activity.slideMenuOpen = false;
					activity.slideMenuScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							if (activity.animLayout == null) {
								activity.showSlideMenu();
							}
							activity.slideMenuScroll.setVisibility(View.GONE);
							activity.animLayout.setVisibility(View.GONE);
						}
					});

					break;

				
				// Opens the slide menu, finding its layout if needed, and schedules message 51.
				case 1:// open slide menu
					activity.slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_to_right);
					activity.slideMenuScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);
					this.sendEmptyMessageDelayed(51, 250);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						if (activity.animLayout == null) {
							activity.showSlideMenu();
						}
					    activity.animLayout.startAnimation(activity.slideAnimation);
						activity.slideMenuScroll.setVisibility(View.VISIBLE);
						activity.animLayout.setVisibility(View.VISIBLE);
						}
					});
					// Set on the handler thread right after posting; the views are shown only when
					// the UI thread runs the posted block.
					activity.slideMenuOpen = true;
					break;

				// A stored subscription destroys and hides the banner; otherwise the banner is
				// resumed or created. Music then starts, and call-state listening begins for this
				// activity.
				case 2:
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							if (activity.app.getPreferences().getBoolean(
									"IsSubscriptionDone", false)) {
								if (activity.adView != null) {
									activity.adView.destroy();
									activity.adView.setVisibility(View.GONE);
								}
							} else {
								if (activity.adView != null) {
									activity.adView.resume();
								} else {
									activity.displayAd();
								}

							}
						}
					});

					activity.playMusic();
					CallStateListener.getInstance().startListening(activity, activity);
					
					break;

				// Locks the activity, the same monitor as playMusic, so a stop never races a
				// start.
				case 3:
					synchronized (activity) {
						if (activity.mediaPlayer != null) {
							activity.mediaPlayer.stop();
							activity.mediaPlayer.release();
							activity.mediaPlayer = null;
						}
					}

					break;

				// Hides the share list once its slide-out has run; shareListShown is cleared only
				// when the list exists.
				case 4:
					if (activity.shareList != null) {
						activity.shareListShown = false;
						activity.runOnUiThread(new Runnable() {
						
							public void run() {
								activity.shareList.setVisibility(View.GONE);
							}
						});

					}
					
					break;

				// Writes the in-memory favorites through the application.
				case 5:
					activity.app = MyApplication.getInstance();
					activity.app.saveFavorites();
					break;

				// Marks the next leave and resume to skip saving and rebuilding, as the share
				// paths do.
				case 6:
					activity.skipSave = true;
					activity.skipResume = true;
					break;

				// Sent when the last favorite was removed: shows the app's alert, then saves the
				// now empty list.
				case 7:
					activity.app.showAlert(true, activity, activity);
					activity.app = MyApplication.getInstance();
					activity.app.saveFavorites();
					break;

				}

			} catch (Exception e) {
				Log.e(activity.TAG, "Exception: " + e);
				e.printStackTrace();
			}

		}
	}

	
	
}
