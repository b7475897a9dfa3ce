/*
 * Keeps three lists in logs.db: categories saved for offline reading, a follow flag per category,
 * and received push messages. Every access goes through db(), which reuses the held handle or
 * opens a writable one when it is null or closed. Rows come back as Category objects, and the
 * meaning of name and dbname depends on the table they came from. Following rows are keyed by
 * category, so a follow toggle rewrites one row instead of adding another.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Category;

import java.util.ArrayList;

/**
 * The logs database: categories saved for offline use, followed categories and received push
 * messages.
 * Members that find the database closed open it themselves, since several callers never open it.
 */
public class DB_Sqlite_Operations_LOGS {

    private static final String DATABASE_NAME = "logs.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * offline_cats has no unique column, so the same dbname can appear in several rows, and
     * deleteCats removes all of them.
     */
    public static final String TABLE_OFFLINE_CATS = "offline_cats";
    public static final String TABLE_FOLLOWING = "following";
    public static final String TABLE_PUSH_MESSAGES = "push_messages";

    private final DBHelper dbHelper;
    private SQLiteDatabase database;

    public DB_Sqlite_Operations_LOGS(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void openReadable() {
        database = dbHelper.getReadableDatabase();
    }

    public void openWritable() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * A handle from openReadable is reused while open; after close() the next call opens a
     * writable one.
     */
    private SQLiteDatabase db() {
        if (database == null || !database.isOpen())
            database = dbHelper.getWritableDatabase();
        return database;
    }

    /* offline categories */

    public ArrayList<Category> selectALLOfflineCats() {
        ArrayList<Category> categories = new ArrayList<>();
        // Ordered by _id, so categories come back in the order they were saved; getString indexes
        // follow the projection order.
        Cursor cursor = db().query(TABLE_OFFLINE_CATS, new String[]{"name", "dbname", "recipelist_extended", "topChips"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.setName(cursor.getString(0));
            category.setDbname(cursor.getString(1));
            category.setRecipelist_extended(cursor.getString(2));
            category.setTopChips(cursor.getString(3));
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    public void deleteCats(String dbname) {
        // Deletes every row with this dbname; when none match, nothing changes.
        db().delete(TABLE_OFFLINE_CATS, "dbname = ?", new String[]{dbname});
    }

    /* followed categories */

    public void insertFollowing(String category, String name, boolean follow) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("name", name);
        values.put("follow", follow ? 1 : 0);
        // category is the primary key, so REPLACE swaps the row. Following "soups" and then
        // unfollowing it leaves one row with follow 0, which isFollowing and readAllFollowing both
        // skip.
        db().insertWithOnConflict(TABLE_FOLLOWING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isFollowing(String dbname) {
        // The argument is compared with the category column, the same value readAllFollowing puts
        // in dbname.
        Cursor cursor = db().query(TABLE_FOLLOWING, new String[]{"category"},
                "category = ? AND follow = 1", new String[]{dbname}, null, null, null);
        boolean following = cursor.getCount() > 0;
        cursor.close();
        return following;
    }

    /** the followed categories: the category as the dbname, with its name */
    public ArrayList<Category> readAllFollowing() {
        ArrayList<Category> categories = new ArrayList<>();
        // There is no ORDER BY, so the order is whatever SQLite returns.
        Cursor cursor = db().query(TABLE_FOLLOWING, new String[]{"category", "name"}, "follow = 1", null, null, null, null);
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.setDbname(cursor.getString(0));
            category.setName(cursor.getString(1));
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    /* push messages: the title as the name, the URL as the dbname */

    public ArrayList<Category> readAllPushMessages() {
        ArrayList<Category> messages = new ArrayList<>();
        // _id DESC lists the most recently stored message first.
        Cursor cursor = db().query(TABLE_PUSH_MESSAGES, new String[]{"name", "url"}, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.setName(cursor.getString(0));
            category.setDbname(cursor.getString(1));
            messages.add(category);
        }
        cursor.close();
        return messages;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when logs.db has no schema yet.
            db.execSQL("CREATE TABLE " + TABLE_OFFLINE_CATS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, dbname TEXT, "
                    + "recipelist_extended TEXT, topChips TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_FOLLOWING + " (category TEXT PRIMARY KEY, name TEXT, follow INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_PUSH_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
        }

        /**
         * Empty, so a raised DATABASE_VERSION changes no table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
