/*
 * Stores meal plans in one SQLite table that MealPlannerHelper creates on first open. It offers a
 * lookup by title, an insert, a date-ordered read into mealplanner_Comment objects, and a delete
 * by title plus recipe name. open() must run before any of these, because the database field stays
 * null until then; close() shuts the helper's connection. Only _id is unique, so the same title
 * can be stored many times unless callers check checkPlannerExist first.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The meal planner: one row per plan with its title, the recipe's name, short code and image,
 * the date "dd/MM/yy" and the time "HH:mm".
 */
public class mealplanner_SqlOperations {

    private static final String DATABASE_NAME = "mealplanner.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_MEALPLANNER = "mealplanner";

    private final MealPlannerHelper dbHelper;
    /**
     * Null until open() is called; every query method uses it directly.
     */
    private SQLiteDatabase database;

    public mealplanner_SqlOperations(Context context) {
        dbHelper = new MealPlannerHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public boolean checkPlannerExist(String title) {
        // Matches on planner_title alone and fetches only _id, since the row count is all that is
        // needed.
        Cursor cursor = database.query(TABLE_MEALPLANNER, new String[]{"_id"}, "planner_title = ?", new String[]{title}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void insert_mealplan(String title, String recipeName, String url, String date, String time, String imgurl) {
        ContentValues values = new ContentValues();
        values.put("planner_title", title);
        values.put("recipe_name", recipeName);
        values.put("url", url);
        values.put("date", date);
        values.put("time", time);
        values.put("imgurl", imgurl);
        database.insert(TABLE_MEALPLANNER, null, values);
    }

    /** every plan, earliest first; each shows its date as its label */
    public List<mealplanner_Comment> getAllMealPlans() {
        List<mealplanner_Comment> plans = new ArrayList<>();
        // dd/MM/yy sorts as yy, MM, dd, then the time
        Cursor cursor = database.query(TABLE_MEALPLANNER, new String[]{"planner_title", "recipe_name", "url", "date", "time", "imgurl"},
                null, null, null, null, "substr(date, 7, 2), substr(date, 4, 2), substr(date, 1, 2), time");
        // With dates "05/03/24" and "28/12/23", the sort keys are 24,03,05 and 23,12,28, so the
        // second row comes first; within one day, zero-padded "HH:mm" text sorts in clock order.
        while (cursor.moveToNext()) {
            mealplanner_Comment plan = new mealplanner_Comment();
            plan.setPlanner_title(cursor.getString(0));
            plan.setRecipe_name(cursor.getString(1));
            plan.seturl(cursor.getString(2));
            plan.setDate(cursor.getString(3));
            plan.setTime(cursor.getString(4));
            plan.setImgurl(cursor.getString(5));
            // The label gets the raw "dd/MM/yy" text, the same value as date.
            plan.setDate_display(cursor.getString(3));
            plans.add(plan);
        }
        cursor.close();
        return plans;
    }

    public void delete_planner_single(String title, String recipeName) {
        // Removes every row with both this title and this recipe name, so duplicates of a plan all
        // go at once.
        database.delete(TABLE_MEALPLANNER, "planner_title = ? AND recipe_name = ?", new String[]{title, recipeName});
    }

    private static class MealPlannerHelper extends SQLiteOpenHelper {

        MealPlannerHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; every column other than _id is
            // TEXT with no constraints.
            db.execSQL("CREATE TABLE " + TABLE_MEALPLANNER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, planner_title TEXT, "
                    + "recipe_name TEXT, url TEXT, date TEXT, time TEXT, imgurl TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
