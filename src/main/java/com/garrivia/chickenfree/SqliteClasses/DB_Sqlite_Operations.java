/*
 * Stores recipe data in recipes.db through a private SQLiteOpenHelper that creates five tables on
 * first open and leaves them as they are on upgrade. Every read and write goes through db(), so
 * callers can skip the open methods. Favourites are keyed by short_code, collection membership by
 * collection name plus original code, and repeated inserts on those keys either replace the row or
 * are ignored, depending on the member. Reads fill Recipe or Collection objects column by column,
 * in the order of each query's projection.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.R;

import java.util.ArrayList;

/**
 * The recipes database: favourite recipes, the collections and the recipes in them, and the
 * URLs of pages kept for offline use.
 * Members that find the database closed open it themselves, since several callers never open it.
 */
public class DB_Sqlite_Operations {

    /**
     * The helper compares DATABASE_VERSION with the version stored in the file; raising it calls
     * onUpgrade, which is empty, so existing tables keep the shape onCreate gave them.
     */
    private static final String DATABASE_NAME = "recipes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * These names are concatenated into the CREATE statements and queries below; an installed
     * database keeps the tables onCreate made, because onCreate runs only once per file.
     */
    public static final String TABLE_FAVOURITES = "favourites";
    public static final String TABLE_COLLECTIONS = "collections";
    public static final String TABLE_COLLECTION_RECIPES = "collection_recipes";
    public static final String TABLE_SYNCED_COLLECTIONS = "synced_collections";
    public static final String TABLE_CACHE_URLS = "cache_urls";

    private final DBHelper dbHelper;
    /**
     * Null until an open method or db() runs; after close() it can still refer to a handle that is
     * now closed.
     */
    private SQLiteDatabase database;

    public DB_Sqlite_Operations(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void openReadable() {
        database = dbHelper.getReadableDatabase();
    }

    public void openWritable() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's cached database but leaves the database field pointing at it, which is
     * why db() checks isOpen and not only null.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * A handle from openReadable is kept while it stays open; once it is closed or missing, the
     * next call gets a writable handle, even for queries.
     */
    private SQLiteDatabase db() {
        if (database == null || !database.isOpen())
            database = dbHelper.getWritableDatabase();
        return database;
    }

    /* favourites */

    public boolean isFavourited(Recipe recipe) {
        // Only rows with favourite = 1 match, so a recipe stored with status 0 counts as not
        // favourited although its row exists.
        Cursor cursor = db().query(TABLE_FAVOURITES, new String[]{"short_code"},
                "short_code = ? AND favourite = 1", new String[]{recipe.getShortCode()}, null, null, null);
        boolean favourited = cursor.getCount() > 0;
        cursor.close();
        return favourited;
    }

    /** stores the recipe with its favourite status (1 or 0) and whether the server has it (synced 1) */
    public void insertFavourite(Recipe recipe, int status, int synced) {
        ContentValues values = new ContentValues();
        values.put("short_code", recipe.getShortCode());
        values.put("short_code_original", recipe.getShort_code_original());
        values.put("recipe_name", recipe.getRecipeName());
        values.put("img_url", recipe.getImgUrl());
        values.put("ingredients", recipe.getIngredients());
        values.put("servings", recipe.getServings());
        values.put("favourite", status);
        values.put("synced", synced);
        // REPLACE on the short_code primary key deletes the old row and inserts this one, so all
        // columns, ingredients and servings included, take the recipe's current values, and the
        // row gets a new rowid, which moves it to the front of readAllFavourites' rowid DESC
        // order.
        db().insertWithOnConflict(TABLE_FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** the favourited recipes, latest first: short code, original code, name, image */
    public ArrayList<Recipe> readAllFavourites() {
        ArrayList<Recipe> recipes = new ArrayList<>();
        Cursor cursor = db().query(TABLE_FAVOURITES, new String[]{"short_code", "short_code_original", "recipe_name", "img_url"},
                "favourite = 1", null, null, null, "rowid DESC");
        // Columns are read by position, so the getString indexes must follow the projection array
        // order.
        while (cursor.moveToNext()) {
            Recipe recipe = new Recipe();
            recipe.setShortCode(cursor.getString(0));
            recipe.setShort_code_original(cursor.getString(1));
            recipe.setRecipeName(cursor.getString(2));
            recipe.setImgUrl(cursor.getString(3));
            recipes.add(recipe);
        }
        cursor.close();
        return recipes;
    }

    public void updateIngredientsServings(String ingredients, String servings, String shortCode) {
        ContentValues values = new ContentValues();
        values.put("ingredients", ingredients);
        values.put("servings", servings);
        // Changes the row whatever its favourite flag is; a code with no row changes nothing,
        // because update never inserts.
        db().update(TABLE_FAVOURITES, values, "short_code = ?", new String[]{shortCode});
    }

    /* collections */

    public void insertSyncedCollections(String name, String code) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("short_code_original", code);
        // The UNIQUE (name, short_code_original) pair makes a repeat of the same pair replace its
        // row instead of adding a second one.
        db().insertWithOnConflict(TABLE_SYNCED_COLLECTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<String> getAllCollectionNames() {
        ArrayList<String> names = new ArrayList<>();
        // Ordering by the autoincrement _id returns collections in the order they were created.
        Cursor cursor = db().query(TABLE_COLLECTIONS, new String[]{"name"}, null, null, null, null, "_id");
        while (cursor.moveToNext())
            names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    /** makes a new collection with the recipe in it; the recipe's image is the collection's */
    public void insertCollection(Collection collection, String imgUrl, String code, String recipeName, String time) {
        ContentValues values = new ContentValues();
        values.put("name", collection.getName());
        values.put("img_url", imgUrl);
        // IGNORE on the UNIQUE name means an existing collection keeps its first image and _id,
        // but the recipe is still added to it on the next line.
        db().insertWithOnConflict(TABLE_COLLECTIONS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        insertRecipeToCollection(collection.getName(), code, imgUrl, recipeName, time);
    }

    /** the names of the collections that hold the recipe */
    public ArrayList<String> getCollectionsofRecipe(String code) {
        ArrayList<String> names = new ArrayList<>();
        // The UNIQUE pair in collection_recipes keeps each collection name at most once per
        // recipe, so the list has no duplicates.
        Cursor cursor = db().query(TABLE_COLLECTION_RECIPES, new String[]{"collection_name"},
                "short_code_original = ?", new String[]{code}, null, null, "_id");
        while (cursor.moveToNext())
            names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    /** every collection; with recipeFirst, those that hold the recipe come first */
    public ArrayList<Collection> readAllCollections(boolean recipeFirst, String code) {
        ArrayList<Collection> collections = new ArrayList<>();
        // EXISTS gives 1 or 0 per collection, and holds DESC then _id puts holders first, each
        // group in creation order. For example, with A (_id 1), B (2) and C (3), and the recipe
        // only in C, recipeFirst gives C, A, B and otherwise A, B, C. The code is bound in both
        // cases because holds is always computed.
        Cursor cursor = db().rawQuery("SELECT name, img_url, EXISTS (SELECT 1 FROM " + TABLE_COLLECTION_RECIPES
                + " r WHERE r.collection_name = c.name AND r.short_code_original = ?) AS holds FROM "
                + TABLE_COLLECTIONS + " c ORDER BY " + (recipeFirst ? "holds DESC, " : "") + "_id", new String[]{code});
        while (cursor.moveToNext()) {
            Collection collection = new Collection();
            collection.setName(cursor.getString(0));
            collection.setImgUrl(cursor.getString(1));
            // Every collection gets the same mipmap icon alongside its stored image URL.
            collection.setImgResource(R.mipmap.icon);
            collections.add(collection);
        }
        cursor.close();
        return collections;
    }

    /** the recipes of a collection in the order they were added: original code, name, image */
    public ArrayList<Recipe> readRecipesOfCollection(String name) {
        ArrayList<Recipe> recipes = new ArrayList<>();
        Cursor cursor = db().query(TABLE_COLLECTION_RECIPES, new String[]{"short_code_original", "recipe_name", "img_url"},
                "collection_name = ?", new String[]{name}, null, null, "_id");
        while (cursor.moveToNext()) {
            Recipe recipe = new Recipe();
            recipe.setShort_code_original(cursor.getString(0));
            recipe.setRecipeName(cursor.getString(1));
            recipe.setImgUrl(cursor.getString(2));
            recipes.add(recipe);
        }
        cursor.close();
        return recipes;
    }

    public void deleteRecipeFromAllCollections(String code) {
        // Removes only the membership rows; the collection rows stay, including any left empty,
        // and keep the image they were created with.
        db().delete(TABLE_COLLECTION_RECIPES, "short_code_original = ?", new String[]{code});
    }

    public void deleteRecipeFromCollection(String name, String code) {
        db().delete(TABLE_COLLECTION_RECIPES, "collection_name = ? AND short_code_original = ?", new String[]{name, code});
    }

    public void insertRecipeToCollection(String name, String code, String imgUrl, String recipeName, String time) {
        ContentValues values = new ContentValues();
        values.put("collection_name", name);
        values.put("short_code_original", code);
        values.put("img_url", imgUrl);
        values.put("recipe_name", recipeName);
        values.put("added_time", time);
        // REPLACE on (collection_name, short_code_original) deletes an existing membership and
        // inserts a new row with a fresh _id and added_time, so re-adding a recipe moves it to the
        // end of readRecipesOfCollection. The collection itself is not checked to exist.
        db().insertWithOnConflict(TABLE_COLLECTION_RECIPES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /* pages kept for offline use */

    public void insertCacheUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // url is the primary key, so a repeat is ignored and each URL is stored once.
        db().insertWithOnConflict(TABLE_CACHE_URLS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * onCreate runs only when recipes.db has no schema yet, and creates all five tables in one
     * pass.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // favourites is keyed on short_code, while collection_recipes and synced_collections
            // identify a recipe by short_code_original.
            db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (short_code TEXT PRIMARY KEY, short_code_original TEXT, "
                    + "recipe_name TEXT, img_url TEXT, ingredients TEXT, servings TEXT, favourite INTEGER, synced INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_COLLECTIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, img_url TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_COLLECTION_RECIPES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection_name TEXT, "
                    + "short_code_original TEXT, img_url TEXT, recipe_name TEXT, added_time TEXT, UNIQUE (collection_name, short_code_original))");
            db.execSQL("CREATE TABLE " + TABLE_SYNCED_COLLECTIONS + " (name TEXT, short_code_original TEXT, UNIQUE (name, short_code_original))");
            db.execSQL("CREATE TABLE " + TABLE_CACHE_URLS + " (url TEXT PRIMARY KEY)");
        }

        /**
         * Empty, so a raised DATABASE_VERSION changes the stored version number and no table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
