/*
 * Loads a list of text items, and a category for each item when app.hasCategory() is true, from a
 * SQLite database shipped as an asset into static lists on the application object. The first
 * getInstance call stores the application in a static field, then builds the single helper: the
 * constructor deletes the database when the app version has changed and copies the asset into
 * place when no file exists. openDatabase opens the file directly, reads every row through
 * readItems, and falls back to queryItems on the helper's own connection when the direct read
 * fails or quoteCount is still zero. Because several methods call app.hasCategory(), getInstance
 * must have set app first.
 */
package com.quanolix.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ItemDatabase extends SQLiteOpenHelper {
    /**
     * Table name used by the create statement and by both queries.
     */
    private static final String DATABASE_TABLE_NAME = "Pediadaily";
    /**
     * Replaced by app.getDataBaseName() before the instance is built; it also names the
     * SharedPreferences file that holds the stored version.
     */
    private static String dbName = "quanolix.db";
    private static MyApplication app;
    
    private final String tag = getClass().getName();
	/**
	 * Handle opened directly by openDatabase, separate from the one the helper manages; null
	 * whenever it is closed.
	 */
	private SQLiteDatabase database = null;
	private Context context;
    /**
     * The asset name is fixed, so the same bundled file is copied whatever name dbName is given.
     */
    private static String assetName = "quanolix.db";
    private String dbPath;
	private static ItemDatabase instance = null;

    // Loads item texts (and categories, if enabled) from the cursor into the application.
    private void readItems(Cursor cursor) {
		try {
			// An empty cursor leaves the lists and quoteCount as they were.
			if (cursor.moveToFirst()) {
				// New lists replace earlier results, so a repeated read does not append
				// duplicates.
				MyApplication.quotes = new ArrayList<String>();
                app.stories = new ArrayList<String>();
                MyApplication.quoteCount = cursor.getCount();
				do {
					MyApplication.quotes.add(cursor.getString(cursor.getColumnIndex("Item_txt")).trim());
                    // When categories are on, index i of stories belongs to index i of quotes.
                    if(app.hasCategory())app.stories.add(cursor.getString(cursor.getColumnIndex("Item_Cat")).trim());
                } while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			// A failed read, including a null cursor from selectAllItems, is retried through the
			// helper's connection.
			queryItems();
			e.printStackTrace();
		}
        // The directly opened handle is released after every read, so the next openDatabase() call
        // reopens it.
        if (database != null) {
			database.close();
			database = null;
		}
	}

    private String createTableSql(String tableName) {
         // The word DATABASE_TABLE_NAME is a placeholder replaced at the end; with "Pediadaily"
         // the statement creates a table named Pediadaily.
         String sql = "create table DATABASE_TABLE_NAME(Item_txt text not null, Item_ID integer primary key autoincrement);";
        if(app.hasCategory())
            sql = "create table DATABASE_TABLE_NAME(Item_ID integer primary key autoincrement, Item_txt text not null,Item_Cat text not null);";
        return sql.replace("DATABASE_TABLE_NAME",tableName);
    }

    /**
     * If the constructor throws IOException, null is returned and the next call tries to build the
     * instance again.
     */
    static public ItemDatabase getInstance(Context context) {
		if (instance == null)
			try {
                app = MyApplication.getInstance();
                dbName = app.getDataBaseName();
                instance = new ItemDatabase(context);
			} catch (IOException e) {
                e.printStackTrace();
			}
		return instance;
	}
	private ItemDatabase(Context context) throws IOException {
		// Schema version is fixed at 1, so the helper calls onCreate only for a file that has no
		// version set.
		super(context, dbName, null, 1);
		this.context = context;
        boolean dbExist = false;
        dbPath = context.getDatabasePath(dbName).getPath();
        Log.d(tag,"DB_PATH: "+dbPath);

        try{
            // The version check runs before the existence check, so a version change deletes the
            // file, the check then finds it missing, and the asset is copied again.
            checkAppVersion();
            dbExist = databaseExists();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // dbExist stays false if either check throws, so the copy still runs.
        if (!dbExist){
            Log.d(tag,"Database doesn't exist");
            try {
                // Opening through the helper creates the databases directory (and runs onCreate),
                // so the copy has a place to write. The helper's handle is closed before the copy
                // overwrites the file, so its next open reads the copied file.
                getWritableDatabase().close();
               copyDatabase();
            } catch (SQLiteException e) {
                queryItems();
            }
        }
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The table is created empty; the copied asset then overwrites this file.
            db.execSQL(createTableSql(DATABASE_TABLE_NAME));
        }catch (Exception e) {
            Log.e(tag, "Exception onCreate:" + e);
        }
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    private void queryItems(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] categoryColumns = new String[] { "Item_Cat", "Item_ID", "Item_txt" };
            String[] itemColumns = new String[] {"Item_ID", "Item_txt" };
            Cursor cursor = db.query(DATABASE_TABLE_NAME,
                    !app.hasCategory()?itemColumns:categoryColumns,
                    null, null,
                    null, null, null);
            Log.d(tag, "read Assets: " + cursor.getCount());
            // Set here from the count, because readItems updates it only when the cursor has rows.
            MyApplication.quoteCount = cursor.getCount();
            readItems(cursor);
        } catch (Exception e) {
            Log.d(tag, "read Assets Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    // Deletes the database when the app version differs from the stored one.
    private boolean checkAppVersion(){
        boolean sameVersion = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(dbName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try{
            PackageInfo pInfo  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName must parse as a float. For example, "1.2" against a stored 1.1 deletes
            // the database, and so does "1.10" (1.1) against 1.9. A non-numeric name throws, is
            // logged, and nothing is deleted.
            float versionName = Float.parseFloat(pInfo.versionName);
            // With nothing stored the default is 0.0, so on first run any non-zero version counts
            // as a change. The new version is saved before the database is deleted.
            if(versionName != sharedPreferences.getFloat("manifest_version",0.0f) && editor!=null){
                editor.putFloat("manifest_version",versionName);
                editor.apply();
                context.deleteDatabase(dbName);
            }else{
                sameVersion = true;
            }
        }catch (Exception e) {
            Log.e(tag,"exception checkAppVersion: "+e);
            e.printStackTrace();
        }
        // True only when the versions match; the constructor ignores the result.
        return sameVersion;
    }
    /**
     * Checks only that the file exists, not what it contains.
     */
    private boolean databaseExists() {
        boolean databaseExist=false;
        try {
            File databaseFile = new File(dbPath);
            databaseExist = databaseFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return databaseExist;
    }
    // Copies the bundled database from the assets to the database path.
    private void copyDatabase() {
        try{
            File file = new File(dbPath);
            if(!file.exists()){
                file.createNewFile();
            }
            // Both streams are closed on every path, a failed read or write too.
            try(InputStream myInput = context.getAssets().open(assetName);
                OutputStream myOutput = new FileOutputStream(dbPath)){
                byte[] buffer = new byte[1024];
                int length;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // asset.
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            }
        }catch(Exception e){
            Log.e(tag,"Exception Copydatabase"+ e);
            // If the copy fails, items are read through the helper instead.
            queryItems();
        }
    }


    private Cursor selectAllItems() {
        Cursor cursor = null;
        try {
            // Needs database to be open, so it is only called after openDatabase has set it.
            cursor = database.rawQuery("SELECT * FROM "+ DATABASE_TABLE_NAME, null);
        } catch (Exception e) {
            Log.d(tag, "exception selectItemDetails:" + e);
        }
        return cursor;
    }

    public void openDatabase() {
        try {
            // readItems closes and clears the handle after each read, so every call normally opens
            // it again here.
            if (database == null) {
                database = SQLiteDatabase.openDatabase(dbPath,
                        null, SQLiteDatabase.OPEN_READWRITE);
            }
            readItems(selectAllItems());
            if (MyApplication.quoteCount == 0)
                queryItems();
        } catch (SQLiteException e) {
            if (database != null) {
                database.close();
                database = null;
            }
            Log.e(tag, "Exception opendatabase:" + e);
            e.printStackTrace();
            // The retry uses the helper's readable handle stored in database, so readItems closes
            // it afterwards like a direct one.
            database = this.getReadableDatabase();
            readItems(selectAllItems());
        } catch (Exception e) {
            queryItems();
            e.printStackTrace();
        }
    }

    @Override
	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		super.close();
	}


}
