package com.quanolix.tune;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.quanolix.R;
import com.quanolix.RecieveBroastCast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class: Notification Config
 * Purpose: The tune store (one instance). It keeps the tune list, stores each tune for a new start
 * as <external storage><tuneFolder>/<n>/<n>.png and <n>.txt (the mp3 is <n>.mp3 beside them),
 * keeps the weekday planner, the preview player and the server notification settings.
 */
public class NotificationConfig {
    private static NotificationConfig instance;

    /**
     * The tunes folder under external storage.
     */
    public final String tuneFolder = "/DailyQuotes/Tunes";
    /**
     * The server notification's folder under external storage, and its stored text and image.
     */
    public final String storagePath = "/DailyQuotes/Notifications";
    public final String textFileName = "notification.txt";
    public final String imageFileName = "notification.png";
    /**
     * Days after the first finished app download before the server notification is fetched.
     */
    public final int intervalDays = 3;

    /**
     * One entry per tune, in tune number order: the tune's text "<name>|<description>".
     */
    public ArrayList<String> tuneNames = new ArrayList<>();
    public ArrayList<String> texts = new ArrayList<>();
    /**
     * The tune number ("n") of each entry.
     */
    public ArrayList<String> values = new ArrayList<>();
    public ArrayList<Bitmap> images = new ArrayList<>();
    public ArrayList<Boolean> tuneDownloaded = new ArrayList<>();
    /**
     * The icon of each tune's play button: play, or unlock once a download has failed.
     */
    public ArrayList<Integer> tuneIcons = new ArrayList<>();
    public ArrayList<Integer> unlockIcons = new ArrayList<>();
    /**
     * The next tune number to load or download.
     */
    public int tuneIndex;

    /**
     * Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday) to the tune set for that day, -1 for none.
     * Filled by initialize.
     */
    public HashMap<Integer, Integer> dayTuneMap = new HashMap<>();

    /**
     * The tune being previewed, -1 for none, and its player.
     */
    public int currentTuneId = -1;
    public MediaPlayer previewPlayer;

    private Context context;
    private SharedPreferences prefs;

    public static synchronized NotificationConfig getInstance() {
        if (instance == null)
            instance = new NotificationConfig();
        return instance;
    }

    /**
     * Opens the planner store and reads the planner into dayTuneMap. Planner day 0 is Monday and
     * day 6 is Sunday.
     */
    public void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        prefs = context.getSharedPreferences("TuneStore", Context.MODE_PRIVATE);
        dayTuneMap = new HashMap<>();
        for (int day = 0; day < 7; day++)
            dayTuneMap.put((day + 1) % 7 + 1, loadPlannerDay("" + day));
    }

    public int loadPlannerDay(String day) {
        return prefs.getInt("planner_" + day, -1);
    }

    public void savePlannerDay(String day, int tune) {
        prefs.edit().putInt("planner_" + day, tune).apply();
    }

    /**
     * @return the tune number in text, or -1 (no such tune) when text is not a number, e.g. "null".
     */
    public int parseTuneId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    File tuneFile(String n, String extension) {
        return new File(Environment.getExternalStorageDirectory() + tuneFolder + "/" + n, n + extension);
    }

    /**
     * Appends the stored tune n to the lists.
     *
     * @return false when tune n is not stored
     */
    public boolean loadEntry(String n) {
        File imageFile = tuneFile(n, ".png");
        if (!imageFile.exists() || !tuneFile(n, ".txt").exists())
            return false;
        try {
            appendEntry(n, BitmapFactory.decodeFile(imageFile.getPath()), readText(n));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void appendEntry(String n, Bitmap image, String text) {
        texts.add(text);
        images.add(image);
        tuneDownloaded.add(tuneFile(n, ".mp3").exists());
        tuneNames.add(text);
        values.add(n);
    }

    private String readText(String n) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tuneFile(n, ".txt")), "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (text.length() > 0)
                text.append("\n");
            text.append(line);
        }
        reader.close();
        return text.toString().trim();
    }

    /**
     * @return true when tune n is stored (its text is saved); the image is not needed for that.
     */
    public boolean hasTune(String n, Bitmap image) {
        return tuneFile(n, ".txt").exists();
    }

    /**
     * Stores tune n for a new start and adds it to tuneNames and values. An empty text means the
     * tune is stored already: its stored text is added to all the lists instead.
     */
    public void addTune(Bitmap image, String n, String text) throws IOException {
        File imageFile = tuneFile(n, ".png");
        imageFile.getParentFile().mkdirs();
        if (!imageFile.exists()) {
            FileOutputStream out = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        if (text.length() == 0) {
            appendEntry(n, image, readText(n));
            return;
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(tuneFile(n, ".txt")), "UTF-8");
        writer.write(text);
        writer.close();
        tuneNames.add(text);
        values.add(n);
    }

    /**
     * Sets the mp3 of the tune as the default sound of the type (RingtoneManager.TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM). Needs the write-settings grant.
     */
    public void setDefaultSound(int tune, int type) {
        RingtoneManager.setActualDefaultRingtoneUri(context, type, Uri.fromFile(tuneFile("" + tune, ".mp3")));
    }

    /**
     * Resumes the preview of tuneId that was paused when the user left the screen.
     */
    public void restoreTune(int tuneId) {
        if (tuneId != -1 && previewPlayer != null && !previewPlayer.isPlaying())
            previewPlayer.start();
    }

    /**
     * Stops the preview player and lets it go.
     */
    public void release() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    /**
     * Shows the server notification. text is "<id>|<title>|<message>|<launchplaystore true|false>";
     * a tap sends "Clicked" with the extra "launchplaystore" to RecieveBroastCast.
     */
    public void showNotification(Context ctx, Bitmap icon, String text) {
        String[] parts = text.split("\\|");
        Intent intent = new Intent(ctx, RecieveBroastCast.class);
        intent.setAction("Clicked");
        intent.putExtra("launchplaystore", Boolean.parseBoolean(parts[3].trim()));
        // UPDATE_CURRENT so a later notification's extra replaces the one of an earlier intent.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(icon)
                .setTicker(parts[1].trim())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(parts[1].trim())
                .setContentText(parts[2].trim());
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1, so it doesn't replace the daily quote notification (id 0).
        notificationManager.notify(1, builder.build());
    }
}
