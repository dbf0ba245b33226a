/*
 * Runs a background worker inside a started service that walks category indexes one by one. For
 * each category it takes the base URL from the stored category text, or fetches that text. It then
 * fetches numbered icon images and their matching text entries until one fails, saving each pair
 * to the local database and to the shared in-memory store. Progress lives in the fields
 * categoryIndex, appIndex, downloadingImages, running and retryCount, which the worker thread
 * updates as it goes. When a category runs out of images and the configured number of days has
 * passed, the worker may fetch a notification text and image, write both to external storage and
 * show the notification; clearing worker in onDestroy makes the loop stop after its current step.
 */
package com.quanolix.moreapps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.quanolix.MyApplication;
import com.quanolix.tune.NotificationConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadAppsInfo extends Service {

    private final String logTag = this.getClass().getName();
    /**
     * Directory URL, ending in a slash, that image and text file names are appended to; set for
     * each category by the worker loop or by loadCategory.
     */
    private String currentBaseUrl = "";
    private final String categoryBaseUrl = "https://s3-us-west-2.amazonaws.com/dailypediacat/";
    private AppDatabaseHelper cache;
    private MoreAppsManager store;
    private Thread worker;
    private String notificationBaseUrl = "https://s3-us-west-2.amazonaws.com/dailypediaplus/Notifications/";
    /**
     * Cleared by any failed fetch to end the image loop for the current category; several failures
     * in loadCategory clear running instead, which ends the whole worker.
     */
    private boolean downloadingImages = true;
    private boolean running = true;
    private NotificationConfig config;
    private Handler mainHandler;
    /**
     * categoryIndex is the next category to process and is incremented before that category's
     * downloads, so while they run it is one past the index in use; appIndex is the next image
     * number within the category.
     */
    private int categoryIndex = 0, appIndex = 0;
    /**
     * Timeout retries for the current category, shared by downloadImage and saveAppData and reset
     * to zero before each category.
     */
    private int retryCount;
    /**
     * Created lazily with default key and trust managers by whichever fetch runs first, and reset
     * to null by the generic exception handlers so the next fetch rebuilds it.
     */
    private SSLContext sslContext = null;

    /**
     * Fetches img<appNumber>.png under currentBaseUrl and decodes it; a null return ends the
     * current category, whether a fetch or decode failed or the timeout retries ran out.
     */
    private Bitmap downloadImage(int appNumber){
        String URL_apps = "";
        try {
            if(sslContext == null) {
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {downloadingImages = false; e.printStackTrace();
                } catch (KeyManagementException e) {downloadingImages = false; e.printStackTrace();
                }
            }
            URL_apps = currentBaseUrl+"img"+appNumber+".png";

            Log.d(logTag, "DailyApps URL_apps : " + URL_apps);
            URL url_value = new URL(URL_apps);
            HttpsURLConnection con = (HttpsURLConnection) url_value.openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();

            byte[] imageBytes = readStream(con.getInputStream());
            Log.d(logTag, "iStream byte: " + imageBytes.length);

            // decodeByteArray returns null when the bytes are not an image, which the worker
            // treats the same as a failed download.
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }catch(SocketTimeoutException e){
            Log.d(logTag, "TimeoutException image downloading: "+URL_apps);
            // The worker passes appIndex as appNumber, so the retry asks for the same image.
            // With a fresh counter this allows three attempts in all.
            if (++retryCount < 3)
                return downloadImage(appIndex);

        } catch (MalformedURLException e) {
            // Any other failure stops image fetching for this category by clearing
            // downloadingImages.
            downloadingImages = false;
            e.printStackTrace();
        } catch (IOException e) {
            downloadingImages = false;
            e.printStackTrace();
        }catch (java.lang.OutOfMemoryError e){
            downloadingImages = false;
            e.printStackTrace();
        }catch (Exception e){
            downloadingImages = false;
            Log.e(logTag, "Exception downloadImage:"+e);
            sslContext = null;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            config = NotificationConfig.getInstance();
            store = MoreAppsManager.getInstance();
            createWorker();
            mainHandler = new Handler(Looper.getMainLooper());
        }catch (Exception e) {e.printStackTrace();
        }
    }

    /**
     * Builds the thread whose loop drives every download; each pass of the outer loop handles one
     * category.
     */
    private void createWorker()
    {
        worker = new Thread(new Runnable() {
            public void run() {
                try {
                    cache = AppDatabaseHelper.getInstance(DownloadAppsInfo.this);
                    cache.loadFromDatabase();
                    // The category count is read once, after loading from the database, so
                    // categories fetched later by loadCategory are not counted in it.
                    int categorySize = store.categories.size();
                    Log.d(logTag, "DailyApps Total Category: "+categorySize);

                    while (running) {
                        if (categoryIndex < categorySize && categorySize!=0) {
                            currentBaseUrl = store.categories.get(categoryIndex).substring(
                                    store.categories.get(categoryIndex).indexOf("|")+1).trim();
                            currentBaseUrl = currentBaseUrl.substring(0, currentBaseUrl.lastIndexOf("/") + 1);
                        } else
                            loadCategory("cattext"+categoryIndex);

                        // Resume from the saved count for this category, or start a new count of
                        // zero.
                        if (categoryIndex < store.categoryCounts.size())
                            appIndex = store.categoryCounts.get(categoryIndex);
                        else {
                            store.categoryCounts.add(categoryIndex, 0);
                            appIndex = 0;
                        }
                        // Incremented before the downloads, so saveAppData records this category
                        // as categoryIndex and updates categoryCounts at categoryIndex - 1.
                        categoryIndex++;
                        Log.d(logTag, "DailyApps cate_position: No Of Apps "+categoryIndex+" : "+appIndex);
                        Bitmap imgBitmap = null;
                        //--- Download All Images from one category
                        downloadingImages = true;
                        // Reset so each category gets its own three timeout attempts.
                        retryCount = 0;
                        // Each success saves the entry and waits one second; the first null image
                        // ends the category and the outer loop moves on to the next index.
                        while (downloadingImages && running) {
                            imgBitmap = downloadImage(appIndex);
                            if (imgBitmap != null) {
                                saveAppData(imgBitmap, "txt"+appIndex);
                                Log.d(logTag, "DailyApps isDownloadingApps: " + appIndex);
                                sleep(1000);
                            } else {
                                downloadingImages = false;

                                // A stored time of zero means none was saved yet, so now is stored
                                // and the day count starts from here.
                                if (MyApplication.getInstance().getDailyUpdateTime() == 0) {
                                    Date date = new Date();
                                    MyApplication.getInstance().setDailyUpdateTime(date.getTime());
                                }

                                Date currentDate = new Date();
                                // Whole days elapsed, rounded down: 36 hours gives 1. The
                                // notification is checked once this reaches config.intervalDays.
                                long dayDiff = TimeUnit.MILLISECONDS.toDays((currentDate.getTime() - MyApplication.getInstance().getDailyUpdateTime()));
                                Log.d(logTag, "dayDiff: "+dayDiff);
                                if (config.intervalDays <= dayDiff)
                                    downloadNotification();
                            }
                            // onDestroy clears worker, so both loops end at this check.
                            if (worker == null) {
                                running = false;
                                downloadingImages = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any uncaught error ends the worker thread, while the service itself stays up
                    // without downloading.
                    sslContext = null;
                    e.printStackTrace();
                }

            }//end of run
        });
    }

    private void sleep(long time){
        // An interrupt ends the wait early and is otherwise ignored.
        try {Thread.sleep(time);}catch(InterruptedException iException){}
    }

    /**
     * Fetches txt<n>.txt for the image just downloaded, stores it with the icon in the database
     * and bumps the category's count; entries that do not contain this app's own package name are
     * also appended to the store's parallel lists.
     */
    private void saveAppData(Bitmap appIcon, String textName){
        if(sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {downloadingImages = false; e.printStackTrace();
            } catch (KeyManagementException e) {downloadingImages = false; e.printStackTrace();
            }
        }
        try {
            URL url_value = new URL(this.currentBaseUrl+textName+".txt");
            HttpsURLConnection con = (HttpsURLConnection) url_value.openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();
            InputStream is = con.getInputStream();

            int ch;
            StringBuilder sb = new StringBuilder();
            while( (ch = is.read()) != -1 ) sb.append((char)ch);
            is.close();
            String temp = sb.toString();
            cache.insertApp(""+categoryIndex, temp, appIcon);
            // appIndex is advanced here, so the worker's next downloadImage asks for the following
            // number.
            cache.updateAppCount(++appIndex, categoryIndex);
            // Entry text is "name|package"; this app's own entry is not listed, but its zero-based
            // category is remembered as ownIndex.
            if(temp.indexOf(getPackageName()) == -1){
                store.appIcons.add(appIcon);
                store.appCategories.add(categoryIndex);
                store.appNames.add(temp.substring(0, temp.indexOf("|")).trim());
                store.appPackages.add(temp.substring(temp.indexOf("|")+1).trim());
                // categoryIndex was already advanced, so the zero-based slot is one less.
                store.categoryCounts.set(categoryIndex - 1, appIndex);
                Log.d(logTag, "Cate Index: "+categoryIndex+", "+appIndex);
            }else
                store.ownIndex = categoryIndex-1;

            Log.e(logTag, temp);
        }catch(SocketTimeoutException e){
            Log.d(logTag, "TimeoutException AppData downloading: "+textName);
            // A timeout retries the same text while fewer than three attempts are counted; after
            // that the category ends.
            if(++retryCount<3)
                saveAppData(appIcon, "txt"+appIndex);
            else
                downloadingImages = false;
        } catch (MalformedURLException e) {
            downloadingImages = false;
            e.printStackTrace();
        } catch (IOException e) {
            downloadingImages = false;
            e.printStackTrace();
        }catch (Exception e){
            downloadingImages = false;
            sslContext = null;
            e.printStackTrace();
        }
    }

    /**
     * Fetches cattext<n>.txt from the category host, saves the text to the database and the store,
     * and derives currentBaseUrl from it. Failures other than out-of-memory clear running, so the
     * outer loop ends after the current pass.
     */
    private void loadCategory(String categoryFile) {
        if(sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {running = false; e.printStackTrace();
            } catch (KeyManagementException e) {running = false; e.printStackTrace();
            }
        }
        try {
            URL url_value = new URL(this.categoryBaseUrl+categoryFile+".txt");
            HttpsURLConnection con = (HttpsURLConnection) url_value.openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();
            InputStream is = con.getInputStream();

            int ch;
            StringBuilder sb = new StringBuilder();
            while( (ch = is.read()) != -1 ) sb.append((char)ch);
            is.close();
            String temp = sb.toString();

            cache.insertCategory(temp);
            store.categories.add(temp);
            currentBaseUrl = temp.substring(temp.indexOf("|")+1).trim();
            currentBaseUrl = currentBaseUrl.substring(0, currentBaseUrl.lastIndexOf("/")+1);

            Log.e(logTag, temp);
        }catch (java.lang.OutOfMemoryError e){
            downloadingImages = false;
            e.printStackTrace();
        }catch (MalformedURLException e) {
            running = false;
            e.printStackTrace();
        } catch (IOException e) {
            running = false;
            e.printStackTrace();
        }catch (Exception e){
            running = false;
            sslContext = null;
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream into a byte array in 1 KB reads and closes it even when a read fails.
     */
    private byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int i;
        try {
            while ((i = is.read(buffer, 0, buffer.length)) != -1) {
                bo.write(buffer, 0, i);
            }
        } finally {
            is.close();
        }
        bo.flush();
        return bo.toByteArray();
    }

    /**
     * Fetches the notification text, and only when its leading id differs from the stored one also
     * fetches the image, saves it and shows the notification; timeouts here are logged without a
     * retry.
     */
    private void downloadNotification() {
        String URL_apps = "";
        try {
            if (sslContext == null) {
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {downloadingImages = false; e.printStackTrace();
                } catch (KeyManagementException e) {downloadingImages = false; e.printStackTrace();
                }
            }

            URL url_value = new URL(this.notificationBaseUrl+config.textFileName);
            HttpsURLConnection con = (HttpsURLConnection) url_value.openConnection();
            con.setSSLSocketFactory(sslContext.getSocketFactory());
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();
            InputStream is = con.getInputStream();

            int ch;
            StringBuilder sb = new StringBuilder();
            while( (ch = is.read()) != -1 ) sb.append((char)ch);
            is.close();
            String temp = sb.toString();

            // isNotificationChanged returns true when the ids match, so the image is fetched only
            // for a new id.
            if (!isNotificationChanged(temp)) {
                URL_apps = this.notificationBaseUrl+config.imageFileName;
                url_value = new URL(URL_apps);
                con = (HttpsURLConnection) url_value.openConnection();
                con.setSSLSocketFactory(sslContext.getSocketFactory());
                // These timeouts are 30 seconds, longer than the 10 seconds used for app files.
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                con.connect();
                byte[] imageBytes = readStream(con.getInputStream());
                Log.d(logTag, "iStream byte: "+imageBytes.length);
                Bitmap notifyIcon = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                saveImage(notifyIcon);
                config.showNotification(DownloadAppsInfo.this, notifyIcon, temp);
            }

        }catch(SocketTimeoutException e){
            Log.d(logTag, "SocketTimeoutException image downloading: "+URL_apps);
        } catch (MalformedURLException e) {
            downloadingImages = false;
            Log.e(logTag, "MalformedURLException downloadImage:"+e);
            e.printStackTrace();
        } catch (IOException e) {
            downloadingImages = false;
            Log.e(logTag, "IOException downloadImage:"+e);
            e.printStackTrace();
        }catch (java.lang.OutOfMemoryError e){
            downloadingImages = false;
            Log.e(logTag, "OutOfMemoryError downloadImage:"+e);
            e.printStackTrace();
        }catch (Exception e){
            downloadingImages = false;
            Log.e(logTag, "Exception downloadImage:"+e);
            sslContext = null;
            e.printStackTrace();
        }catch (Throwable t){
            Log.d(logTag, "Throwable downloadImage:"+t);
            t.printStackTrace();
        }
    }

    /**
     * Compares the id of the given notification text with the one of the stored notification text file,
     * then stores the given text in that file.
     * @param notificationContent
     * @return true, if both ids are the same
     */
    private boolean isNotificationChanged(String notificationContent) {
        boolean isNotificationExist = false;

        try {
            // Used when no file is stored, so its id "0" matches only a new text whose id is also
            // "0".
            String oldContent = "0|0|0|0";
            File txtFile = new File(Environment.getExternalStorageDirectory() + config.storagePath, config.textFileName);
            if (txtFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(txtFile));
                String line;
                StringBuilder text = new StringBuilder("");
                // Lines are joined without separators.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
                Log.d(logTag, text.toString());
                oldContent = text.toString();
            }
            // The new text is written before the comparison, so the next call compares against it
            // even when this one shows nothing.
            txtFile.getParentFile().mkdirs();
            txtFile.createNewFile();
            //write the updated text to the txt file
            FileWriter expWriter = new FileWriter(txtFile);
            BufferedWriter out = new BufferedWriter(expWriter);
            out.write(notificationContent);
            out.close();

            // The id is the text before the first "|"; if either text has none, substring throws,
            // the catch logs it and false is returned.
            String newNotificationId = notificationContent.substring(0, notificationContent.indexOf("|")).trim();
            String oldNotificationId = oldContent.substring(0, oldContent.indexOf("|")).trim();
            isNotificationExist = newNotificationId.equals(oldNotificationId);
        } catch(Exception e){
            e.printStackTrace();
        }
        return isNotificationExist;
    }

    /**
     * Writes the bitmap as PNG to the configured external storage path, creating folders first;
     * errors are only logged.
     */
    public void saveImage(Bitmap bm) {
        FileOutputStream out = null;
        try
        {
            File file = new File(Environment.getExternalStorageDirectory() + config.storagePath, config.imageFileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out); // PNG is lossless, 100 means best quality
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (!worker.isAlive())
                worker.start();
        }catch (Exception e){e.printStackTrace();}
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "DownloadAppInfo onDestroy called");
        // Clearing worker is the stop signal read by the worker loop; the thread itself is not
        // interrupted.
        worker = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent){
        // Binding is not supported; the service is only started.
        return null;
    }
}
