/*
 * CommentsDataSource stores the shopping list in a single SQLite table and wraps it in a small
 * access class. open must run before any query method, because database is null until then; close
 * closes the helper. Rows are matched by recipe title and ingredient text for update and delete.
 * getAllComments folds the rows into one Comment per title, in insertion order. createComment does
 * not check for duplicates, so callers use checkDuplicate first to avoid adding the same
 * ingredient twice.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The shopping list: one row per ingredient, with the recipe title (cat), the recipe's short
 * code (url) and its check, "0" or "1".
 */
public class CommentsDataSource {

    private static final String DATABASE_NAME = "shoppinglist.db";
    /**
     * onUpgrade is empty, so raising this number changes no existing table.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_COMMENTS = "comments";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CAT = "cat";
    public static final String COLUMN_URL = "url";
    /**
     * The check values are stored as text, "0" or "1".
     */
    public static final String COLUMN_CHECK = "check_status";

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public CommentsDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        // On the first open, getWritableDatabase creates the file, and onCreate creates the table.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /** adds an unchecked ingredient to the recipe's entry */
    public void createComment(String comment, String cat, String url) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMMENT, comment);
        values.put(COLUMN_CAT, cat);
        values.put(COLUMN_URL, url);
        // Every new ingredient starts unchecked.
        values.put(COLUMN_CHECK, "0");
        database.insert(TABLE_COMMENTS, null, values);
    }

    public void UpdateComment(String cat, String comment, String check) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHECK, check);
        // Every row whose title and ingredient both match gets the new check value.
        database.update(TABLE_COMMENTS, values, COLUMN_CAT + " = ? AND " + COLUMN_COMMENT + " = ?", new String[]{cat, comment});
    }

    public void deleteComment(String cat, String comment) {
        database.delete(TABLE_COMMENTS, COLUMN_CAT + " = ? AND " + COLUMN_COMMENT + " = ?", new String[]{cat, comment});
    }

    public void deleteAllComments(String cat) {
        // Removes the whole recipe, meaning every ingredient row with this title.
        database.delete(TABLE_COMMENTS, COLUMN_CAT + " = ?", new String[]{cat});
    }

    public void deleteAllShoppingList() {
        database.delete(TABLE_COMMENTS, null, null);
    }

    public boolean checkRecipeInShoppingList(String cat) {
        // Only _id is fetched, because just the row count is needed.
        Cursor cursor = database.query(TABLE_COMMENTS, new String[]{COLUMN_ID}, COLUMN_CAT + " = ?", new String[]{cat}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public boolean checkDuplicate(String comment, String cat) {
        Cursor cursor = database.query(TABLE_COMMENTS, new String[]{COLUMN_ID}, COLUMN_CAT + " = ? AND " + COLUMN_COMMENT + " = ?", new String[]{cat, comment}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * One Comment per recipe title, in the order the recipes were added, with its ingredients and
     * their checks each joined by commas in the order the ingredients were added.
     */
    public List<Comment> getAllComments() {
        LinkedHashMap<String, Comment> byCat = new LinkedHashMap<>();
        // Ordering by _id keeps insertion order; the column indices below follow this array: 0
        // comment, 1 cat, 2 url, 3 check.
        Cursor cursor = database.query(TABLE_COMMENTS, new String[]{COLUMN_COMMENT, COLUMN_CAT, COLUMN_URL, COLUMN_CHECK},
                null, null, null, null, COLUMN_ID);
        while (cursor.moveToNext()) {
            // The first row seen for a title creates its Comment, so the url comes from that row.
            Comment comment = byCat.get(cursor.getString(1));
            if (comment == null) {
                comment = new Comment();
                comment.setCat(cursor.getString(1));
                comment.seturl(cursor.getString(2));
                comment.setComment(cursor.getString(0));
                comment.setCheck(cursor.getString(3));
                byCat.put(cursor.getString(1), comment);
            } else {
                // Example: the rows (salt, Soup, 0) and (pepper, Soup, 1) give "salt,pepper" with
                // checks "0,1".
                comment.setComment(comment.getComment() + "," + cursor.getString(0));
                comment.setCheck(comment.getCheck() + "," + cursor.getString(3));
            }
        }
        cursor.close();
        return new ArrayList<>(byCat.values());
    }

    private static class MySQLiteHelper extends SQLiteOpenHelper {

        MySQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT ids always increase, so sorting by _id matches the order rows were
            // added.
            db.execSQL("CREATE TABLE " + TABLE_COMMENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_COMMENT + " TEXT, " + COLUMN_CAT + " TEXT, " + COLUMN_URL + " TEXT, " + COLUMN_CHECK + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
