/*
 * Shows one day's quote per page in a swipeable pager and lets the user favorite, share, play
 * looping music and open side screens from a slide menu. Page, selection and menu state (`count`,
 * `selectedIndex`, `dayIndexes`, `slideOpen`, `animLayout`, `player`) are inherited fields shared
 * by the pager adapter, the touch listener and two handlers. `imageHandler` runs on the thread
 * that built the activity and refreshes the favorite icon and date label whenever a page is shown.
 * `UiHandler` runs on a separate `HandlerThread` and handles numbered messages, posting any view
 * changes back through `runOnUiThread`. `onStart` must create that handler before `onResume` and
 * the click methods send to it. `onResume` rebuilds the pager unless `clickPending` is set, and
 * `onDestroy` schedules the music stop and the end of the handler thread.
 */
package com.quanolix;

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
import android.widget.Toast;

import com.ui.ImageTextAdapter;
import com.quanolix.database.ItemDatabase;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.FacebookSharer;
import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.NotificationConfig;
import com.quanolix.tune.TuneActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds on `MainActivity` and uses its inherited `app`, `billing`, `player`, `adView`,
 * `tuneData`, `slideOpen` and day index fields without declaring them here.
 */
public class DailyActivity extends MainActivity {

    /**
     * Looked up only in `onClickShare`, so it stays null until the share list is first opened;
     * message 4 checks for that.
     */
    private ListView shareList;
    private ImageButton favoriteButton;
    private TextView dateView;

    /**
     * Set together with `slideOpen` while the share list is visible, so a touch on a page or a
     * second share press slides the list out.
     */
    private boolean shareListShown;
    /**
     * Set just before the favorites screen is opened so that the following `onPause` skips the
     * favorites save of message 7; `onPause` clears it again.
     */
    private boolean openingFavorites;
    private SlideTouchListener touchListener;

    /**
     * This captures count at construction. initViews sets it again.
     */
    private int lastPage = count;
    /**
     * Net count of settled backward swipes since the last full rebuild, subtracted from `diffDays`
     * for the date label; `onResume` resets it to 0 before `initViews`.
     */
    private int pageOffset;
    /**
     * Found once and kept across resumes, while the adapter set on it is replaced on each
     * `initViews`.
     */
    private ViewPager viewPager;
    DailyPagerAdapter pagerAdapter;
    /**
     * Created only when share option 1 is picked; `onActivityResult` passes on every request code
     * other than 10101 to it.
     */
    private FacebookSharer facebookHelper;

    /**
     * Null until `onStart` runs; every click and lifecycle method here sends messages through it.
     */
    public UiHandler uiHandler;

    /**
     * Holds the image decoded for the most recently built page; each `instantiateItem` call
     * overwrites it.
     */
    Bitmap quoteBitmap;

    // Runs slide menu, ad, music and share list work on a background looper.
    private static class UiHandler extends Handler {
        /**
         * Messages can arrive after the activity is gone, for example the 1100 ms ones from
         * `onDestroy`, so only a weak reference is held and such messages are dropped once it is
         * cleared.
         */
        private final WeakReference<DailyActivity> activityRef;

        UiHandler(Looper looper, DailyActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the activity was collected, and the message is then ignored.
            final DailyActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // Codes: 0 hides the slide menu, 1 shows it, 2 handles the ad and music, 3
                    // stops music, 4 hides the share list, 5 re-enables the menu scroll bar, 6
                    // rebuilds the slide menu and 7 saves favorites.
                    switch (msg.what) {
                        case 0:
                            activity.slideOpen = false;
                            // When the menu layout is missing it is rebuilt first; both runnables
                            // go onto the main queue in order, so the rebuild finishes before the
                            // hide runs.
                            if (activity.animLayout == null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.updateSlideMenu();
                                    }
                                });
                            }

                            // Only the view lookup happens on this thread; the visibility changes
                            // are posted to the UI thread.
                            activity.scrollView = (ScrollView) activity.findViewById(R.id.layout_scroll);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.scrollView.setVisibility(View.GONE);
                                    activity.animLayout.setVisibility(View.GONE);
                                }
                            });
                            break;
                        case 1:
                            activity.animation = AnimationUtils.loadAnimation(activity, R.anim.left_to_right);
                            // A missing menu layout or an empty list is treated as needing a
                            // rebuild, so the slide-in always animates a filled menu.
                            if (activity.animLayout == null || activity.listLayout.getChildCount() == 0) {
                                activity.animLayout = null;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.updateSlideMenu();
                                    }
                                });
                            }

                            activity.scrollView = (ScrollView) activity.findViewById(R.id.layout_scroll);
                            // The scroll bar stays off while the slide-in animation runs; message
                            // 5 turns it back on 250 ms later.
                            activity.uiHandler.sendEmptyMessageDelayed(5, 250);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.animLayout.startAnimation(activity.animation);
                                    activity.scrollView.setVerticalScrollBarEnabled(false);
                                    activity.animLayout.setVisibility(View.VISIBLE);
                                    activity.scrollView.setVisibility(View.VISIBLE);
                                }
                            });
                            // The flag is set on this thread right after posting, so it can read
                            // true a moment before the menu is actually visible.
                            activity.slideOpen = true;
                            break;
                        case 2:
                            // The ad work is posted to the UI thread, while music and the call
                            // listener below start on the handler thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                // Subscribed users get the ad removed. Otherwise the existing ad
                                // view is reused, or displayAd creates one when none exists yet.
                                boolean isDone = activity.app.getPreferences().getBoolean("IsSubscriptionDone", false);
                                if (isDone) {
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
                            // `playMusic` is synchronized on the activity, the same lock as case
                            // 3, so starting and stopping the player never interleave.
                            activity.playMusic();
                            CallStateListener.getInstance().startListening(activity, activity);
                            break;
                        case 3:
                            synchronized (activity) {
                                if (activity.player != null) {
                                    activity.player.stop();
                                    activity.player.release();
                                    // The player is nulled so that playMusic, which only starts
                                    // music when player is null, can create a new one.
                                    activity.player = null;
                                }
                            }
                            break;
                        case 4:
                            // Skipped when the share list was never opened in this activity.
                            if (activity.shareList != null) {
                                activity.shareListShown = false;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.shareList.setVisibility(View.GONE);
                                    }
                                });
                            }
                            break;
                        case 5:
                            activity.scrollView = (ScrollView) activity.findViewById(R.id.layout_scroll);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.scrollView.setVerticalScrollBarEnabled(true);
                                }
                            });
                            break;
                        // The catch here covers only the posting; an exception inside
                        // `updateSlideMenu` is thrown on the UI thread, not here.
                        case 6:
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.updateSlideMenu();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Java still matches case 7 even though it comes after default. Any other
                        // code does nothing.
                        default:
                            break;
                        case 7:
                            // Saving runs on the handler thread, off the main thread, after the
                            // application singleton is fetched again.
                            activity.app = MyApplication.getInstance();
                            activity.app.saveFavorites();
                            break;
                    }
                } catch (Exception e) {
                    Log.d(activity.tag, "Exception: " + e);
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Supplies `count` pages, one per day entry, and inflates a fresh view for each page the pager
     * asks for.
     */
    private class DailyPagerAdapter extends PagerAdapter {

        private Context context;
        private final String logTag = getClass().getName();
        private LayoutInflater inflater;
        private ImageView arrowRight;
        private ImageView arrowLeft;
        private ImageView masterImage;
        /**
         * Holds only the most recently built page; the pager keys each page by the view returned
         * from `instantiateItem`.
         */
        private View itemView;

        /**
         * `POSITION_NONE` tells the pager that no existing page keeps its place, so all of them
         * are destroyed and built again on a data change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Pairs with the empty `restoreState`, so the pager restores no page state of its own.
         */
        @Override
        public Parcelable saveState() {
            // No pager state is saved. initViews rebuilds the adapter and position on each full
            // resume.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // The inflater is fetched only before the first page of this adapter instance;
                // later pages reuse it. `setContext` must have run by then.
                if (itemView == null) {
                     this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                // Inflated without a parent because the view is added to the container explicitly
                // before it is returned.
                this.itemView = this.inflater.inflate(R.layout.layout_text, null);
                ((RelativeLayout) itemView.findViewById(R.id.layout_to_click)).setOnTouchListener(
                        touchListener);
                ((RelativeLayout) itemView.findViewById(R.id.layout_toClick)).setOnTouchListener(
                        touchListener);
                ((LinearLayout) itemView.findViewById(R.id.layout_clickable)).setOnTouchListener(
                        touchListener);
                TextView quoteText = (TextView) itemView.findViewById(R.id.text_item);
                quoteText.setTypeface(titleFont);
                // The page position picks a day through `dayIndexes`, and `wrapDay` of that value
                // selects the quote.
                quoteText.setText(MyApplication.quotes.get(wrapDay(dayIndexes[position])).trim());


                // The label reads the story name alone in story mode and otherwise appends "
                // Says", so a name X shows as "X Says".
                if (app.hasCategory()) {
                    TextView categoryName = (TextView) itemView.findViewById(R.id.category_name);
                    categoryName.setTypeface(numberFont);
                    categoryName.setVisibility(View.VISIBLE);
                    categoryName.setText(
                            app.stories.get(wrapDay(dayIndexes[position])) + (app.isStory() ? "" : " Says"));
                }
                masterImage = (ImageView) itemView.findViewById(R.id.master_image);
                arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
                arrowRight.setBackgroundResource(app.getArrowRightImage());
                arrowLeft = (ImageView) itemView.findViewById(R.id.arrow_left);
                arrowLeft.setBackgroundResource(app.getArrowLeftBitmap());
                // Only the last page, position `count - 1`, hides the right arrow and asks
                // `imageHandler` to refresh the icon and date for `selectedIndex`.
                if (count == position + 1) {
                    arrowRight.setVisibility(View.INVISIBLE);
                    imageHandler.sendEmptyMessage(selectedIndex * 100);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
                // Only page 0 hides the left arrow; other pages keep the layout's own visibility
                // for it.
                if (position == 0) {
                    arrowLeft.setVisibility(View.INVISIBLE);
                }
                System.gc();
                // When image names are configured, pages cycle through them. With 3 names, page 7
                // uses imageIds[1]. Each name must parse as an int resource id. A
                // NumberFormatException lands in the catch, which shows a toast and returns null.
                if (imageIds[0].length() > 0) {
                    quoteBitmap = BitmapFactory.decodeResource(getResources(),
                            Integer.parseInt(imageIds[position % imageIdCount]));
                } else {
                    // Without configured image names, the resource id comes from the category info
                    // entry keyed by this page's story name, read as a String and parsed.
                    quoteBitmap = BitmapFactory.decodeResource(getResources(),
                            Integer.parseInt((String)
                                    app.getCategoryInfo().get(app.stories.get(wrapDay(dayIndexes[position])))));
                }
                // `decodeResource` returns null when the resource cannot be decoded, and the page
                // is then shown without an image.
                if (quoteBitmap != null) {
                    masterImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(quoteBitmap));
                }
                masterImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // The view itself serves as the page key, which is why `isViewFromObject` compares
                // by identity.
                container.addView(this.itemView);
                return this.itemView;
            } catch (Exception e) {
                // Any failure while building the page shows a toast and logs, and no page object
                // is returned.
                app.showToast(DailyActivity.this, "Instantiate Item: " + e, Toast.LENGTH_SHORT);
                Log.e(this.logTag, "Exception occured: " + e.toString());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Must be called before the adapter is set on the pager, because the inflater comes from
         * this context; `initViews` does so.
         */
        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so removing it from the container is all the cleanup
            // needed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Calling this has a side effect: an unset selection (-1) becomes the last page. With
            // `count` 10, `selectedIndex` becomes 9.
            if (selectedIndex == -1) {
                selectedIndex = count - 1;
            }
            return count;
        }
    }

    /**
     * Attached to each page's touch areas; any touch while the slide menu or share list is open
     * slides it closed.
     */
    private class SlideTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (slideOpen || shareListShown) {
                try {
                    slideOpen = false;
                    Animation animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
                    // The share list wins when both flags are set; it slides out and message 4
                    // hides it 200 ms later, once the animation has played.
                    if (shareListShown) {
                        uiHandler.sendEmptyMessageDelayed(4, 200);
                        shareList.startAnimation(animation);
                    } else {
                        scrollView = (ScrollView) findViewById(R.id.layout_scroll);
                        // Rebuilds the menu when `onPause` has cleared `animLayout`, so the
                        // slide-out has a view to animate; message 0 hides it afterwards.
                        if (animLayout == null) {
                            updateSlideMenu();
                        }
                        animLayout.startAnimation(animation);
                        scrollView.setVerticalScrollBarEnabled(false);
                        uiHandler.sendEmptyMessageDelayed(0, 200);
                    }
                    shareListShown = false;
                } catch (Exception e) {
                    Log.e(tag, "OnTouchListener Exception: " + e);
                    e.printStackTrace();
                }
            }
            // Returns false so the touch still reaches the page and the pager, and swiping works
            // even while a menu is closing.
            return false;
        }
    }

    // This method will open share menu items.
    private void shareOnOthers(String str) {
        try {
            // Every activity that accepts a `text/plain` send becomes an explicit intent carrying
            // the quote text, except the one package that has its own share option.
            List<Intent> shareIntents = new ArrayList<>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            PackageManager pm = getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
            // When no activity matches, nothing is shown; the toast appears only when matches
            // exist but all were excluded.
            if (!resolveInfos.isEmpty()) {
                for (ResolveInfo info : resolveInfos) {
                    String packageName = info.activityInfo.packageName;
                    if (!packageName.contains("com.whatsapp")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/*");
                        intent.putExtra(Intent.EXTRA_TEXT, str);
                        intent.setPackage(packageName);
                        shareIntents.add(intent);
                    }
                }
                if (!shareIntents.isEmpty()) {
                    // The first intent becomes the chooser's target and the rest go in as initial
                    // intents. Four matches give one target plus three extra choices.
                    Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "Share via");
                    chooserIntent.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[0]));
                    startActivity(chooserIntent);
                } else {
                    app.showToast(this, "Do not Have Intent", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "ShareOnOthers Exception: " + e);
            e.printStackTrace();
        }
        // The click is counted whether or not sharing succeeded.
        AdManager.getInstance().countClick(false);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // `getApplicationInfo` throws `NameNotFoundException` for a package that is not installed,
        // which maps to false.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }


    // Shares the current quote through the option picked from the share list.
    private void displayShareOption(int position) {
        try {
            app = MyApplication.getInstance();
            // Story mode gives "master: \"story\"", a dashed line and then the quote. Category
            // mode gives e.g. `Sage says :  "quote"`. Otherwise the master name comes before the
            // quote. Each ends with a store link built from `getPackageName()`.
            String str = (app.isStory() ? app.getMasterName() + ": \""
                    + app.stories.get(wrapDay(dayIndexes[selectedIndex])) + "\"\n --------------------------- \n" :
                    (app.hasCategory() ? app.stories.get(wrapDay(dayIndexes[selectedIndex])) + " says " : app.getMasterName()) + ": ") +
                    " \"" + MyApplication.quotes.get(wrapDay(dayIndexes[selectedIndex])) + "\"\n https://play.google.com/store/apps/details?id=" + getPackageName();
            // Positions follow the order of `app.shareLabels` as built in `onClickShare`.
            switch (position) {
                case 0: {
                    // Targets the one hard-coded messaging package directly; a missing install or
                    // a failed start only shows a toast.
                    Intent whatsAppIntent = new Intent();
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, str);
                    whatsAppIntent.setType("text/*");
                    whatsAppIntent.setPackage("com.whatsapp");
                    boolean whatsAppInstalled = isAppInstalled(this, "com.whatsapp");
                    try {
                        if (whatsAppInstalled) {
                            startActivity(whatsAppIntent);
                        } else {
                            app.showToast(this, "Sorry, WhatsApp is not installed in your phone!",
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        app.showToast(this, "Sorry, WhatsApp is not installed in your phone!",
                                Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                    // Setting `clickPending` makes the next `onResume` skip the pager rebuild, so
                    // the user returns to the same page.
                    clickPending = true;
                    break;
                }
                case 1: {
                    // Picks the image id the same way `instantiateItem` does, but with
                    // `selectedIndex` standing in for the page position.
                    int resourceId = imageIds[0].length() > 0 ?
                            Integer.parseInt(imageIds[selectedIndex % imageIdCount]) :
                            Integer.parseInt((String) app.getCategoryInfo().get(app.stories.get(wrapDay(dayIndexes[selectedIndex]))));
                    facebookHelper = new FacebookSharer(this, this);
                    facebookHelper.postToFacebook(str, resourceId);
                    clickPending = true;
                    break;
                }
                case 2:
                    shareOnOthers(str);
                    clickPending = true;
                    break;
                case 3:
                    // Copying stays inside this screen, so `clickPending` is not set here.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", str);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    app.showToast(this, app.copiedMessage, Toast.LENGTH_SHORT);
                    break;
            }
            // After any option, the share list slides out and message 4 hides it 200 ms later.
            Animation animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
            uiHandler.sendEmptyMessageDelayed(4, 200);
            shareList.startAnimation(animation);
        } catch (Exception e) {
            Log.e(tag, "DisplayShareList Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a banner on the UI thread, adds it to the main layout, and requests it with a maximum
     * content rating of "G". Message 2 calls this only when no ad view exists and no subscription
     * is recorded.
     */
    private void displayAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adView = new AdView(DailyActivity.this);
                    adView.setAdUnitId(app.getAdUnitId());
                    adView.setAdSize(AdSize.BANNER);
                    ((LinearLayout) findViewById(R.id.mainLayout)).addView(adView);
                    Bundle extras = new Bundle();
                    extras.putString("max_ad_content_rating", "G");
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    adView.loadAd(adRequest);
                    // The banner stays hidden until the listener below sees a loaded ad.
                    adView.setVisibility(View.GONE);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.e(tag, "displayAd Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates and starts a player only when music is wanted and none exists, so repeated calls
     * never stack players.
     */
    private synchronized void playMusic() {
        try {
            if (app.isMusicNeeded() && player == null) {
                tuneData.initialize(this);
                // The tune comes from the day-of-week entry of `dayTuneMap`;
                // `Calendar.DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday, and the entry
                // is parsed as a string.
                int id = tuneData.parseTuneId(String.valueOf(tuneData.dayTuneMap.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))));
                // For example, tune id 12 gives <external storage><tuneFolder>/12/12.mp3.
                File file = new File(Environment.getExternalStorageDirectory() + NotificationConfig.getInstance().tuneFolder + "/" + id, id + ".mp3");
                // With no downloaded file for that tune, the bundled raw tune is used.
                if (file.exists()) {
                    try {
                        player = new MediaPlayer();
                        player.setDataSource(file.getAbsolutePath());
                        player.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A downloaded file that cannot be prepared is let go, and the bundled raw
                        // tune plays instead.
                        player.release();
                        // `MediaPlayer.create` returns null when creation fails; the `start` call
                        // below then throws, and the outer catch logs it.
                        player = MediaPlayer.create(DailyActivity.this, app.getMusicRaw());
                    }
                } else {
                    player = MediaPlayer.create(DailyActivity.this, app.getMusicRaw());
                }
                player.start();
                // The tune loops until message 3 stops and releases the player.
                player.setLooping(true);
            }
        } catch (Exception e) {
            Log.e(tag, "playMusic Exception:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on each full resume, that is when `clickPending` is false, and rebuilds the pager and
     * slide menu click handlers.
     */
    private void initViews() {
            try {
                // Resetting `lastPage` here, together with `pageOffset` in `onResume`, starts
                // swipe tracking again from the end of the day list.
                lastPage = count;
                this.favoriteButton = (ImageButton) findViewById(R.id.start_logo);
                this.dateView = (TextView) findViewById(R.id.date);
                this.dateView.setTypeface(textFont);
                TextView topTitle = (TextView) findViewById(R.id.top_title);
                topTitle.setTypeface(numberFont);
                topTitle.setText(app.getTopTitle());

                if (viewPager == null) {
                    viewPager = (ViewPager) findViewById(R.id.viewPager);
                }
                // Each rebuild uses a new adapter; `setContext` comes before `setAdapter` because
                // `instantiateItem` needs the context.
                pagerAdapter = new DailyPagerAdapter();
                pagerAdapter.setContext(this);
                viewPager.setAdapter(pagerAdapter);
                // `ViewPager` clamps an item past the end to `count - 1`, so the pager opens on
                // the last page.
                viewPager.setCurrentItem(count);
                viewPager.destroyDrawingCache();

                // Skipped when there are no days, so the handler is never asked to read an empty
                // `dayIndexes`.
                if (dayIndexes.length > 0) {
                    imageHandler.sendEmptyMessage(selectedIndex * 100);
                }
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // Only a selection that happens while the pager is settling after a fling
                    // counts toward `pageOffset`.
                    int scrollState = ViewPager.SCROLL_STATE_IDLE;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        this.scrollState = state;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Every selection updates `selectedIndex`, which favorites, sharing and
                        // the date label all read.
                        selectedIndex = position;
                        // Only swipes that settle change pageOffset. Starting at page 9 with lastPage
                        // 9, two swipes back give pageOffset 2 and lastPage 7.
                        if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                            this.scrollState = ViewPager.SCROLL_STATE_IDLE;
                            if (position < lastPage) {
                                pageOffset++;
                            } else if (lastPage != position) {
                                pageOffset--;
                            }
                            lastPage = position;
                        }
                        // `imageHandler` receives the page index times 100 and refreshes the icon
                        // and date for the new page.
                        imageHandler.sendEmptyMessage(selectedIndex * 100);
                    }
                });
                ((RelativeLayout) this.findViewById(R.id.layout_home)).setOnClickListener(new View.OnClickListener() {
                    // Home only closes the slide menu and counts the click.
                    @Override
                    public void onClick(View v) {
                        AdManager.getInstance().countClick(false);
                        closeSlideMenu();
                    }
                });

                ((RelativeLayout) this.findViewById(R.id.layout_favtItem)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no favorites, the menu closes and an alert is shown. Otherwise
                        // music stops 100 ms later and the favorites screen opens without saving
                        // favorites on this pause.
                        slideOpen = false;
                        if (app.favorites.size() == 0) {
                            closeSlideMenu();
                            app.showAlert(false, DailyActivity.this, DailyActivity.this);
                        } else {
                            openingFavorites = true;
                            app.loadFavorites();
                            uiHandler.sendEmptyMessageDelayed(3, 100);
                            Intent intent = new Intent(DailyActivity.this, MyFavoriteActivity.class);
                            DailyActivity.this.startActivity(intent);
                            AdManager.getInstance().countClick(false);
                        }
                    }
                });

                ((RelativeLayout) this.findViewById(R.id.layout_rateApp)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the menu and then shows the rating dialog.
                        closeSlideMenu();
                        app = MyApplication.getInstance();
                        app.showRateDialog(DailyActivity.this);
                        AdManager.getInstance().countClick(false);
                    }
                });

                ((RelativeLayout) this.findViewById(R.id.layout_TuneItem)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tune screen when the network is up or tune names are already
                        // loaded; this is the only click here counted with `true`.
                        if (app.isNetworkConnected() || tuneData.tuneNames.size() > 0) {
                            closeSlideMenu();

                            Intent nextIntent = new Intent(DailyActivity.this, TuneActivity.class);
                            DailyActivity.this.startActivity(nextIntent);
                            AdManager.getInstance().countClick(true);
                        } else {
                            app.showInternetAlert(DailyActivity.this);
                        }
                    }
                });
    } catch (Exception e) {
            app.showToast(this, "initializedUICOmponents: " + e, Toast.LENGTH_SHORT);
            Log.e(tag, "Excet initializedUI: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Slides the menu out and lets message 0 hide it after 200 ms. On failure, for example with
     * `animLayout` null, it rebuilds the menu and tries the animation again.
     */
    private void closeSlideMenu() {
        Animation animation = null;
        try {
            slideOpen = false;
            animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
            animLayout.startAnimation(animation);
            uiHandler.sendEmptyMessageDelayed(0, 200);
        } catch (Exception e) {
            scrollView = (ScrollView) findViewById(R.id.layout_scroll);
            updateSlideMenu();
            animLayout.startAnimation(animation);
            scrollView.setVerticalScrollBarEnabled(false);
            Log.e(this.tag, "closeSlideMenu Exception:" + e);
            e.printStackTrace();
        }
    }


    /**
     * Ignored while the slide menu or share list is open, since both set `slideOpen`. Otherwise it
     * toggles the wrapped day index of the selected page in `app.favorites`.
     */
    public void AddFavorite(View view) {
        if (!slideOpen) {
            try {
                int j = wrapDay(dayIndexes[selectedIndex]);
                if (this.app.favorites.contains(j)) {
                    // `Integer.valueOf` makes `remove` drop the value j; a plain int argument
                    // would remove the element at position j instead.
                    this.app.favorites.remove(Integer.valueOf(j));
                    this.app.showToast(this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
                } else {
                    this.app.favorites.add(j);
                    this.app.showToast(this, "Quote added to Favorites.", Toast.LENGTH_LONG);
                }

                int imageId;
                // The icon follows membership after the toggle; the set is saved to storage later,
                // on pause, through message 7.
                if (this.app.favorites.contains(j)) {
                    imageId = R.drawable.favorites_selected;
                } else {
                    imageId = R.drawable.favorites_unselected;
                }
                this.favoriteButton.setImageResource(imageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdManager.getInstance().countClick(false);
        }
    }

    /**
     * Lets other code stop and release the player through message 3 after 10 ms.
     */
    public void stopMusicDelayed() {
        uiHandler.sendEmptyMessageDelayed(3, 10);
    }


    // The message code is the page index times 100.
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dividing recovers the page index, so `what` 700 means page 7, whose wrapped day
                // index decides the icon.
                int j = wrapDay(dayIndexes[msg.what / 100]);
                favoriteButton.setImageResource(!app.favorites.contains(j)
                       ? R.drawable.favorites_unselected : R.drawable.favorites_selected
                );

                // Only on the last page does the label show the month name and day of month; any
                // other page shows `diffDays - pageOffset`, so 30 and 2 give "28". The check reads
                // `selectedIndex`, not the page in the message.
                dateView.setText(selectedIndex + 1 == count
                        ? monthNames[app.monthIndex[0]] + " " + app.dayOfMonth[0] : ""+ (diffDays - pageOffset)
                );
            } catch (Exception e) {
                Log.e(tag, "updateFavImage Exception: " + e);
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (10101 == requestCode) {
                Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

                // Pass on the activity result to the helper for handling
                billing = InAppBillingManager.getInstance();
                // With no billing helper, the result goes no further than the `super` call above.
                if (billing.iabHelper != null) {
                    if (!billing.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                        // not handled by the billing helper
                        super.onActivityResult(requestCode, resultCode, data);
                    } else {
                        Log.d(tag, "onActivityResult handled by IABUtil.");
                    }
                }
            } else {
                Log.d("FacebookSampleActivity", "Facebook session opened");
                facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e(tag, "Exception: OnActivityResult: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Music stops 100 ms after back is pressed, and the call state listener started by message
        // 2 is stopped.
        uiHandler.sendEmptyMessageDelayed(3, 100);
        super.onBackPressed();
        CallStateListener.getInstance().stopListening(this);
    }


    /**
     * An enabled reminder is turned off here and its icon switched. Turning one on goes through
     * `TimeActivity`, and `clickPending` keeps the pager as it is on return, while `onResume` sets
     * the icon.
     */
    public void onClickAlarm(View view) {
        if (!slideOpen) {
            try {
                if (this.app.isNotificationEnabled()) {
                    this.alarmButton.setImageResource(R.drawable.alarm_no_logo);
                    this.app.setNotification(false);
                } else {
                    clickPending = true;
                    startActivity(new Intent(this, TimeActivity.class));
                }
                AdManager.getInstance().countClick(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A second press while the list is shown only slides it out. Otherwise any open slide menu is
     * closed first, and the list is built again from `app.shareLabels` and `app.shareIcons` and
     * slid in.
     */
    public void onClickShare(View view) {
        Animation animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
        try {
            if (shareListShown) {
                uiHandler.sendEmptyMessageDelayed(4, 200);
                shareList.startAnimation(animation);
                slideOpen = false;
                return;
            }
            if (slideOpen) {
                if (animLayout == null) {
                    updateSlideMenu();
                }
                if (scrollView == null) {
                    scrollView = (ScrollView) findViewById(R.id.layout_scroll);
                }
                animLayout.startAnimation(animation);
                uiHandler.sendEmptyMessageDelayed(0, 200);
                scrollView.setVerticalScrollBarEnabled(false);
            }
            shareList = (ListView) findViewById(R.id.share_itemList_view);
            ArrayList<String> shareOptions = new ArrayList<>();
            // Copies every label in order, so list positions match the cases in
            // `displayShareOption`.
            for (int i = 0, l = app.shareLabels.length; l > i; i++) {
                shareOptions.add(app.shareLabels[i]);
            }
            imageAdapter = new ImageTextAdapter(this, shareOptions, app.shareIcons);
            shareList.setAdapter(imageAdapter);
            shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        slideOpen = false;
                        shareListShown = false;
                        displayShareOption(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            this.animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.left_to_right);
            if (shareList != null) {
                shareList.startAnimation(this.animation);
                shareList.setVisibility(View.VISIBLE);
            }
            // Both flags are set, so page touches and the slide menu button close the list and
            // `AddFavorite`, alarm and volume presses are ignored while it is shown.
            slideOpen = true;
            shareListShown = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        AdManager.getInstance().countClick(false);
    }

    /**
     * A null player is taken to mean music is off: the press turns it on and plays. Otherwise it
     * turns music off and message 3 stops the player 100 ms later.
     */
    public void onClickVolume(View view) {
        if (!slideOpen) {
                try {
                    app = MyApplication.getInstance();
                    if (player == null) {
                        this.volumeButton.setImageResource(R.drawable.music_yes_logo);
                        app.setMusicNeeded(true);
                        playMusic();
                    } else {
                        this.volumeButton.setImageResource(R.drawable.music_no_logo);
                        app.setMusicNeeded(false);
                        uiHandler.sendEmptyMessageDelayed(3, 100);
                    }
                } catch (Exception e) {
                    Log.e(tag, "Exception onClickVolume: " + e);
                    e.printStackTrace();
                    // After a failure the player is stopped and dropped, so the next press starts
                    // from a null player.
                    player.pause();
                    player.stop();
                    player.release();
                    player = null;
                    e.printStackTrace();
                }
            AdManager.getInstance().countClick(false);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        try {
            Log.d(tag, "Destroying helper.");
            billing = InAppBillingManager.getInstance();
            billing.init(this);
            if (billing.iabHelper != null) {
                billing.iabHelper.dispose();
                billing.iabHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handler thread keeps running after destroy, so the player is still released 1100
            // ms later if the activity has not been collected by then. Then the thread ends.
            uiHandler.sendEmptyMessageDelayed(3, 1100);
            // This runs on the handler thread, so `myLooper` is that thread's looper. It is queued
            // after message 3 with the same delay, so the music stop is handled before the loop
            // ends.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quitSafely();
                }
            }, 1100);
        }
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }
        try {
            // Stops both download services, with any failure only logged.
            stopService(new Intent(this, DownloadAppsInfo.class));
            stopService(new Intent(this, DownloadTuneInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdManager.getInstance().resetAd();
    }

    @Override
    public void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
            scrollView = (ScrollView) findViewById(R.id.layout_scroll);
            if (!slideOpen && animLayout != null) {
                scrollView.setVisibility(View.GONE);
                animLayout.setVisibility(View.GONE);
            }
            animLayout = null;
            if (!openingFavorites) {
                uiHandler.sendEmptyMessageDelayed(7, 10);
            }
            openingFavorites = false;
        } catch (Exception e) {
            Log.e(tag, "onPause Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reloads the application and billing singletons and the image names. Unless `clickPending` is
     * set, it then opens the database, builds the day list and rebuilds the pager. It sets the
     * button icons and schedules the menu rebuild and the ad and music work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            this.app = MyApplication.getInstance();
            this.billing = InAppBillingManager.getInstance();
            this.billing.init(this);
            if (this.app.getTopTitle() == null || this.app.getAppIcon() == 0) {
                finish();
            }
            // `split` returns at least one element, so `imageIds[0]` can always be read when
            // deciding between configured images and category images.
            imageIds = app.getMasterImgNames().split(",");
            // imageIdCount is the modulus used for image cycling in the pager and the share image.
            imageIdCount = imageIds.length;
            // `clickPending` is set after sharing or opening the alarm screen; skipping the
            // rebuild keeps the current page and `pageOffset`.
            if (!clickPending) {
                try {
                    pageOffset = 0;
                    database = ItemDatabase.getInstance(this);
                    database.openDatabase();
                   buildDayList(this, true);
                    initViews();
                    app.loadFavorites();
                } catch (Exception e) {
                    this.app.showToast(this, "OnResume isShared: " + e, Toast.LENGTH_LONG);
                    Log.e(tag, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            clickPending = false;
            app.setAlarm(this);
            if (this.app.isMusicNeeded()) {
                this.volumeButton.setImageResource(R.drawable.music_yes_logo);
            } else {
                this.volumeButton.setImageResource(R.drawable.music_no_logo);
            }


            if (this.app.isNotificationEnabled()) {
                this.alarmButton.setImageResource(R.drawable.alarm_yes_logo);
            } else {
                this.alarmButton.setImageResource(R.drawable.alarm_no_logo);
            }

            // Message 6 rebuilds the slide menu at 500 ms, and message 2 handles the ad and music
            // at 1000 ms.
            uiHandler.sendEmptyMessageDelayed(6, 500);
            uiHandler.sendEmptyMessageDelayed(2, 1000);

            // A new listener is made on each resume; pages built after this point use it.
            this.touchListener = new SlideTouchListener();

            this.app.setFbAppId(this.app.getFbAppId());

        } catch (Exception e) {
            this.app.showToast(this, "OnResume Exception: " + e, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Slides out the share list if it is shown, then message 1 opens the slide menu 10 ms later.
     */
    public void onSlideMenu(View view) {
        Animation animation;
        if (shareListShown) {
            animation = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);
            uiHandler.sendEmptyMessageDelayed(4, 200);
            shareList.startAnimation(animation);
        }
        uiHandler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One handler thread is made per activity instance and reused across stop and start, until
        // onDestroy ends it.
        if (uiHandler == null) {
            HandlerThread uiThread = new HandlerThread("UIHandler");
            uiThread.start();
            uiHandler = new UiHandler(uiThread.getLooper(), this);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        uiHandler.sendEmptyMessageDelayed(3, 100);
    }

}
