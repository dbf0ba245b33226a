/*
 * Holds the app-wide state of a quotes app and keeps its settings in one private SharedPreferences
 * file named after the app label. onCreate registers itself as the shared instance, works out
 * February's length for the current year, seeds a default daily alarm time on first run and reads
 * the screen metrics; other classes then reach it through getInstance. Setters write through one
 * shared Editor and commit at once, while most getters reread their key on each call and refresh
 * the matching field. The stored alarm string drives setAlarm, which schedules the daily
 * "AlarmRepeat" broadcast, and the dialog and toast helpers are shared by the screens.
 */
package com.quanolix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.quanolix.tune.TuneActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;

public class MyApplication extends Application {
    private final String tag = this.getClass().getName();
    /**
     * Quote texts shared by all screens; the broadcast receiver picks the day's entry by index
     * modulo quoteCount.
     */
    public static ArrayList<String> quotes = new ArrayList<>();
    private static MyApplication instance;
    public ArrayList<String> stories = new ArrayList<>();
    private DisplayMetrics displayMetrics;
    private String adAppId = "";
    private String adUnitId = "";
    String fbAppId;
    private String applicationName = "";
    private int arrowLeftBitmap = 0;
    private int arrowRightImage = 0;
    private String masterImgNames;
    private String dataBaseName;
    private String dataBaseNameDb = "";
    /**
     * Default alarm as hour, minute and AM/PM; onCreate joins it to "8:31:AM" when no time is
     * stored, and setAlarm replaces it with the split stored string.
     */
    public String[] alarmParts = {"8", "31", "AM"};
    private String alarmTime;
    private boolean notificationEnabled;
    private String topTitle = null;
    private boolean musicNeeded;
    private SharedPreferences preferences;
    private Editor editor;
    private int musicRaw;
    private String inAppProductId;
    private String inAppBillingKey;
    private String rateMessage;
    private boolean hasCategory;
    private int appIcon;
    /**
     * Indexes into quotes, filled by loadFavorites and written back by saveFavorites as a JSON
     * array under the "favtItem" key.
     */
    public ArrayList<Integer> favorites = new ArrayList<>();
    public String defaultQuote = "Words of wisdom for today are...";
    String noFavoritesMessage = "Currently there are no favorites. Add a quote to Favorites.";
    /**
     * Divisor for the favorite and daily-quote indexes; while it is 0, those modulo steps throw
     * ArithmeticException.
     */
    public static int quoteCount;
    static String dateFormat = "MM-dd-yyyy_HH-mm-ss";
    /**
     * Set to 29 or 28 by onCreate from the current year.
     */
    public static int februaryDays;
    protected String copiedMessage = "Quote successfully copied to clipboard";
    /**
     * Parallel to shareLabels: the same index pairs an icon with its label, so both arrays must
     * keep the same order and length.
     */
    protected int[] shareIcons = {R.drawable.watsapp, R.drawable.facebook, R.drawable.share_others, R.drawable.copy_clipboard};
    protected String[] shareLabels = {"Share on WhatsApp", "Share on Facebook", "Share on Others", "Copy to Clipboard"};
    /**
     * Cache for getCategoryInfo; null means it has not yet been read successfully.
     */
    public HashMap<String, String> categoryInfo = null;
    public String[] dayOfMonth;
    public int[] monthIndex;
    private ProgressDialog progressDialog = null;
    private String shareMessage;
    private String aboutMaster;
    private String masterName;

    /**
     * Returns the instance that onCreate registered; if called before that, it builds a plain
     * object that the system did not create and keeps it as the instance.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;

    }

    /**
     * Called only from initDataBaseName; stores the name under "dataBaseName", where
     * getDataBaseName reads it back.
     */
    private void setDataBaseName(String dataBaseName) {
        getEditor().putString("dataBaseName", dataBaseName);
        getEditor().commit();
        this.dataBaseName = dataBaseName;
    }

    /**
     * Resolves the label once, while the field is empty, and caches it with spaces turned into
     * underscores, so "Daily Quotes" becomes "Daily_Quotes"; a failed lookup gives "(unknown)".
     * The result also names the preferences file, so changing this transform would point
     * getPreferences at a different file.
     */
    public String getApplicationName() {
        if (applicationName != null && applicationName.length() == 0) {
            final PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
            applicationName = applicationName.replaceAll(" ", "_");
            Log.e(tag, "applicationName: " + applicationName);
        }
        return applicationName;
    }

    /**
     * Reads only while the in-memory list is empty, so later calls never overwrite changes not yet
     * saved. Each stored index is reduced modulo quoteCount: 370 with 365 quotes becomes 5. With
     * quoteCount 0 and a non-empty stored array, the first modulo throws, the toast reports it,
     * and favorites is left as the new empty list.
     */
    public void loadFavorites() {
        try {
            if (favorites.size() == 0) {
                JSONArray names = new JSONArray(getPreferences().getString("favtItem", "[]"));
                int len = names.length();
                favorites = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    int index = names.getInt(i) % quoteCount;
                    favorites.add(index);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favorite is not reading:" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Writes the list in its current order under "favtItem" through a fresh editor and apply, so
     * the write is asynchronous, unlike the setters, which commit through the shared editor.
     */
    public void saveFavorites() {
        try {
            JSONArray json = new JSONArray();
            int len = favorites.size();
            for (int i = 0; i < len; i++) {
                json.put(favorites.get(i));
            }
            final Editor edit = getPreferences().edit();
            edit.putString("favtItem", json.toString());
            edit.apply();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favorite is not writing:" + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the string under "cate_info", Base64-decodes it and deserializes a HashMap of strings,
     * caching it on success. An empty stored string returns null; any stream or class failure is
     * printed and leaves the cache null, so the next call tries again.
     */
    public HashMap<String, String> getCategoryInfo() {
        if (categoryInfo == null) {
            byte[] bytes = getPreferences().getString("cate_info", "{}").getBytes();
            if (bytes.length == 0) {
                return null;
            }
            final ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
            final Base64InputStream base64InputStream = new Base64InputStream(arrayInputStream, Base64.DEFAULT);
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(base64InputStream);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (in != null) {
                try {
                    // The cast checks only that the object is a HashMap; its key and value types
                    // are not checked at runtime because of erasure.
                    categoryInfo = (HashMap<String, String>) in.readObject();
                    in.close();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryInfo;
    }

    /**
     * Relies on displayMetrics, which onCreate fills; before onCreate it is null.
     */
    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    /**
     * Gives false when there is no connectivity service or no active network.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isConnected();
            }
        }
        return connected;
    }

    /**
     * Scales to the full screen width and keeps the aspect ratio: a 540x300 bitmap on a 1080-pixel
     * screen gives scale 2.0 and a 1080x600 result.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int width = getScreenWidth();
        float scale = width / (float) bitmap.getWidth();
        int height = (int) (bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The resource id is read back by getAppIcon, which supplies the notification's large icon.
     */
    public void setAppIcon(int iconId) {
        getEditor().putInt("app_icon", iconId);
        getEditor().commit();
        appIcon = iconId;
    }

    /**
     * No field backs this value; getDailyUpdateTime returns 0 until it is set.
     */
    public void setDailyUpdateTime(long time) {
        getEditor().putLong("DailyUpdateTime", time);
        getEditor().commit();
    }

    /**
     * Schedules the daily broadcast at the stored alarm time. The hour part is treated as 24-hour
     * and the AM/PM part is ignored, so "21:15:PM" fires at 21:15. A malformed or empty stored
     * string makes parseInt throw; the exception is only logged and no alarm is set.
     */
    public void setAlarm(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Action "AlarmRepeat" is what the receiver checks for. The same action and request
            // code yield an equal PendingIntent, so each call replaces the previously scheduled
            // alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("AlarmRepeat"), 0);
            Calendar alarmStartTime = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            alarmParts = getAlarmTime().split(":");
            alarmStartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarmParts[0]));
            alarmStartTime.set(Calendar.MINUTE, Integer.parseInt(alarmParts[1]));
            alarmStartTime.set(Calendar.SECOND, 0);
            long alarmMillis = alarmStartTime.getTimeInMillis();
            // A time already past today moves to tomorrow: an 8:31 alarm set at 9:00 first fires
            // at 8:31 the next day.
            if (alarmMillis < now.getTimeInMillis()) {
                alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);
                alarmMillis = alarmStartTime.getTimeInMillis();
            }
            // From KitKat on, the alarm repeats daily and inexactly; on older versions it fires
            // once at alarmMillis.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (am != null) {
                    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
                }
            } else {
                if (am != null) {
                    am.set(AlarmManager.RTC_WAKEUP, alarmMillis, pi);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Exception setAlaram" + e);
            e.printStackTrace();
        }

    }

    /**
     * A duration of 0 gives a long toast in the exact center; any other value gives a short toast
     * offset 200 pixels below center.
     */
    public void showToast(Context context, String msg, int duration) {
        if (duration == 0) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();
        }
    }

    /**
     * Builds a non-cancelable dialog. Cancel finishes the activity only when it is a TuneActivity,
     * and Yes casts it to TuneActivity to check storage permission again, so Yes expects a
     * TuneActivity to be passed.
     */
    public void showPermissionAlert(final Context context, final String msg, final Activity activity, final boolean isStoragePermission) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(msg);
            alert.setTitle("Permission Alert");
            alert.setCancelable(false);
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    if (activity instanceof TuneActivity) {
                        activity.finish();
                    }
                    dialog.cancel();
                }
            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    ((TuneActivity) activity).checkStoragePermission(true);
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also refreshes the field that getTopTitle caches, so the new title shows without rereading
     * preferences.
     */
    public void setTopTitle(String title) {
        getEditor().putString("top_title", title);
        getEditor().commit();
        this.topTitle = title;
    }

    public void setNotification(boolean isNotificationEnabled) {
        getEditor().putBoolean("isNotification", isNotificationEnabled);
        getEditor().commit();
        this.notificationEnabled = isNotificationEnabled;
    }

    /**
     * Shows the no-favorites message in a dialog that can only be dismissed with Ok; when isFinish
     * is true, Ok also finishes the given activity.
     */
    public void showAlert(final boolean isFinish, final Activity activity, final Context context) {
        try {
            final AlertDialog alert = new AlertDialog.Builder(context).setTitle("Alert").setMessage(noFavoritesMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (isFinish)
                        activity.finish();
                }
            }).create();
            if (!alert.isShowing()) {
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the stored "dataBaseName_db" value when it is not blank, otherwise uses the app
     * label, each with ".sqlite" added: a blank value and label "Daily_Quotes" give
     * "Daily_Quotes.sqlite".
     */
    public void initDataBaseName() {
        if (getDataBaseNameDb() != null && getDataBaseNameDb().trim().length() > 0) {
            setDataBaseName(getDataBaseNameDb() + ".sqlite");
        } else {
            setDataBaseName(getApplicationName() + ".sqlite");
        }
    }

    public void setMusicRaw(int musicRaw) {
        getEditor().putInt("music_raw", musicRaw);
        getEditor().commit();
        this.musicRaw = musicRaw;
    }

    /**
     * Yes opens this package's store listing through a market URI; No only closes the dialog. The
     * message comes from the stored rate text.
     */
    public void showRateDialog(final Context context) {
        try {
            final AlertDialog alert = new AlertDialog.Builder(context).setTitle("Alert").setMessage(getRateMessage()).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final Intent googleAppIntent = new Intent(Intent.ACTION_VIEW);
                    googleAppIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(googleAppIntent);
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            }).create();
            if (!alert.isShowing()) {
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAboutMaster(String aboutMaster) {
        getEditor().putString("about_master", aboutMaster);
        getEditor().commit();
        this.aboutMaster = aboutMaster;
    }

    public void setMusicNeeded(boolean needed) {
        getEditor().putBoolean("isMusicneed", needed);
        getEditor().commit();
        this.musicNeeded = needed;
    }

    /**
     * Read from preferences only once, then served from the field; setTopTitle keeps that field
     * current.
     */
    public String getTopTitle() {
        if (topTitle == null)
            topTitle = getPreferences().getString("top_title", "Master Say's");
        return topTitle;
    }

    public void setArrowLeftBitmap(int arrowLeftBitmap) {
        getEditor().putInt("arrow_left_bitmap", arrowLeftBitmap);
        getEditor().commit();
        this.arrowLeftBitmap = arrowLeftBitmap;
    }

    /**
     * Shows a non-cancelable notice whose Ok button only closes it.
     */
    public void showInternetAlert(final Context context) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("We are not able to connect to Internet. Please make sure that you are connected and then try again");
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMasterName(String masterName) {
        getEditor().putString("mastername", masterName);
        getEditor().commit();
        this.masterName = masterName;
    }

    /**
     * Returns 0 when no icon has been stored.
     */
    public int getAppIcon() {
        appIcon = getPreferences().getInt("app_icon", 0);
        return appIcon;
    }

    public void setArrowRightImage(int arrowRightImage) {
        getEditor().putInt("arrow_right_image", arrowRightImage);
        getEditor().commit();
        this.arrowRightImage = arrowRightImage;
    }

    public void setMasterImgNames(String masterImgNames) {
        getEditor().putString("masterImgNames", masterImgNames);
        getEditor().commit();
        this.masterImgNames = masterImgNames;
    }

    public int getMusicRaw() {
        musicRaw = getPreferences().getInt("music_raw", 0);
        return musicRaw;
    }

    public void setRateMessage(String rateMessage) {
        getEditor().putString("rateGooglePlay_msg", rateMessage);
        getEditor().commit();
        this.rateMessage = rateMessage;
    }

    public void setShareMessage(String shareMessage) {
        getEditor().putString("share_msg", shareMessage);
        getEditor().commit();
        this.shareMessage = shareMessage;
    }

    /**
     * Defaults to true, so notifications are on until setNotification(false) is stored.
     */
    public boolean isNotificationEnabled() {
        notificationEnabled = getPreferences().getBoolean("isNotification", true);
        return notificationEnabled;
    }

    public void setDataBaseNameDb(String dataBaseName) {
        getEditor().putString("dataBaseName_db", dataBaseName);
        getEditor().commit();
        dataBaseNameDb = dataBaseName;
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isMusicNeeded() {
        musicNeeded = getPreferences().getBoolean("isMusicneed", true);
        return musicNeeded;
    }

    /**
     * Rereads preferences only while the cached value is 0, so a stored 0 is reread on every call.
     */
    public int getArrowLeftBitmap() {
        if (arrowLeftBitmap == 0)
            arrowLeftBitmap = getPreferences().getInt("arrow_left_bitmap", 0);
        return arrowLeftBitmap;
    }

    public void setAdUnitId(String adUnitId) {
        getEditor().putString("adUnitId", adUnitId);
        getEditor().commit();
        this.adUnitId = adUnitId;
    }

    public int getArrowRightImage() {
        if (arrowRightImage == 0)
            arrowRightImage = getPreferences().getInt("arrow_right_image", 0);
        return arrowRightImage;
    }

    /**
     * Stored under its own key, but the in-memory copy shares the adUnitId field, so that field
     * holds whichever of the two ids was last read or set.
     */
    public void setInterstitialAdsId(String interstitialAdsId) {
        getEditor().putString("InterstitialAdsId", interstitialAdsId);
        getEditor().commit();
        this.adUnitId = interstitialAdsId;
    }

    /**
     * Expected format is hour:minute:AM/PM with a 24-hour hour, as TimeActivity writes it;
     * setAlarm and TimeActivity read this string the next time they run.
     */
    public void setAlarmTime(String alarmTime) {
        getEditor().putString("alaramTime_str", alarmTime);
        getEditor().commit();
        this.alarmTime = alarmTime;
    }

    /**
     * Defaults to false when unset.
     */
    public boolean hasCategory() {
        hasCategory = getPreferences().getBoolean("isHasCategory", false);
        return hasCategory;
    }

    public void setFbAppId(String fbAppId) {
        getEditor().putString("fbAppId", fbAppId);
        getEditor().commit();
    }


    public boolean isStory() {
        return getPreferences().getBoolean("isStory", false);
    }

    public String getMasterName() {
        masterName = getPreferences().getString("mastername", "");
        return masterName;
    }

    public void setInAppProductId(String inAppProductId) {
        getEditor().putString("in_app_productsId", inAppProductId);
        getEditor().commit();
        this.inAppProductId = inAppProductId;
    }

    public void setInAppBillingKey(String inAppBillingKey) {
        getEditor().putString("in_app_billPublicKey", inAppBillingKey);
        getEditor().commit();
        this.inAppBillingKey = inAppBillingKey;
    }

    public String getMasterImgNames() {
        masterImgNames = getPreferences().getString("masterImgNames", "");
        return masterImgNames;
    }

    public String getRateMessage() {
        rateMessage = getPreferences().getString("rateGooglePlay_msg", "");
        return rateMessage;
    }

    public String getDataBaseName() {
        dataBaseName = getPreferences().getString("dataBaseName", "");
        return dataBaseName;
    }

    /**
     * Runs before any activity or receiver, so getInstance returns this object afterwards.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Gregorian leap-year rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
            if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
                februaryDays = 29;
            } else {
                februaryDays = 28;
            }
            getMasterName();
            // Only the first run, with no stored time, writes the default "8:31:AM".
            if (getAlarmTime().length() == 0) {
                setAlarmTime(alarmParts[0] + ":" + alarmParts[1] + ":" + alarmParts[2]);
            }
            // The preference calls above already run on this object, so they do not depend on
            // instance being set.
            instance = this;
            // Determine screen size
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                WindowManager myWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (myWindowManager != null)
                    myWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty when unset, which makes initDataBaseName fall back to the app label.
     */
    public String getDataBaseNameDb() {
        dataBaseNameDb = getPreferences().getString("dataBaseName_db", "");
        return dataBaseNameDb;
    }

    public String getAdUnitId() {
        adUnitId = getPreferences().getString("adUnitId", "");
        return adUnitId;
    }

    /**
     * Overwrites the adUnitId field, which getAdUnitId also fills.
     */
    public String getInterstitialAdsId() {
        adUnitId = getPreferences().getString("InterstitialAdsId", "");
        return adUnitId;
    }

    public String getAdAppId() {
        adAppId = getPreferences().getString("adAppId", "YOUR_ADMOB_APP_ID");
        return adAppId;
    }

    public long getDailyUpdateTime() {
        return getPreferences().getLong("DailyUpdateTime", 0);

    }

    public String getAlarmTime() {
        alarmTime = getPreferences().getString("alaramTime_str", "");
        return alarmTime;
    }

    public String getFbAppId() {
        fbAppId = getPreferences().getString("fbAppId", "YOUR_FACEBOOK_APP_ID");
        return fbAppId;
    }

    public String getInAppProductId() {
        inAppProductId = getPreferences().getString("in_app_productsId", "");
        return inAppProductId;
    }


    public String getInAppBillingKey() {
        inAppBillingKey = getPreferences().getString("in_app_billPublicKey", "");
        return inAppBillingKey;
    }

    /**
     * Opened lazily; the first call resolves the app label through getApplicationName.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            // The file is named by the underscore-joined application label.
            preferences = getApplicationContext().getSharedPreferences(getApplicationName(), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * One editor is reused by every setter, so each commit writes all pending edits made through
     * it, including those from other setters.
     */
    public Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }
}
