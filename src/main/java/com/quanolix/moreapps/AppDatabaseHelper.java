/*
 * Keeps a category list and an app list in a local SQLite database and loads both back into the
 * shared MoreAppsManager lists. Only getInstance sets the static store, app and database-name
 * fields, so the helper should be created through it before loadFromDatabase runs. Writers insert
 * categories and apps and then set each category's app count. loadFromDatabase reads both tables
 * back, splits each app row's text into a name and a package, and leaves out the row that names
 * the running app's own package.
 */
package com.quanolix.moreapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * SQLite helper for two tables: categories (quanolixCate) and apps (quanolixApp).
 * loadFromDatabase copies their rows into the MoreAppsManager lists.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Default database name, used when the application reports an empty name; getInstance may
     * replace it before the first helper is built.
     */
    private static String databaseName = "databasedailypedia";
    /**
     * Target of loadFromDatabase; set only in getInstance, so it stays null if the constructor is
     * called directly.
     */
    private static MoreAppsManager store;
    private static MyApplication app;
    private final String logTag = this.getClass().getName();
    /**
     * Static and overwritten by every constructor call; loadFromDatabase uses its package name to
     * find the running app's own row.
     */
    private static Context appContext;

    /**
     * Number of app-table rows in the last load, counting the own-app row, so it can be one more
     * than the size of the store lists; stays 0 until a load reads that table.
     */
    public int appCount = 0;

    private static AppDatabaseHelper instance = null;

    public AppDatabaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, databaseName, null, 1);
        appContext = context;

    }

    /**
     * Only the first call builds the helper; later calls return it and ignore their context.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            store = MoreAppsManager.getInstance();
            app = MyApplication.getInstance();
            // An empty name from the application keeps the default; otherwise "apps" is appended,
            // so "daily" becomes "dailyapps". The name is set before the helper that opens it.
            databaseName = (app.getDataBaseName().length() == 0) ? databaseName : app.getDataBaseName() + "apps";
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // loadFromDatabase reads cate_info and cate_no_ofapp by position (1 and 2), so this column
        // order must be kept.
        String createCategoryTable = "CREATE TABLE " + "quanolixCate" + "(id INTEGER PRIMARY KEY,cate_info text,cate_no_ofapp INTEGER);";
        // loadFromDatabase reads cate_index, app_info and image_data as columns 1, 2 and 3, so
        // this column order must be kept.
        String createAppTable = "CREATE TABLE " + "quanolixApp" + "(id INTEGER PRIMARY KEY,cate_index INTEGER,app_info text,image_data BLOB);";

        database.execSQL(createCategoryTable);
        database.execSQL(createAppTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Any version change drops both tables and all their rows before recreating them.
        database.execSQL("DROP TABLE IF EXISTS " + "quanolixApp");
        database.execSQL("DROP TABLE IF EXISTS " + "quanolixCate");
        onCreate(database);
    }


    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect on the stored bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    private Bitmap decodeBitmap(byte[] bytes) {
        // decodeByteArray returns null for bytes that are not an image, so a null icon can reach
        // the store list.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * SQLite assigns the id as the INTEGER PRIMARY KEY; failures are printed and the category is
     * skipped.
     */
    public void insertCategory(String category) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("cate_info", category);
            // Starts at zero; updateAppCount sets the real number once the apps are known.
            values.put("cate_no_ofapp", 0);
            db.insert("quanolixCate", null, values);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertApp(String category_index, String app_info, Bitmap bitmap) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Passed as text, but the INTEGER column's affinity stores numeric text such as "2" as
            // the integer 2, which loadFromDatabase reads with getInt.
            values.put("cate_index", category_index);
            values.put("app_info", app_info);
            // A null bitmap throws here, and the catch below skips the whole row.
            byte[] imageByte = bitmapToBytes(bitmap);
            values.put("image_data", imageByte);
            db.insert("quanolixApp", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAppCount(int appCount, int categoryId) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("cate_no_ofapp", appCount);
            // Matches by row id, so categoryId 3 updates the row with id=3; an id with no row
            // changes nothing and reports no error.
            db.update("quanolixCate", values, "id=" + categoryId, null);
            db.close();
        } catch (Exception e) {
            Log.e(logTag, "Exception updateDataBase:noOfApp, cate " + appCount + "," + categoryId);
            e.printStackTrace();
        }
    }

    /**
     * Replaces a table's store lists only when sqlite_master shows that the table exists; a
     * missing table keeps the previous lists instead of throwing.
     */
    public void loadFromDatabase() {

        SQLiteDatabase db = null;
        Cursor checkCursor = null;

        try {
            Log.i(logTag, "Start Reading the Daily Apps Info");
            String category;
            db = this.getReadableDatabase();
            checkCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='quanolixCate'", null);
            // A count of 1 means the category table exists.
            if (checkCursor.getCount() == 1) {

                checkCursor.close();
                checkCursor = db.rawQuery("SELECT * FROM quanolixCate", null);
                store.categories = new ArrayList<>();
                store.categoryCounts = new ArrayList<>();


                if (checkCursor.moveToFirst()) {
                    do {

                        // Categories and their counts are added together, so both lists stay
                        // index-aligned.
                        category = checkCursor.getString(1);
                        store.categories.add(category);
                        store.categoryCounts.add(checkCursor.getInt(2));

                    } while (checkCursor.moveToNext());
                }
                checkCursor.close();
                db.close();

            } else {
                Log.i(logTag, "Start Reading the Daily Apps Info cursor Count: " + checkCursor.getCount());
            }


            // Reopens the database, because the category branch closed it.
            db = this.getReadableDatabase();
            checkCursor.close();
            checkCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='quanolixApp'", null);
            if (checkCursor.getCount() == 1) {

                checkCursor.close();
                checkCursor = db.rawQuery("SELECT * FROM quanolixApp", null);
                appCount = checkCursor.getCount();
                store.appNames = new ArrayList<>();
                store.appPackages = new ArrayList<>();
                store.appIcons = new ArrayList<>();
                store.appCategories = new ArrayList<>();

                if (checkCursor.moveToFirst()) {
                    do {

                        String appInfo = checkCursor.getString(2);

                        // Any row whose app_info contains this app's package name anywhere is kept
                        // out of the lists.
                        if (appInfo.indexOf(appContext.getPackageName()) == -1) {

                            store.appCategories.add(checkCursor.getInt(1));
                            // Text before the first "|" is the name and text after it is the
                            // package, both trimmed, so "Notes | com.example.notes" gives "Notes"
                            // and "com.example.notes". Without a "|", substring(0, -1) throws and
                            // the catch below ends the load.
                            store.appNames.add(appInfo.substring(0, appInfo.indexOf("|")).trim());
                            store.appPackages.add(appInfo.substring(appInfo.indexOf("|") + 1).trim());
                            store.appIcons.add(decodeBitmap(checkCursor.getBlob(3)));
                        } else {
                            // Stores one less than the row's cate_index, so 2 gives 1; if several
                            // rows match, the last one wins.
                            store.ownIndex = checkCursor.getInt(1) - 1;
                        }

                    } while (checkCursor.moveToNext());
                }

                checkCursor.close();
                db.close();
            }
        } catch (Exception e) {
            // Closes whatever is still open; lists filled before the failure stay in the store.
            if (db != null)
                db.close();
            if (checkCursor != null)
                checkCursor.close();
            e.printStackTrace();
        }
    }

}
