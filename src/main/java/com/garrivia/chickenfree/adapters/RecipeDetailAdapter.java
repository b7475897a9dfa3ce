/*
 * Drives the recipe detail screen as one RecyclerView adapter over a single Recipe: rowKeys names
 * each row, onCreateViewHolder picks a holder from the key, and onBindViewHolder maps the key to a
 * number and fills the row. Favourites, collections, shopping-list ticks and servings changes are
 * written to local stores first and then reported through BaseValues helpers or its HTTP clients.
 * Several buttons pair a pending flag with fadeOutAndClick, so one tap animates and the replayed
 * click runs the action. PDF output runs createRecipePdf, then savePdf, then printPdf or
 * offerOpenPdf, and two background loaders started by the constructor fill the info and comments
 * data and refresh their rows.
 */
package com.garrivia.chickenfree.adapters;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.shawnlin.numberpicker.NumberPicker;
import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This adapter backs the recipe detail list. Its constructor reads shopping-list state from the
 * database and starts the attributes and comment fetches.
 *
 * Each row of the detail screen is keyed by a string in rowKeys, and the key picks the
 * layout and holder. Because the view type equals the position, a holder is built for one position
 * and reused only at that position.
 *
 * It also carries the screen's actions: saving ingredients, opening the saved PDF, sharing, the
 * ingredient dialog, and nested adapters for related categories and recipes. One Recipe backs
 * every row, and the nested AsyncTasks refresh parts of it in place.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Matches a single quote literally. Every shopping-list key is built by removing all matches,
     * so "cook's salt" is stored and looked up as "cooks salt". The constructor, ingredient row
     * taps, add-all, remove-all, saveIngredientComments and ServingsTask all strip the same way,
     * which keeps the keys they write and the keys they look up in step.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    static {
        Pattern.compile("\\*\\*");
    }

    /**
     * Set to true when an ingredient in the ingredients dialog opens the converter page.
     */
    boolean expanded;
    boolean commentsLoaded;
    boolean relatedLoaded;
    boolean videoLoaded;
    boolean tipsLoaded;
    boolean notesLoaded;
    public boolean adShown;
    /**
     * Every stored collection, reloaded from the collections database each time the favourite
     * button rebuilds the collections sheet. Tile click handlers index into it with the position
     * captured when their tile was made, so it must not be reloaded between building the tiles and
     * tapping them.
     */
    ArrayList<Collection> collections;
    /**
     * Names of the collections that currently hold this recipe. Loaded when the sheet is built and
     * replaced by an empty list if the lookup returns null, then edited in place by tile taps and
     * by creating a new collection; syncCollection sends the whole list after each change.
     */
    ArrayList<String> collectionNames;
    boolean addedToCollection;
    /**
     * 0 means the confirm button of the new-collection view only toggles that view; 1 means it
     * first creates a collection from the typed name. The text watcher in showAddCollectionView
     * switches it, and each opening of that view resets it to 0.
     */
    int collectionAction;
    /**
     * True when the shopping list already has entries under this recipe's name. Read in the
     * constructor to seed ingredientChecked, and again after a servings change, where it decides
     * whether the stored entries are rebuilt from the rescaled ingredients.
     */
    Boolean recipeInShoppingList;
    boolean isFavourite;
    boolean directionsExpanded;
    boolean ingredientsExpanded;
    int scrollPosition;
    /**
     * Adapter position of the comments row, recorded when its holder is created and -1 until then.
     * CommentsLoadTask refreshes this position when its fetch ends.
     */
    int commentsPosition;
    private Integer selectedPosition;
    private UserComments userComments;
    /**
     * Many handlers cast this to MainActivity for its sheets, navigation, analytics and messages;
     * a failed cast is caught and only logged, so those actions then do nothing.
     */
    Context context;
    Boolean isForked;
    private final BaseValues baseValues;
    final View rootView;
    /**
     * Holds the same list object as MainActivity.relatedRecipeList, not a copy. Stays null when
     * the context is not a MainActivity, which hides the related title and leaves the related row
     * without an inner list.
     */
    ArrayList<Recipe> relatedRecipes;
    private ImageLoader imageLoader;
    View parentView;
    RecipeFragment recipeFragment;
    UnifiedNativeAd nativeAd;
    NavController navController;
    /**
     * Shopping-list store. It is opened and closed around each use: the constructor, single
     * ingredient taps, add-all, remove-all, saveIngredientComments and ServingsTask each open it
     * and close it again.
     */
    private final CommentsDataSource commentsDataSource;
    /**
     * Favourites database taken from BaseValues. Each use opens it readable or writable and closes
     * it after, including the response callback in updateFavourite.
     */
    DB_Sqlite_Operations database;
    /**
     * Image options without placeholders, used for the docked image so no recipe placeholder shows
     * there while it loads or fails.
     */
    DisplayImageOptions imageOptions;

    /**
     * These row keys must equal the entries in rowKeys exactly, case included. A key that
     * matches none of them makes onCreateViewHolder return null.
     */
    private static final String IMG = "mainImg";
    private static final String VIDEO = "mainVideo";
    private static final String IMG_UPLOAD = "imageUploads";
    private static final String INGREDIENTS_TITLE = "ingredientsTitle";
    private static final String INGREDIENT = "ingredients";
    private static final String DIRECTIONS = "directions";
    private static final String DIRECTION_TITLE = "directionsTitle";
    private static final String START_COOKING = "optionsStartCooking";
    private static final String MEAL_PLAN = "optionsMealPlan";
    private static final String ACTION_SHARE = "share";
    private static final String INFO = "info";
    private static final String CALORIE = "calorie";
    private static final String RELATED_TITLE = "RelatedTitle";
    private static final String RELATED = "related";
    private static final String EXPLORE = "explore";
    private static final String COMMENTS = "comments";
    private static final String DOCKED_AD = "nativead";
    private static final String NATIVE_AD = "nativeAdmobAd";
    private static final String DMCA = "dmca";
    /**
     * Adapter position of the info row, recorded when its holder is created and 0 before then.
     * AttributesLoadTask refreshes this position when its fetch ends.
     */
    int attributesPosition;
    /**
     * One key per adapter row. Its size is the item count, and its entry at a position chooses
     * both the holder that onCreateViewHolder builds and the bind code that onBindViewHolder runs,
     * so entries must be non-null and spelled as the constants above.
     */
    final ArrayList<String> rowKeys;
    /**
     * Position of the native ad row, recorded when that holder is created. Null before then, so
     * setNativeAd's unboxing throws and is only logged until the ad row has been laid out once.
     */
    private Integer adPosition;
    /**
     * Image options with the recipe placeholder for loading, empty URI and failure, used for the
     * main image and its reload after a favourite change.
     */
    DisplayImageOptions displayOptions;

    /**
     * These flags, together with favouriteClickPending (shared by the favourite and ingredients
     * buttons), mealPlanClickPending, shoppingAllClickPending and servingsClickPending, each gate a
     * button so that its action runs on the second click.
     */
    boolean shareClickPending = false;
    boolean printClickPending = false;
    boolean wearClickPending = false;
    /**
     * Maps each adapter position to an ingredient index. Only ingredient rows read it, so it must
     * hold an entry at every ingredient row's position; its entries at other positions are not
     * read in this class.
     */
    final ArrayList<Integer> indices;
    /**
     * One flag per ingredient in ingredient order, true when that ingredient is in the shopping
     * list. Ingredient rows reach it through indices, while add-all, remove-all,
     * saveIngredientComments and ServingsTask walk it by ingredient position, so its order must
     * match getIngredientsArrayList.
     */
    ArrayList<Boolean> ingredientChecked;
    /**
     * Chooses the label, icon and handler of the add-all row at bind time. Set by the constructor
     * when every ingredient is already listed, by add-all and by saveIngredientComments, and
     * cleared by remove-all; single ingredient taps leave it unchanged.
     */
    Boolean allIngredientsAdded;
    /**
     * Set to 1 the first time the related row binds with no related recipes; no code in this class
     * reads it afterwards.
     */
    int emptyRelatedFlag = 0;

    /**
     * favouriteClickPending is shared by the favourite and ingredients buttons. dataLoaded gates
     * the main image reload and the row refreshes from both loaders; nothing in this class sets it
     * to true.
     */
    boolean favouriteClickPending,mealPlanClickPending,dataLoaded,shoppingAllClickPending;

    /**
     * Used by the fragment-transaction paths when BaseValues.newTransition is false; navController
     * is used when it is true.
     */
    private final FragmentManager fragmentManager;
    /**
     * categoriesSet and relatedListSet make the explore and related lists attach only once.
     * directionsTitleSeen is only ever set.
     */
    boolean categoriesSet,directionsTitleSeen,relatedListSet;
    /**
     * Two-click gate for the servings button, set by the first tap and cleared by the replayed
     * click.
     */
    boolean servingsClickPending = false;
    boolean hasPendingChange;
    /**
     * Read from MainActivity once in the constructor, then read by RecipeAdapter both in its
     * constructor and on every bind, so it must not change while a related list is showing.
     */
    private int relatedSkipCount;
    Boolean showBackground;
    /**
     * The single recipe every row shows, changed in place: the constructor sets its
     * short_code_original, the main image bind may replace its image URL with the thumbnail,
     * ServingsTask rescales its ingredients and AttributesLoadTask sets its info JSON.
     */
    final Recipe recipe;
    boolean ingredientsChanged;
    boolean loading;

    public RecipeDetailAdapter(Context context, Recipe recipe, ArrayList<Integer> positionList, ArrayList<String> textList,
                               int itemCount, BaseValues baseValues, Boolean isForked, View rootView, Typeface typeface,
                               Typeface typeface1, Typeface typeface2, Typeface typeface3, Typeface typeface4,
                               FragmentManager fragmentManager, ImageLoader loader, View view, RecipeFragment fragment,
                               UnifiedNativeAd nativeAd, Category category, NavController controller) {
        // Starts at 0 and is overwritten from MainActivity below when the context is one.
        relatedSkipCount = 0;
        adShown = false;
        collections = new ArrayList<>();
        collectionNames = new ArrayList<>();
        addedToCollection = false;
        collectionAction = 0;
        allIngredientsAdded = false;
        ingredientChecked = new ArrayList<>();
        recipeInShoppingList = false;
        isFavourite = false;
        directionsExpanded = false;
        ingredientsExpanded = false;
        scrollPosition = 0;
        // -1 marks the comments row as not yet created, so CommentsLoadTask has no real row to
        // refresh until the holder exists.
        commentsPosition = -1;
        new ArrayList<>(2);
        new ArrayList<>(2);
        new ArrayList<>(21);
        selectedPosition = -1;
        userComments = null;
        this.context = context;
        this.isForked = isForked;
        // positionList becomes indices and textList becomes rowKeys. Both are kept as the caller's
        // own list objects, so the caller must not change them while the adapter is attached
        // without also notifying it.
        this.indices = positionList;
        this.rowKeys = textList;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.rootView = rootView;
        // If the context is not a MainActivity, relatedRecipes stays null and relatedSkipCount stays
        // 0.
        try {
            MainActivity mainActivity = (MainActivity) context;
            relatedRecipes = MainActivity.relatedRecipeList;
            relatedSkipCount = mainActivity.relatedSkipCount;
        } catch (Exception castError) {
            castError.printStackTrace();
        }
        imageLoader = loader;
        parentView = view;
        recipeFragment = fragment;
        this.nativeAd = nativeAd;
        navController = controller;
        // One data source serves the whole adapter. It is opened here for the shopping-list checks
        // and closed again below once ingredientChecked is built.
        commentsDataSource = new CommentsDataSource(context);
        commentsDataSource.open();
        database = baseValues.db_sqlite_operations;
        // The lookup takes only the recipe name, so two recipes with the same name share this
        // shopping-list state.
        recipeInShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        // size fixes how many flags ingredientChecked gets on the normal paths below.
        int size = recipe.getIngredientsArrayList().size();
        try {
            // Forked recipes get a separate code for collection storage and sync: short code "abc"
            // becomes "abc-fork". A null isForked throws on unboxing, is logged, and leaves
            // short_code_original as the recipe already had it.
            recipe.setShort_code_original(isForked.booleanValue() ? recipe.getShortCode() + "-fork" : recipe.getShortCode());
        } catch (Exception forkError) {
            forkError.printStackTrace();
        }
        // Mark which ingredients are already in the shopping list
        if (recipeInShoppingList) {
            int index = 0;
            boolean anyMissing = false;
            try {
                // Each ingredient is checked with apostrophes stripped, the same key a row tap
                // writes. Example: three ingredients where only the second is listed give [false,
                // true, false], anyMissing becomes true and allIngredientsAdded stays false.
                for (; index < size; index++) {
                    if (commentsDataSource.checkDuplicate(
                            APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(index)).replaceAll(""),
                            recipe.getRecipeName())) {
                        ingredientChecked.add(index, true);
                    } else {
                        ingredientChecked.add(index, false);
                        anyMissing = true;
                    }
                }
                // Only when every lookup matched does the add-all row start in its all-added
                // state.
                if (!anyMissing) {
                    allIngredientsAdded = true;
                }
            } catch (Exception checkError) {
                // On a lookup failure the flags are padded with false so every ingredient row
                // still finds an entry to read.
                checkError.printStackTrace();
                for (int i = 0; i < size; i++) {
                    ingredientChecked.add(false);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                ingredientChecked.add(false);
            }
        }
        // Closed before any row binds; click handlers and ServingsTask reopen it when they need
        // it.
        commentsDataSource.close();
        try {
            // FadeInBitmapDisplayer(800, true, false, false) fades an image in over 800 ms only
            // when it arrives from the network, not from the disk or memory cache.
            // resetViewBeforeLoading clears the previous image before a new load starts.
            displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_placeholder).showImageOnFail(R.drawable.recipe_placeholder).showImageOnLoading(R.drawable.recipe_placeholder).build();
            imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true).build();
        } catch (Exception optionsError) {
            optionsError.printStackTrace();
        }
        // Network loads start only when online; offline, the info row binds with whatever info
        // JSON the recipe already holds. executeOnExecutor with the thread pool lets both loaders
        // run at the same time instead of queuing one behind the other on AsyncTask's default
        // serial executor.
        if (BaseValues.isOnline(context, false)) {
            try {
                new AttributesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception taskError) {
                taskError.printStackTrace();
            }
            try {
                new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception taskError) {
                taskError.printStackTrace();
            }
        }
    }

    /**
     * Reports a favourite change to the server and, only when the reply succeeds, writes the
     * favourite row locally with the given status and a third argument of 1. The click handlers
     * already write the change with 0 as the third argument before calling this, so a failed
     * request leaves that earlier local row as it was.
     */
    private void updateFavourite(final int status, final Recipe recipe) {
        // The endpoint is decoded from a Base64 constant on each call.
        String endpoint = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
        // Example: status 1 and short code abc give the endpoint followed by
        // ?type=setFavourite&page=abc&favstatus=1 and then the shared parameters from
        // append_UrlParameters. The short code is appended without URL encoding.
        String url = endpoint + "?type=setFavourite&page=" + recipe.getShortCode() + "&favstatus=" + status + baseValues.append_UrlParameters();
        baseValues.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    // The single insert is wrapped in its own open and close, so it does not
                    // depend on the database state the click handler left.
                    database.openWritable();
                    database.insertFavourite(recipe, status, 1);
                    database.close();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Sends the recipe's full collection membership to the server, not just the single change.
     * With action 1 it also records the named collection as synced locally once the server
     * replies; action 0 makes no local change. addedTime is the millisecond timestamp string the
     * caller stored with the same change.
     */
    private void syncCollection(final Recipe recipe, ArrayList<String> collectionList, final String collectionName, final int action, String addedTime) {
        try {
            String collectionsStr = "";
            // Names are joined with commas: ["Breakfast", "Quick"] becomes "Breakfast,Quick",
            // while a null or empty list becomes "", which reports membership in no collection.
            if (collectionList != null && collectionList.size() > 0) {
                for (int i = 0; i < collectionList.size(); i++) {
                    try {
                        if (i != 0) collectionsStr += ",";
                        collectionsStr += collectionList.get(i);
                    } catch (Exception innerErr) {
                        innerErr.printStackTrace();
                    }
                }
            }

            String endpoint = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
            // The fork-aware short_code_original identifies the recipe, so a fork syncs separately
            // from its source. Code, time and collection list are each URL-encoded, so a name such
            // as "Quick & Easy" cannot split the query.
            String url = endpoint + "?code=" + URLEncoder.encode(recipe.getShort_code_original())
                    + "&added_time=" + URLEncoder.encode(addedTime)
                    + baseValues.append_UrlParameters()
                    + "&collections=" + URLEncoder.encode(collectionsStr);

            baseValues.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
                        // Only additions are recorded as synced locally; removals rely on the
                        // server call alone.
                        if (action == 1) {
                            baseValues.db_sqlite_operations_collections.openWritable();
                            baseValues.db_sqlite_operations_collections.insertSyncedCollections(collectionName, recipe.getShort_code_original());
                            baseValues.db_sqlite_operations_collections.close();
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                }

                @Override
                public void onRetry(int retryNo) {
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Fills MainActivity's collection-editing view for this recipe and wires its name field and
     * confirm button. Typing a name that is not already stored puts the confirm button into create
     * mode, and confirming in that mode stores a new collection holding this recipe and syncs the
     * membership. The view is toggled with false once set up and with true when confirmed.
     */
    private void showAddCollectionView(ArrayList<String> excludeList) {
        try {
            // All stored collection names are read once when the view opens; the text watcher
            // compares typed names against this snapshot.
            final ArrayList<String> allCollections = baseValues.db_sqlite_operations_collections.getAllCollectionNames();

            // Every opening starts in add mode, whatever the previous opening left.
            collectionAction = 0;
            LinearLayout modifyContainer = (LinearLayout) ((MainActivity) context).collectionsModifyView.findViewById(R.id.collections_modify_list);
            try {
                // Clears rows left from a previous opening of the same shared view.
                modifyContainer.removeAllViews();
            } catch (Exception rmErr) {
                rmErr.printStackTrace();
            }

            try {
                imageLoader.displayImage(recipe.getImgUrl(), (ImageView) ((MainActivity) context).collectionsModifyView.findViewById(R.id.modify_image_view));
            } catch (Exception imgErr) {
                imgErr.printStackTrace();
            }

            final TextView headerTextView = (TextView) ((MainActivity) context).collectionsModifyView.findViewById(R.id.body_text_view);
            TextView titleTextView = (TextView) ((MainActivity) context).collectionsModifyView.findViewById(R.id.title_text_view);
            final CardView confirmButton = (CardView) ((MainActivity) context).collectionsModifyView.findViewById(R.id.fab_modify_collections);
            try {
                // Colour index 3 of tab_colors marks add mode and index 0 marks create mode; the
                // text watcher below switches between the two.
                confirmButton.setCardBackgroundColor(context.getResources().getIntArray(R.array.tab_colors)[3]);
            } catch (Exception colorErr) {
                colorErr.printStackTrace();
            }
            final EditText nameInput = (EditText) ((MainActivity) context).collectionsModifyView.findViewById(R.id.collection_name_mod_edit_text);
            try {
                nameInput.setVisibility(View.VISIBLE);
            } catch (Exception visErr) {
                visErr.printStackTrace();
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only create mode writes anything. In add mode a tap just toggles the
                        // collections view with true.
                        if (collectionAction == 1) {
                            Collection newCollection = new Collection();
                            newCollection.setName(nameInput.getText().toString());
                            // One timestamp goes to both the local insert and the sync, so both
                            // carry the same time.
                            String addedTime = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(newCollection, recipe.getImgUrl(),
                                    recipe.getShort_code_original(), recipe.getRecipeName(), addedTime);
                            // The new name joins collectionNames before the sync, so the server
                            // receives the full membership including the new collection.
                            collectionNames.add(newCollection.getName());
                            syncCollection(recipe, collectionNames, newCollection.getName(), 1, addedTime);
                        }
                        ((MainActivity) context).toggleCollectionsView(true);
                    } catch (Exception clickErr) {
                        clickErr.printStackTrace();
                    }
                }
            });

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A name counts as new when it is non-empty and neither it nor its lower-case
                    // form is already stored. With "dinner" stored, typing "Dinner" stays in add
                    // mode; with "Dinner" stored, typing "dinner" switches to create mode, since
                    // only the typed text is lowered.
                    if (!s.toString().isEmpty() && !allCollections.contains(s.toString())
                            && !allCollections.contains(s.toString().toLowerCase())) {
                        try {
                            headerTextView.setText(R.string.header_create_collection);
                        } catch (Exception txtErr) {
                            txtErr.printStackTrace();
                        }
                        try {
                            collectionAction = 1;
                            confirmButton.setCardBackgroundColor(context.getResources().getIntArray(R.array.tab_colors)[0]);
                        } catch (Exception colorErr) {
                            colorErr.printStackTrace();
                        }
                    } else {
                        try {
                            headerTextView.setText(R.string.header_add_colections);
                        } catch (Exception txtErr) {
                            txtErr.printStackTrace();
                        }
                        try {
                            collectionAction = 0;
                            confirmButton.setCardBackgroundColor(context.getResources().getIntArray(R.array.tab_colors)[3]);
                        } catch (Exception colorErr) {
                            colorErr.printStackTrace();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ((MainActivity) context).toggleCollectionsView(false);

            // Each focus change shows the keyboard; the call is posted so it runs after the focus
            // change has been handled by the view.
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    nameInput.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    });
                }
            });
            try {
                // Requesting focus fires the listener above when focus moves to the field, which
                // brings the keyboard up as the view opens.
                nameInput.requestFocus();
            } catch (Exception focusErr) {
                focusErr.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Lays out a recipe on A4 pages and returns the open document, or null below API 23. The
     * caller owns the result and must write and close it, as savePdf does. Text is not measured:
     * items longer than 70 characters are cut every 70 characters with a trailing hyphen, whatever
     * the font width.
     */
    private static PdfDocument createRecipePdf(String title, String duration, String servings, String url,
                                                Bitmap bitmap, ArrayList<String> ingredients,
                                                ArrayList<String> directions, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // drawText cannot take null, so a null or "-" value becomes a single space and the
            // label prints with an empty value beside it.
            if (servings == null || servings.equals("-")) servings = " ";
            if (duration == null || duration.equals("-")) duration = " ";

            // A4 in colour with no margins; the resolution entry only names the setting and gives
            // 300 by 300 dpi.
            PrintAttributes pdfAttrs = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("ExampleCo", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PdfDocument doc = new PrintedPdfDocument(context, pdfAttrs);
            // Mils are divided by 1000 with integer division and then multiplied by 72 points per
            // inch: A4 is 8270 by 11690 mils, giving 8 and 11 inches, so each page is 576 by 792
            // points.
            int pageHeight = (pdfAttrs.getMediaSize().getHeightMils() / 1000) * 72;
            int pageWidth = (pdfAttrs.getMediaSize().getWidthMils() / 1000) * 72;

            // Every page, including those started later in the loop, reuses this PageInfo with
            // page number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = doc.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            // 80 is the title baseline when no image is drawn.
            int yOffset = 80;
            if (bitmap != null) {
                Bitmap cropped;
                // Crops a centred square. A 1200 by 800 bitmap starts at x = 600 - 400 = 200 and
                // keeps 800 by 800; an 800 by 1200 bitmap starts at y = 600 - 400 = 200 and keeps
                // 800 by 800.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    cropped = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                } else {
                    cropped = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
                }
                // Only the set call counts: the square is scaled into a 450 by 340 box from x 50
                // to 500 and y 20 to 360, so it is drawn slightly wider than tall.
                Rect dst = new Rect(50, 0, 800, 400);
                dst.set(50, 20, 500, 360);
                canvas.drawBitmap(cropped, null, dst, paint);
                // Text starts at y 400, below the image, when one is drawn, and at 80 without one.
                yOffset = 400;
            }

            paint.setTextSize(18);
            // The header block sits at fixed offsets from yOffset: title at 0, duration at +40,
            // servings at +70 and the ingredients heading at +110. With an image that puts the
            // heading at y 510.
            canvas.drawText(title, 50, yOffset, paint);

            paint.setTextSize(14);
            canvas.drawText("Duration - ", 50, yOffset + 40, paint);

            paint.setTextSize(14);
            // Values start at x 120, to the right of the labels drawn at x 50.
            canvas.drawText(duration, 120, yOffset + 40, paint);

            paint.setTextSize(14);
            canvas.drawText("Serves   - ", 50, yOffset + 70, paint);

            paint.setTextSize(12);
            canvas.drawText(servings, 120, yOffset + 70, paint);

            paint.setTextSize(16);
            canvas.drawText("Ingredients required", 50, yOffset + 110, paint);

            // Ingredients and directions go through one loop, with the directions heading as a
            // marker item between them; an ingredient whose text equals that heading is drawn as
            // the heading.
            ArrayList<String> allItems = new ArrayList<>();
            allItems.addAll(ingredients);
            allItems.add("Directions for Preparation");
            allItems.addAll(directions);

            int totalLines = allItems.size();
            int charsPerLine = 70;
            // yOffset now sits 120 below the header start; each item adds its own 28-point step
            // before drawing.
            yOffset = yOffset + 120;

            for (int i = 0; i < totalLines; i++) {
                try {
                    // Start a new page when near the bottom, except for the directions header.
                    // A wrapped item counts with its 20-point continuation lines.
                    int itemEnd = yOffset + (allItems.get(i).length() > charsPerLine ? allItems.get(i).length() / charsPerLine * 20 : 0);
                    // Example: at yOffset 680 an item of 150 characters gives 680 + 150 / 70 * 20
                    // = 720, past 690, so a new page starts with yOffset 30. The last item uses
                    // the lower limit of 635, and a short last item counts with its current
                    // yOffset alone.
                    if (!allItems.get(i).equals("Directions for Preparation")
                            && (itemEnd > 690 || (itemEnd > 635 && totalLines == i + 1))) {
                        doc.finishPage(page);
                        page = doc.startPage(pageInfo);
                        canvas = page.getCanvas();
                        yOffset = 30;
                    }

                    // The heading adds 44 before it and 10 after it, so the next item's 28-point
                    // step places that item 38 points below the heading line.
                    if (allItems.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16);
                        yOffset = yOffset + 44;
                        canvas.drawText("Directions for Preparation", 50, yOffset, paint);
                        yOffset = yOffset + 10;
                        continue;
                    }

                    if (allItems.get(i).length() > charsPerLine) {
                        // Lines are cut at fixed 70-character steps. A 150-character item gives
                        // 150 / 70 + 1 = 3 lines: characters 0 to 69 and 70 to 139, each with a
                        // hyphen, then 140 onward. A 140-character item also gives 3 lines, the
                        // last one empty.
                        int segments = (allItems.get(i).length() / charsPerLine) + 1;
                        int start = 0;
                        int end = 70;

                        for (int j = 0; j < segments; j++) {
                            // The first line of an item moves down 28 points like a short item;
                            // each continuation line moves down 20.
                            yOffset = j == 0 ? yOffset + 28 : yOffset + 20;
                            // j is raised here only so the last-line test compares a 1-based count
                            // with segments, and it is lowered again before the loop's own
                            // increment, so each line is visited once.
                            j++;
                            String segment;
                            if (j != segments) {
                                segment = allItems.get(i).substring(start, end);
                                segment = segment + "-";
                            } else {
                                segment = allItems.get(i).substring(start);
                            }
                            paint.setTextSize(14);
                            canvas.drawText(segment, 50, yOffset, paint);
                            start += charsPerLine;
                            end += charsPerLine;
                            j--;
                        }
                    } else {
                        yOffset = yOffset + 28;
                        paint.setTextSize(14);
                        canvas.drawText(allItems.get(i), 50, yOffset, paint);
                    }
                } catch (Exception err) {
                    // skip
                }
            }

            paint.setTextSize(14);
            // The share URL and the logo go on the final page only, at fixed positions near its
            // bottom.
            canvas.drawText(url, 155, 770, paint);

            try {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pdf_logo);
                Rect dst = new Rect(260, 690, 320, 750);
                canvas.drawBitmap(bmp, null, dst, null);
            } catch (Exception err) {
                err.printStackTrace();
            }

            // Only the last page is finished here; every earlier page was finished when the loop
            // started the next one.
            doc.finishPage(page);
            return doc;
        }
        return null;
    }

    /**
     * Posts one notification whose wearable pages hold each direction and then a share page. It
     * uses notification id 1, so posting again replaces the earlier one, and on API 26 and up the
     * channel id "Others" must already exist for it to show.
     */
    private void showWearDirectionsNotification() {
        try {
            String imgUrl = recipe.getThumb_url();
            ArrayList<String> directions = recipe.getDirectionsArrayList();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Others");
            builder.setSmallIcon(R.drawable.ic_assignment_returned_black_24dp);

            builder.setContentTitle(recipe.getRecipeName());
            builder.setContentText("Swipe to read directions on watch");

            try {
                // The large icon is the first bitmap held in the memory cache for the thumbnail
                // URL; with nothing cached the get throws and the icon is left out.
                java.util.List<Bitmap> images =
                        MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, ImageLoader.getInstance().getMemoryCache());
                builder.setLargeIcon(images.get(0));
            } catch (Exception imgErr) {
                imgErr.printStackTrace();
            }

            ArrayList<Notification> notifications = new ArrayList<>();
            // There is one page per direction, numbered from 1 as on the screen: three directions
            // give "Step 1 of 3" through "Step 3 of 3". The share page is added after them.
            for (int j = 0; j < directions.size(); j++) {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle("Step " + (j + 1) + " of " + directions.size());
                style.bigText(directions.get(j));
                NotificationCompat.Builder b = new NotificationCompat.Builder(context, "Others");
                b.setStyle(style);
                notifications.add(b.build());
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#cookbook https://link.example/app #thecookbk");
            // FLAG_ONE_SHOT lets the share intent be sent once.
            PendingIntent pendingShare = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder shareActionBuilder = new NotificationCompat.Builder(context, "Others");
            shareActionBuilder.addAction(R.drawable.ic_share_black_24dp, "share", pendingShare);
            notifications.add(shareActionBuilder.build());

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            // Pages follow the main notification content in the order they were built: the steps,
            // then the share page.
            wearableExtender.addPages(notifications);
            builder.extend(wearableExtender);

            Notification n = builder.build();
            NotificationManagerCompat.from(context).notify(1, n);
            Snackbar.make(rootView, context.getString(R.string.notif_added), Snackbar.LENGTH_LONG).show();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * One ingredient row; case 3 of onBindViewHolder sets the tick icon and text, and puts the tap
     * handler on selectArea.
     */
    public static class IngredientsViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkIcon;
        public TextView ingredientText;
        public RelativeLayout rowLayout;
        public LinearLayout selectArea;

        public IngredientsViewHolder(View v) {
            super(v);
            checkIcon = v.findViewById(R.id.titleIcon);
            ingredientText = v.findViewById(R.id.title_subtitle_textView);
            rowLayout = v.findViewById(R.id.root_layout);
            selectArea = v.findViewById(R.id.internal_layout);
        }
    }

    /**
     * Prints the PDF saved earlier as fileName.pdf in the app's external Downloads folder; it does
     * not build the document, so savePdf must have written that file first, as PdfExportTask does
     * before calling this. Runs only on API 23 and up.
     */
    @TargetApi(19)
    public void printPdf(final Context context, final String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                // The print job is named with the app name followed by the file name.
                printManager.print(context.getString(R.string.app_name2) + " " + fileName, new PrintDocumentAdapter() {

                    @Override
                    public void onLayout(PrintAttributes oldAttributes,
                                         PrintAttributes newAttributes,
                                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                         Bundle metadata) {

                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                            return;
                        }
                        // The layout step reports a document with no page count, and changed is
                        // true on every layout pass.
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                        callback.onLayoutFinished(info, true);
                    }

                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                        CancellationSignal cancellationSignal,
                                        WriteResultCallback callback) {

                        InputStream input = null;
                        OutputStream output = null;

                        try {
                            // Uses the outer adapter's context to find the file, the same folder
                            // savePdf writes to.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());

                            byte[] buf = new byte[1024];
                            int bytesRead;

                            // Copies the saved bytes unchanged in 1 KB chunks, and every page is
                            // reported written whatever ranges were requested.
                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }

                            // A job cancelled during the copy is reported as cancelled.
                            if (cancellationSignal.isCanceled()) {
                                callback.onWriteCancelled();
                                return;
                            }

                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (Exception ee) {
                            // Any failure, including a missing file, goes back to the print
                            // framework with the exception message.
                            callback.onWriteFailed(ee.getMessage());
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fades the view from full to quarter opacity over 200 ms and then replays its click with
     * callOnClick. With the pending flags in the click handlers this makes one tap run its action
     * after the fade. The animation does not keep its end state, so the view returns to full
     * opacity when it ends.
     */
    void fadeOutAndClick(final View view) {
        try {
            AlphaAnimation fadeAnimation = new AlphaAnimation(1f, .25f);
            fadeAnimation.setDuration(200);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        view.callOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            view.startAnimation(fadeAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a newly loaded ad and rebinds only the ad row; that row must have been created first
     * so adPosition is set.
     */
    public void setNativeAd(UnifiedNativeAd ad) {

        try {
            this.nativeAd = ad;
            notifyItemChanged(adPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the print and save dialogs with the action name, "print" or "save", which
     * PdfExportTask uses to choose its follow-up step after saving.
     */
    public void onPdfGenerated(String generatedFileName) {
        try {
            BaseValues.logAnalytics("Improvements", generatedFileName + " pdf generated", recipe.getRecipeName(), false);

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // On API 23 and up, the user is told the file is in Downloads and PdfExportTask is
            // started. Older versions only get a hint to tap the PDF to print it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Snackbar.make(rootView, this.context
                                .getString(R.string.pdf_generated_to_downloads),
                        Snackbar.LENGTH_SHORT).show();
                new PdfExportTask(generatedFileName).execute();

            } else {
                Snackbar.make(rootView, this.context
                                .getString(R.string.click_pdf_to_print),
                        Snackbar.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Writes the document to fileName.pdf in the app's external Downloads folder, replacing a file
     * of that name, and closes the document in a finally block once the file has opened, so it
     * cannot be written again. Returns true only when the write finished on API 23 or later.
     * Example: recipe name "Lemon Rice" gives Lemon Rice.pdf, the name printPdf and openPdf read.
     */
    public boolean savePdf(String fileName, PdfDocument document) {
        boolean success = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("RecipeRecyclerAdapter", "saving to disc");
                File file;
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
                // write the document content, then close the file and the document
                FileOutputStream out = new FileOutputStream(file);
                try {
                    document.writeTo(out);
                } finally {
                    out.close();
                    // close the document
                    document.close();
                }
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    // Every position is its own view type, so onCreateViewHolder can look the row key up by it
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * viewType is a position, so the key comes straight from rowKeys. Any key without a
     * case below yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // A switch on a String throws NullPointerException when the key is null, so every entry in
        // rowKeys must be non-null.
        switch (rowKeys.get(viewType)) {
            case IMG:
                View imageLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipe_detail_img_layout, parent, false);
                holder = new MainImageViewHolder(imageLayout);
                break;

            case ACTION_SHARE:
                View buttonLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_btn_replacements, parent, false);
                holder = new ButtonRowViewHolder(buttonLayout);
                break;
            case DMCA:
                View dmcaLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_dmca, parent, false);
                holder = new DmcaViewHolder(dmcaLayout);
                break;

            case VIDEO:
                View videoLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_layout, parent, false);
                holder = new VideoViewHolder(videoLayout);
                break;

            case IMG_UPLOAD:
                View imgUploadLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.image_uploads_list, parent, false);
                holder = new ImageUploadsViewHolder(imgUploadLayout);
                break;
            case MEAL_PLAN:
                View actionsLineLayout_meal_plan = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_actions_line, parent, false);
                holder = new ActionsHolder(actionsLineLayout_meal_plan);
                break;
            case START_COOKING:
                View startCookingLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.action_layout, parent, false);
                holder = new StartCookingViewHolder(startCookingLayout);
                break;
            case INGREDIENTS_TITLE:
                View titleLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ingredients_title_layout, parent, false);
                holder = new IngredientsTitleViewHolder(titleLayout);
                break;
            case INGREDIENT:
                View ingredientLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_checked_text_view, parent, false);
                holder = new IngredientsViewHolder(ingredientLayout);
                break;
            case RELATED_TITLE:
                View relatedLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_recipes_title_layout, parent, false);
                holder = new RelatedTitleHolder(relatedLayout);
                break;
            // RELATED and EXPLORE share the tile list layout and holder; the bind code tells them
            // apart by key.
            case RELATED:
                View listLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_list_layout, parent, false);
                holder = new RecipeListHolder(listLayout);
                break;
            case EXPLORE:
                View listLayout2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_list_layout, parent, false);
                holder = new RecipeListHolder(listLayout2);
                break;
            case COMMENTS:
                View commentsLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.leave_comment_layout, parent, false);
                holder = new CommentsViewHolder(commentsLayout);
                // Recorded so CommentsLoadTask can refresh only this row.
                commentsPosition = viewType;
                break;

            case INFO:
                View infoLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_layout_type, parent, false);
                holder = new InfoHolder(infoLayout);
                // Recorded so AttributesLoadTask can refresh only this row.
                attributesPosition = viewType;
                break;

            case CALORIE:
                View calorieLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.calorie_information, parent, false);
                holder = new CalorieViewHolder(calorieLayout);
                break;

            case DIRECTIONS:
                View directionsLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_layout, parent, false);
                holder = new DirectionsHolder(directionsLayout);
                break;

            case DIRECTION_TITLE:
                View directionsTitleLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_title_layout, parent, false);
                holder = new DirectionsTitleHolder(directionsTitleLayout);
                break;

            case DOCKED_AD:
                View docked = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.docked_ad, parent, false);
                holder = new DockedImageHolder(docked);
                break;

            case NATIVE_AD:
                View nativeAd = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_mob_native_item, parent, false);
                holder = new AdViewHolder(nativeAd);

                try {
                    // Recorded so setNativeAd can refresh only this row.
                    this.adPosition = viewType;
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

            default:
                return null;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // The row count comes from rowKeys alone; indices is not consulted.
        return rowKeys.size();
    }

    /**
     * Holder for the image uploads key. onBindViewHolder has no case for this key, so the inflated
     * layout shows as it is.
     */
    public static class ImageUploadsViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subtitle;
        public LinearLayout container;
        public HorizontalScrollView scrollView;
        public CardView cardView;
        public ImageUploadsViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.main_title);
            this.subtitle = itemView.findViewById(R.id.in_text);
            this.container = itemView.findViewById(R.id.uploads_container);
            this.cardView = itemView.findViewById(R.id.uploads_card);

            this.scrollView = itemView.findViewById(R.id.scrollView);
        }
    }

    /**
     * Case 2 binds nothing, so the title shows the layout's own text.
     */
    public static class IngredientsTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;


        public IngredientsTitleViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.ingredients_title);
        }
    }

    /**
     * Shared by the related and explore rows. The bind code sets innerList's adapter once and
     * hides emptyLayout when there are too few items; title is set only for explore.
     */
    public static class RecipeListHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public RelativeLayout emptyLayout,contentLayout;
        public CardView card;
        public LinearLayout container;
        public RecyclerView innerList;
        public RecipeListHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            emptyLayout = view.findViewById(R.id.emptyLayout);
            contentLayout = view.findViewById(R.id.contentLayout);
            container = view.findViewById(R.id.list_container);
            card = view.findViewById(R.id.app_promotion_cardview);
            innerList= view.findViewById(R.id.inner_list);
        }
    }
    /**
     * container receives one inflated step view per direction on the first bind and is left alone
     * afterwards.
     */
    public  static  class DirectionsHolder extends RecyclerView.ViewHolder {
        public TextView header;
        LinearLayout container;
        public DirectionsHolder(View view) {
            super(view);
            header=view.findViewById(R.id.tv_direction_header);
            container=view.findViewById(R.id.direction_detail_container);
        }
    }
    /**
     * Case 9 does not change label, so the title shows the layout's own text.
     */
    public  static  class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public DirectionsTitleHolder(View view) {
            super(view);
            label=view.findViewById(R.id.label_title);
        }}
    /**
     * shareButton gets the bottom share handler in case 11.
     */
    public static  class ButtonRowViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareButton;
        public TextView shareText;
        public ButtonRowViewHolder(View view) {
            super(view);
            shareText=view.findViewById(R.id.share_tv_text);
            shareButton=view.findViewById(R.id.share_text_btn);
        }
    }
    /**
     * Tapping container opens the report page in case 12.
     */
    public static  class DmcaViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        LinearLayout container;
        DmcaViewHolder(View view) {
            super(view);
            headerText=view.findViewById(R.id.tv_direction_header);
            container=view.findViewById(R.id.dmca_container);
        }
    }
    /**
     * textView is shown only when related recipes exist.
     */
    public static  class RelatedTitleHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RelatedTitleHolder(View view) {
            super(view);
            textView=view.findViewById(R.id.label_title);
        }
    }
    /**
     * adImage shows the docked image URL from RecipeFragment and a tap on adContainer opens its
     * deeplink.
     */
    public static  class DockedImageHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public RelativeLayout adContainer;
        public DockedImageHolder(View view) {
            super(view);
            adContainer=view.findViewById(R.id.adRelativeLayout);
            adImage=view.findViewById(R.id.adimage);
        }
    }
    /**
     * Filled from the recipe's info JSON in case 15, which only ever makes container, divider and
     * each text view visible.
     */
    public static  class InfoHolder extends RecyclerView.ViewHolder {
        public TextView titleText,name,descriptionText;
        LinearLayout container;
        View divider;
        public InfoHolder(View view) {
            super(view);
            titleText=view.findViewById(R.id.servings_tv);
            name=view.findViewById(R.id.info_name);
            descriptionText=view.findViewById(R.id.calories_tv);
            container=view.findViewById(R.id.info_container);
            divider=view.findViewById(R.id.location_divider);
        }
    }
/**
 * Case 6 wires share, wear and print to the three layouts and the add-all or remove-all handler to
 * addAllRow; shoppingText and icon show which one is active.
 */
public  static  class ActionsHolder extends RecyclerView.ViewHolder {
    TextView shoppingText;
    ImageView icon;
    RelativeLayout shareLayout,wearLayout,printLayout,addAllRow;
    public ActionsHolder(View view) {
        super(view);
        shoppingText=view.findViewById(R.id.shopping_tv);
        shareLayout=view.findViewById(R.id.breakfast_layout);
        wearLayout=view.findViewById(R.id.lunch_layout);
        printLayout=view.findViewById(R.id.dinner_layout);
        addAllRow=view.findViewById(R.id.add_ingredients_cb);
        icon=view.findViewById(R.id.iv_right_arrow);
    }
   }
    /**
     * Case 4 registers headline, call to action, icon and price with adView, then the rating bar
     * found inside adView.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder{
        public TextView headline,callToAction;
        public TextView price;
        public ImageView icon;

        public  LinearLayout container;
        public UnifiedNativeAdView adView;

        public CardView promotionCard;
    public RatingBar rating;

    public AdViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.iv_icon);
        headline = view.findViewById(R.id.tv_headline);
        price = view.findViewById(R.id.tv_price);
        rating = view.findViewById(R.id.ratingadmob);
        adView = view.findViewById(R.id.ad_view);
        promotionCard = view.findViewById(R.id.app_promotion_cardview);
        callToAction = view.findViewById(R.id.ad_call_to_action);
        container=view.findViewById(R.id.ad_container);


    }
}


    /**
     * Binds the row at position by its key. The key is first mapped to a number, and a key without
     * a mapping (mainVideo, imageUploads, comments) keeps -1 and binds nothing. Because each
     * position has its own holder, the directions, related and explore rows fill themselves once
     * and skip later binds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
try{
    // Falls back to the shared ImageLoader when none was passed in.
    if(imageLoader==null)
    imageLoader = ImageLoader.getInstance();
}
catch (Exception e){
    e.printStackTrace();
}
        String type=rowKeys.get(position);
        int rowKind=-1;
        // These literals must match the key constants used by onCreateViewHolder; a key spelled
        // differently in one place would leave its row created but unbound.
        switch (type) {
            case "nativead":
                rowKind = 13;
                break;
            case "directions":
                rowKind = 0;
                break;
            case "mainImg":
                rowKind = 1;
                break;
            case "ingredientsTitle":
                rowKind = 2;
                break;
            case "ingredients":
                rowKind = 3;
                break;
            case "nativeAdmobAd":
                rowKind = 4;
                break;
            case "optionsStartCooking":
                rowKind = 5;
                break;
            case "optionsMealPlan":
                rowKind = 6;
                break;
            case "related":
                rowKind = 7;
                break;
            case "explore":
                rowKind = 8;
                break;
            case "directionsTitle":
                rowKind = 9;
                break;
            case "RelatedTitle":
                rowKind = 10;
                break;
            case "share":
                rowKind = 11;
                break;
            case "dmca":
                rowKind = 12;
                break;
            case "calorie":
                rowKind = 14;
                break;
            case "info":
                rowKind = 15;
                break;
        }
        switch (rowKind) {

            case 0:
                DirectionsHolder directionsHolder = (DirectionsHolder) holder;
                // Once filled the steps are not rebuilt, so a change to the directions after the
                // first bind does not show here.
                if(directionsHolder.container.getChildCount()>0)
                    return;
                directionsHolder.container.removeAllViews();
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {
                    ViewGroup viewGroup= (ViewGroup) LayoutInflater.from(context).inflate(R.layout.direction_list_item,directionsHolder.container,false);
                    TextView step = viewGroup.findViewById(R.id.tv_direction_header);
                    TextView stepNumber=viewGroup.findViewById(R.id.tv_direction_stepnumber);
                    step.setText(recipe.getDirectionsArrayList().get(i));
                    // Step numbers are 1-based: the third direction shows 3.
                    stepNumber.setText(String.valueOf(i+1));
                    directionsHolder.container.addView(viewGroup);
                }
                break;
            case 1:
                MainImageViewHolder mainImageViewHolder = (MainImageViewHolder) holder;
                /**set the main heading of the recipe*/
                try {
                    mainImageViewHolder.recipeName.setText(recipe.getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    try {
                        // Duration is shown first and is replaced below when servings are usable
                        // or when neither value is present.
                        mainImageViewHolder.recipeInfo.setText(recipe.getDuration());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // Servings are usable unless null, "-", empty or the text "null" in any
                        // case. Example: duration "30 min" and servings "4" give "30 min | Serves
                        // 4"; an empty duration with servings "4" gives "Serves 4".
                        if ((recipe.getServings() != null) && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null"))
                        {
                            if ((recipe.getDuration() != null) && !recipe.getDuration().equals("")) {
                                mainImageViewHolder.recipeInfo.setText(recipe.getDuration() + " | " + "Serves " + recipe.getServings());
                            } else
                                mainImageViewHolder.recipeInfo.setText("Serves " + recipe.getServings());
                        }
                        // The generic label replaces the text only when duration is null or empty
                        // and servings is null or empty; duration "" with servings "-" passes
                        // neither test, so the empty duration stays.
                        if (!((recipe.getDuration() != null && !recipe.getDuration().equals("")) || ((recipe.getServings() != null) && !recipe.getServings().equals(""))))
                            mainImageViewHolder.recipeInfo.setText(context.getString(R.string.Recipe));
                    } catch (Exception e) {
                        // Any exception in the text logic also falls back to the generic label.
                        mainImageViewHolder.recipeInfo.setText(context.getString(R.string.Recipe));
                        e.printStackTrace();
                    }
                    // The favourite icon is read from the database on each bind, so it reflects
                    // changes made since the last bind.
                    database.openReadable();
                    if (database.isFavourited(recipe)) {
                        mainImageViewHolder.favouriteIcon.setImageResource(R.drawable.fav_filled);
                    } else {
                        mainImageViewHolder.favouriteIcon.setImageResource(R.drawable.fav_unfilled);
                    }
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mainImageViewHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainImageViewHolder.favouriteIcon.setTag("favfav");
                mainImageViewHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The first tap only sets favouriteClickPending, passes the view to
                            // fadeOutAndClick and returns. The favourite work runs on the next
                            // click on this button, when the flag is already set and gets cleared
                            // here. The same flag gates the ingredients button, so a pending first
                            // tap on one button makes the next tap on the other run its action at
                            // once.
                            if(favouriteClickPending)
                                favouriteClickPending=false;
                            else{
                                favouriteClickPending=true;
                                fadeOutAndClick(view);
                                return;
                            }
                            try {
                            // The icon is disabled while the favourite work runs and enabled again
                            // at the end of this handler.
                            mainImageViewHolder.favouriteIcon.setEnabled(false);}
                            catch (Exception e) {e.printStackTrace(); }
                            try {
                             // Static flags on MainActivity mark favourites and collections as
                             // changed.
                             MainActivity.favouritesChanged = true;
                                MainActivity.collectionsChanged = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /**reset Image before change*/
                            try {
                                // The main image is reloaded only while dataLoaded is set, and the
                                // flag is cleared so it happens once.
                                if (dataLoaded) {
                                    dataLoaded = false;
                                    try {
                                        imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                                        mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /**initialize needed variables*/
                            final String msg;
                            /**process fav adding according to the current status*/
                            try {
                                // The database stays open for writing across both branches and is
                                // closed after them; dialog callbacks inside reopen it on their
                                // own.
                                database.openWritable();
                                // Already a favourite: the sheet lists the collections and its end
                                // button offers to remove the favourite.
                                if (database.isFavourited(recipe)) {
                                    /**already a favourite: refresh the collections list, the end button offers removal*/
                                    try {
                                        // The sheet belongs to MainActivity and is rebuilt from
                                        // scratch on each tap: cleared, scrolled to the start,
                                        // then filled with an Add tile followed by one tile per
                                        // collection.
                                        LinearLayout collectionsStrip = (LinearLayout)((MainActivity) context).collectionsSheet.findViewById(R.id.linear_collections);
                                        try {
                                            collectionsStrip.removeAllViews();
                                            HorizontalScrollView horizontal_collectionscroller = (HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.coll_horizontal_scroll);
                                            horizontal_collectionscroller.scrollTo(0, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final TextView endview = ((MainActivity) context).collectionsSheet.findViewById(R.id.tv_coll_end_collection);
                                        RelativeLayout end_collection_layout = ((MainActivity) context).collectionsSheet.findViewById(R.id.rl_coll_end_added);
                                        endview.setText(R.string.removeFav);
                                        LayoutInflater inflater_ = LayoutInflater.from(context);
                                        end_collection_layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // the recipe is kept when it is in a collection and the button shows the collection text
                                                    boolean keepFavourite = false;
                                                    try {
                                                        if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0
                                                                && endview.getText().toString().equals(context.getString(R.string.secondaddcollection)))
                                                            keepFavourite = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // With no collection holding the recipe, or the end
                                                    // text not showing the collection label, a confirm
                                                    // dialog offers removal; in every case the sheet is
                                                    // then toggled with true.
                                                    if (!keepFavourite) {
                                                        new AlertDialog.Builder(context)
                                                                .setTitle(R.string.removeFavTitle)
                                                                .setMessage(R.string.removeFavMessage)
                                                                .setPositiveButton(context.getString(R.string.ok),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                                try {
                                                                                    // Removal order: icon, local row with status 0,
                                                                                    // message, refresh flag, server update, removal from
                                                                                    // every collection, then a sync reporting no
                                                                                    // collections.
                                                                                    mainImageViewHolder.favouriteIcon.setImageResource(R.drawable.fav_unfilled);
                                                                                    database.openWritable();
                                                                                    database.insertFavourite(recipe, 0, 0);
                                                                                    database.close();
                                                                                    Snackbar.make(rootView, context.getString(R.string.removedFav), Snackbar.LENGTH_SHORT).show();
                                                                                    BaseValues.refresh_favourites = true;
                                                                                    updateFavourite(0, recipe);
                                                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());
                                                                                    String timestamp = String.valueOf(System.currentTimeMillis());
                                                                                    // A null list makes syncCollection send an empty
                                                                                    // collections value, so the server records the
                                                                                    // recipe in none.
                                                                                    syncCollection(recipe, null, "", 0, timestamp);
                                                                                    try {
                                                                                        BaseValues.logAnalytics("Recipe interactions","Recipe Un-Favourited",recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        })
                                                                .setNegativeButton(context.getString(R.string.Cancel), null)
                                                                .show();
                                                    }
                                                    try {
                                                        ((MainActivity) context).toggleCollectionsSheet(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        try {
                                            // Membership is loaded before the tiles are built so
                                            // each tile can show its selection mark.
                                            collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (collectionNames == null)
                                            collectionNames = new ArrayList<>();

                                        // read all collections from the db
                                        collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                        try {
                                            // The Add tile always comes first and always shows its
                                            // selection mark and underline.
                                            ViewGroup addCollectionView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionsStrip, false);
                                            addCollectionView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                            TextView textView = addCollectionView.findViewById(R.id.tv_coll_name);
                                            textView.setText(context.getString(R.string.Add));
                                            addCollectionView.findViewById(R.id.bottom_selection_line).setVisibility(View.VISIBLE);
                                            addCollectionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view_) {
                                                    try {
                                                        ((MainActivity) context).toggleCollectionsSheet(true);
                                                        // Creating a collection needs a login; logged-out
                                                        // users get the login screen instead of the editing
                                                        // view.
                                                        if (!BaseValues.logged_in) {
                                                            try {
                                                                ((MainActivity) context).openLogin(navController);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else
                                                            showAddCollectionView(collectionNames);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            collectionsStrip.addView(addCollectionView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        for (int i = 0; i < collections.size(); i++) {
                                            final ViewGroup collectionItemView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionsStrip, false);
                                            try {
                                                // An image value containing .jpg, .webp or http is
                                                // loaded as a URL; anything else is treated as a
                                                // drawable name. getIdentifier returns 0 for an
                                                // unknown name rather than throwing, so the stored
                                                // resource id is used only when that lookup or
                                                // setImageResource throws.
                                                if ((collections.get(i).getImgUrl() != null) && !collections.get(i).getImgUrl().isEmpty() && (collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http")))
                                                    imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) collectionItemView.findViewById(R.id.iv_coll_image));
                                                else {
                                                    try {
                                                        int resId = context.getResources().getIdentifier(collections.get(i).getImgUrl(), "drawable", context.getPackageName());
                                                        ((ImageView) collectionItemView.findViewById(R.id.iv_coll_image)).setImageResource(resId);

                                                    } catch (Exception e) {
                                                        try {
                                                            ((ImageView) collectionItemView.findViewById(R.id.iv_coll_image)).setImageResource(collections.get(i).getImgResource());
                                                            e.printStackTrace();
                                                        } catch (Exception e2) {
                                                            e2.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ((TextView) collectionItemView.findViewById(R.id.tv_coll_name)).setText(collections.get(i).getName());
                                            collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.GONE);
                                            collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.INVISIBLE);
                                            // Collections already holding the recipe show the tick
                                            // and the underline.
                                            if (collectionNames.contains(collections.get(i).getName())) {
                                                collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                                ((ImageView) collectionItemView.findViewById(R.id.iv_coll_selected)).setImageResource(R.drawable.ic_done_white_24dp);
                                                collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.VISIBLE);
                                            }

                                            // finalI fixes this tile's index into collections for
                                            // its click handler.
                                            final int finalI = i;
                                            collectionItemView.findViewById(R.id.rl_collection_card).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        String timestamp = String.valueOf(System.currentTimeMillis());
                                                        int flag = 0;
                                                        // A tap toggles membership: a held collection is
                                                        // removed with flag 0, any other is added with flag
                                                        // 1, and one timestamp serves both the local change
                                                        // and the sync.
                                                        if (collectionNames.contains(collections.get(finalI).getName())) {
                                                            flag = 0;
                                                            collectionNames.remove(collections.get(finalI).getName());
                                                            ((ImageView) collectionItemView.findViewById(R.id.iv_coll_selected)).setImageResource(R.drawable.ic_done_white_24dp);
                                                            collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.INVISIBLE);
                                                            collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.INVISIBLE);
                                                            baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(finalI).getName(), recipe.getShort_code_original());
                                                        } else {
                                                            flag = 1;
                                                            collectionNames.add(collections.get(finalI).getName());
                                                            ((ImageView) collectionItemView.findViewById(R.id.iv_coll_selected)).setImageResource(R.drawable.ic_done_white_24dp);
                                                            collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                                            collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.VISIBLE);
                                                            baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(finalI).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), timestamp);
                                                        }
                                                        // The sync carries the updated list, so the server
                                                        // receives the whole current membership after each
                                                        // tap.
                                                        syncCollection(recipe, collectionNames, collections.get(finalI).getName(), flag, timestamp);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // The end text doubles as state for the end button:
                                                        // removeFav while the recipe is in no collection,
                                                        // the collection label otherwise, which makes that
                                                        // button keep the favourite.
                                                        if (collectionNames.size() == 0)
                                                            endview.setText(R.string.removeFav);
                                                        else
                                                            endview.setText(R.string.secondaddcollection);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            collectionsStrip.addView(collectionItemView);
                                        }
                                        ((MainActivity) context).toggleCollectionsSheet(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Not yet a favourite: the icon fills at once and the row is
                                    // written locally with status 1 before the server is told.
                                    mainImageViewHolder.favouriteIcon.setImageResource(R.drawable.fav_filled);
                                    database.insertFavourite(recipe, 1,0);

                                    /**pick the message shown when the end button is tapped*/
                                    if (BaseValues.favcount < 2) {
                                        // favcount is read before IncrFavCount raises it: a count
                                        // of 0 or 1 picks addFav, a count of 2 or more picks
                                        // addedFav.
                                        msg = context.getString(R.string.addFav);
                                    } else {
                                        msg = context.getString(R.string.addedFav);
                                    }
                                    BaseValues.IncrFavCount();
                                    updateFavourite(1, recipe);

                                    /**log recipe favoured event*/
                                    try {
                                        // Two events are logged, the second with the SIM country
                                        // in its label.
                                        BaseValues.logAnalytics("Recipe interactions","Recipe Favourited",recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                        BaseValues.logAnalytics("Recipe interactions","Recipe Favourited"+"  country-"+BaseValues.simcountry,recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    /**
                                     * after making a favourite change refresh collections lists
                                     * */
                                    try {
                                        // Same sheet rebuild as the removal branch, except the end
                                        // button reads No and shows the favourite message instead
                                        // of offering removal.
                                        LinearLayout collectionsStrip = (LinearLayout)((MainActivity) context).collectionsSheet.findViewById(R.id.linear_collections);
                                        try {
                                            collectionsStrip.removeAllViews();
                                            HorizontalScrollView horizontal_collectionscroller = (HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.coll_horizontal_scroll);
                                            horizontal_collectionscroller.scrollTo(0, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final TextView endview = ((MainActivity) context).collectionsSheet.findViewById(R.id.tv_coll_end_collection);
                                        RelativeLayout end_collection_layout = ((MainActivity) context).collectionsSheet.findViewById(R.id.rl_coll_end_added);
                                        endview.setText(R.string.No);
                                        LayoutInflater inflater_ = LayoutInflater.from(context);
                                        end_collection_layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The end tap toggles the sheet with true and shows
                                                // the favourite message; its undo-labelled action
                                                // opens the favourites collection screen and leaves
                                                // the favourite itself unchanged.
                                                try {
                                                    ((MainActivity) context).toggleCollectionsSheet(true);
                                                    /**snackbar with the favourite message*/
                                                    Snackbar snackbar = Snackbar
                                                            .make(mainImageViewHolder.mainImage, msg, Snackbar.LENGTH_LONG)
                                                            .setAction(context.getString(R.string.undo), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    try {
                                                                        // newTransition picks NavController navigation with
                                                                        // fades; otherwise a fragment transaction replaces
                                                                        // the container and is added to the back stack under
                                                                        // the category name.
                                                                        if (BaseValues.newTransition) {
                                                                            Bundle bundle = new Bundle();
                                                                            Category category = new Category();
                                                                            category.setDbname(context.getString(R.string.favourites));
                                                                            category.setName(context.getString(R.string.favourites));
                                                                            bundle.putSerializable("category", category);
                                                                            bundle.putString("type", "collections");
                                                                            navController.navigate(R.id.collectionFragment,bundle,new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                        }
                                                                        else {
                                                                            final FragmentTransaction ft = fragmentManager.beginTransaction();
                                                                            Fragment collectionsfragment = new CollectionsFragment();
                                                                            Bundle bundle = new Bundle();
                                                                            Category category = new Category();
                                                                            category.setDbname(context.getString(R.string.favourites));
                                                                            category.setName(context.getString(R.string.favourites));
                                                                            bundle.putSerializable("category", category);
                                                                            bundle.putString("type", "collections");
                                                                            collectionsfragment.setArguments(bundle);
                                    try {
                                        ft.setCustomAnimations(
                                                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ft.replace(R.id.container, collectionsfragment, context.getString(R.string.app_name_collections));
                                    ft.addToBackStack(category.getName());
                                    ft.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    snackbar.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        try {
                                            collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (collectionNames == null)
                                            collectionNames = new ArrayList<>();

                                        // read all collections from the db
                                        collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                        try {
                                            ViewGroup addCollectionView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionsStrip, false);
                                            addCollectionView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                            TextView textView = addCollectionView.findViewById(R.id.tv_coll_name);
                                            textView.setText(R.string.Add);
                                            addCollectionView.findViewById(R.id.bottom_selection_line).setVisibility(View.VISIBLE);
                                            addCollectionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view_) {
                                                    try {
                                                        ((MainActivity) context).toggleCollectionsSheet(true);
                                                        if (!BaseValues.logged_in) {
                                                            try {
                                                                ((MainActivity) context).openLogin(navController);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else
                                                            showAddCollectionView(collectionNames);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            collectionsStrip.addView(addCollectionView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        for (int i = 0; i < collections.size(); i++) {
                                            final ViewGroup collectionItemView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionsStrip, false);
                                            try {
                                                if ((collections.get(i).getImgUrl() != null) && !collections.get(i).getImgUrl().isEmpty() && (collections.get(i).getImgUrl().toLowerCase().contains(".jpg") || collections.get(i).getImgUrl().toLowerCase().contains(".webp") || collections.get(i).getImgUrl().toLowerCase().contains("http")))
                                                    imageLoader.displayImage(collections.get(i).getImgUrl(), (ImageView) collectionItemView.findViewById(R.id.iv_coll_image));
                                                else {
                                                    try {
                                                        int resId = context.getResources().getIdentifier(collections.get(i).getImgUrl(), "drawable", context.getPackageName());
                                                        ((ImageView) collectionItemView.findViewById(R.id.iv_coll_image)).setImageResource(resId);

                                                    } catch (Exception e) {
                                                        try {
                                                            ((ImageView) collectionItemView.findViewById(R.id.iv_coll_image)).setImageResource(collections.get(i).getImgResource());
                                                            e.printStackTrace();
                                                        } catch (Exception e2) {
                                                            e2.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ((TextView) collectionItemView.findViewById(R.id.tv_coll_name)).setText(collections.get(i).getName());
                                            collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.GONE);
                                            collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.INVISIBLE);
                                            if (collectionNames.contains(collections.get(i).getName())) {
                                                collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                                ((ImageView) collectionItemView.findViewById(R.id.iv_coll_selected)).setImageResource(R.drawable.ic_done_white_24dp);
                                                collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.VISIBLE);
                                            }

                                            final int finalI = i;
                                            collectionItemView.findViewById(R.id.rl_collection_card).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // Any tile tap here switches the end text to the
                                                        // collection label first, whether the tap adds or
                                                        // removes.
                                                        endview.setText(R.string.secondaddcollection);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        String timestamp = String.valueOf(System.currentTimeMillis());
                                                        int flag = 0;
                                                        if (collectionNames.contains(collections.get(finalI).getName())) {
                                                            flag = 0;
                                                            collectionNames.remove(collections.get(finalI).getName());
                                                            ((ImageView) collectionItemView.findViewById(R.id.iv_coll_selected)).setImageResource(R.drawable.ic_done_white_24dp);
                                                            collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.INVISIBLE);
                                                            collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.INVISIBLE);
                                                            baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(finalI).getName(), recipe.getShort_code_original());
                                                        } else {
                                                            flag = 1;
                                                            collectionNames.add(collections.get(finalI).getName());
                                                            ((ImageView) collectionItemView.findViewById(R.id.iv_coll_selected)).setImageResource(R.drawable.ic_done_white_24dp);
                                                            collectionItemView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                                            collectionItemView.findViewById(R.id.bottom_selection_line).setVisibility(View.VISIBLE);
                                                            baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(finalI).getName(), recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), timestamp);
                                                        }
                                                        syncCollection(recipe, collectionNames, collections.get(finalI).getName(), flag, timestamp);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            collectionsStrip.addView(collectionItemView);
                                        }
                                        ((MainActivity) context).toggleCollectionsSheet(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Closes the database opened for writing before either branch ran.
                                database.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Re-enables the icon disabled at the start of this handler.
                                mainImageViewHolder.favouriteIcon.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                /**load the main image, falling back to the thumbnail when offline and not cached*/
                try {
                    // Loads only when the view's tag differs from the recipe's image URL, so
                    // rebinding the same row does not restart the load.
                    if ((mainImageViewHolder.mainImage.getTag() == null || !mainImageViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) && !dataLoaded) {
                        // The full image is used when online or already in the disk cache;
                        // otherwise the thumbnail is shown.
                        if(BaseValues.isOnline(context,false) ||  !(DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null)) {
                            imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage,displayOptions);
                            mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                        }else {
                            imageLoader.displayImage(recipe.getThumb_url(), mainImageViewHolder.mainImage,displayOptions);
                            try {
                                // The recipe's image URL becomes the thumbnail URL, so later tag
                                // checks match and the next bind does not try the full image
                                // again; later code reading the image URL, such as collection
                                // inserts, gets the thumbnail too.
                                recipe.setImgUrl(recipe.getThumb_url());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mainImageViewHolder.mainImage.setTag(recipe.getThumb_url());
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isNumber and servingsCount decide whether the servings button shows and what
                // value the picker starts at.
                boolean isNumber = true;
                int servingsCount = 1;
                try {
                    // The first run of digits is parsed. "4 people" gives 4, and "2-3" gives 2.
                    // "Serves" with no digits is left as it is, which throws
                    // NumberFormatException. A null servings value throws on replaceFirst, and a
                    // run of digits past the int range also throws. Each of these failures sets
                    // isNumber to false and leaves servingsCount at 1.
                    servingsCount = Integer.parseInt(recipe.getServings().replaceFirst("^\\D*(\\d+)[\\s\\S]*$", "$1"));
                } catch (Exception e) {
                    isNumber = false;
                }
                // Hidden for any language other than "en", for servings without a number, and for
                // a count of 0. Example: "Serves" hides it, "4" keeps it in English. INVISIBLE
                // keeps the button's space.
                if (!BaseValues.selected_language.equals("en") || isNumber == false || servingsCount == 0)
                    mainImageViewHolder.servingsButton.setVisibility(View.INVISIBLE);
                if (!BaseValues.selected_language.equals("en"))
                    mainImageViewHolder.servingsButton.setVisibility(View.INVISIBLE);
                mainImageViewHolder.ingredientsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // This button uses the same favouriteClickPending flag as the favourite
                            // button, but with the branches reversed. A clear flag means the first
                            // tap, which sets it and passes the view on. A set flag means the
                            // action runs and the flag is cleared.
                            if(!favouriteClickPending){
                                try {
                                    favouriteClickPending=true;
                                    fadeOutAndClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                favouriteClickPending=false;
                                showIngredients();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                mainImageViewHolder.mealPlanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            try {
                                // Same two-click gate as the other buttons, using mealPlanClickPending. The
                                // first tap sets the flag and passes the view on. The next tap
                                // clears it and opens the meal planner.
                                if(!mealPlanClickPending){
                                mealPlanClickPending=true;
                                fadeOutAndClick(view);
                                return;
                                }else{
                                    mealPlanClickPending=false;
                                }
                                // Meal planning needs a login; the gate flag is already cleared,
                                // so the next tap after logging in starts a new two-click cycle.
                                if (!BaseValues.logged_in){
                                    ((MainActivity)context).openLogin(navController);
                                    return;
                                }

                                try {
                                                if (BaseValues.newTransition) {
                                                    Bundle bundle = new Bundle();
                                                    // The whole Recipe goes to the planner as a
                                                    // serializable argument.
                                                    bundle.putSerializable("recipe", recipe);
                                                    navController.navigate(R.id.addToMealPlannerFragment, bundle, new NavOptions.Builder()
                                                            .setEnterAnim(android.R.anim.fade_in)
                                                            .setExitAnim(android.R.anim.fade_out)
                                                            .build());
                                                }else {
                                                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                                                    Fragment fragment = new AddToMealPlannerFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("recipe", recipe);
                                                    fragment.setArguments(bundle);
                                                    ft.replace(R.id.container, fragment);
                                                    try {
                                                        ft.setCustomAnimations(
                                                                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ft.addToBackStack(BaseValues.sheduleMealTitle);
                                                    ft.commit();
                                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                }
                                                try {
                                                    BaseValues.logAnalytics("Recipe interactions", "Meal Plan opened", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Final copies let the dialog's OK handler use the values parsed at bind time.
                final int finalServingsCount = servingsCount;
                final boolean finalIsNumber = isNumber;
                mainImageViewHolder.servingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view_) {

                        try {
                            if(!servingsClickPending){
                                try {
                                    servingsClickPending=true;
                                    fadeOutAndClick(view_);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                servingsClickPending=false;
                                // A title-less, cancelable dialog holding a number picker and an
                                // OK card.
                                final Dialog dialog = new Dialog(context);
                                try {
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.serving_dialog_layout);
                                TextView titleTextView = null;
                                try {
                                    titleTextView = dialog.findViewById(R.id.title);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final NumberPicker servingsPicker = dialog.findViewById(R.id.number_picker_servings);
                                CardView dialogButton = dialog.findViewById(R.id.custom_dialog_ok_button);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view_) {
                                        try {
                                            int selectedServings = servingsPicker.getValue();
                                            // A request is sent only when the chosen count
                                            // differs, or when the original value had no number.
                                            // Example: original 4, picking 6 runs ServingsTask(6);
                                            // picking 4 sends nothing. The dialog is cancelled
                                            // after either path.
                                            if (finalServingsCount != selectedServings || (finalServingsCount == 1 && !finalIsNumber)) {
                                                new ServingsTask(selectedServings).execute();
                                            }
                                            else if(finalServingsCount != selectedServings)
                                                return;
                                            dialog.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });
                                servingsPicker.setValue(finalServingsCount);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


                break;
            case 2:
                // Nothing is bound for the ingredients title.
                IngredientsTitleViewHolder ingredientsTitleViewHolder = (IngredientsTitleViewHolder) holder;
                break;
            case 3:
                final IngredientsViewHolder ingredientsViewHolder = (IngredientsViewHolder) holder;
                // indices turns the row's position into an ingredient index, used for both the
                // tick state and the text.
                if (ingredientChecked.get(indices.get(position)) == true) {
                    ingredientsViewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_black_24dp);
                } else {
                    ingredientsViewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
                ingredientsViewHolder.ingredientText.setText(recipe.getIngredientsArrayList().get(indices.get(position)));
                /**
                 * change background for alternate ingredient rows
                 * */
                if ((indices.get(position) % 2) == 0) {
                    // Even ingredient indices get the shaded background; odd ones keep the layout
                    // default, which holds because each holder stays at one position.
                    ingredientsViewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.items_background));
                }
                // finalPosition keeps this row's position for the click handler.
                final int finalPosition = position;
                ingredientsViewHolder.selectArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //if already ticked then delete it from database and change icon
                            commentsDataSource.open();
                            // The database, not the flag list, decides what a tap does: a listed
                            // ingredient is removed and an unlisted one added, and the flag and
                            // icon are then set to match.
                            if (commentsDataSource.checkDuplicate(APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(indices.get(finalPosition))).replaceAll(""), recipe.getRecipeName())) {
                                ingredientsViewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(indices.get(finalPosition))).replaceAll(""));
                                ingredientChecked.set(indices.get(finalPosition), false);
                                Snackbar.make(rootView, context.getString(R.string.removedShopping), Snackbar.LENGTH_SHORT).show();
                                // The ingredient sent here keeps its apostrophes, unlike the
                                // stored key.
                                try {
                                    /**send shopping list removal data*/
                                    baseValues.sendShoppingListData(context,recipe.getShortCode(),recipe.getIngredientsArrayList().get(indices.get(finalPosition)),false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    BaseValues.logAnalytics("Recipe interactions","Removed from ShoppingList",recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //if unticked then insert into database
                                ingredientsViewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_black_24dp);
                                // Stored under the stripped name with the recipe name and short
                                // code.
                                commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(indices.get(finalPosition))).replaceAll(""), recipe.getRecipeName(),recipe.getShortCode());


                                ingredientChecked.set(indices.get(finalPosition), true);
                                Snackbar snackbar = Snackbar
                                        .make(rootView, context.getString(R.string.Check_in_shopping_list), Snackbar.LENGTH_LONG)
                                .setAction(context.getString(R.string.goToShoppingList),new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         try {
                                             if(BaseValues.newTransition){
                                                 NavOptions.Builder options=new NavOptions.Builder()
                                                         .setEnterAnim(android.R.anim.fade_in)
                                                         .setExitAnim(android.R.anim.fade_out);
                                                 navController.navigate(R.id.shoppingListFragment,null,options.build());

                                             } else{
                                                 final FragmentTransaction ft = fragmentManager.beginTransaction();
                                                 Fragment fragment = new ShoppingList();
                                                 try {
                                                     ft.setCustomAnimations(
                                                             android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }

                                                 ft.replace(R.id.container, fragment);
                                                 ft.addToBackStack(BaseValues.shoppingListTitle);
                                                 ft.commit();
                                                 Log.e("fragmenttransaction", "fragmenttransaction");
                                             }
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 });
                                snackbar.show();
                                try {
                                    BaseValues.logAnalytics("Recipe interactions","Added to ShoppingList",recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    /**send shopping list data*/
                                    baseValues.sendShoppingListData(context,recipe.getShortCode(),recipe.getIngredientsArrayList().get(indices.get(finalPosition)),true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closed after either branch and after an exception, since this line sits
                        // outside the try.
                        commentsDataSource.close();
                    }
                });
                break;
            case 13:

                try {
                    DockedImageHolder dockedImageHolder = (DockedImageHolder) holder;
                    // Image and link come from fields on RecipeFragment, read at bind time and at
                    // tap time.
                    imageLoader.displayImage(recipeFragment.dockedImageUrl, dockedImageHolder.adImage,imageOptions);
                    dockedImageHolder.adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                String deeplink = recipeFragment.dockedDeeplink;
                                // For cooking-mode docks the recipe code is added as a query
                                // parameter: "cook" becomes "cook?code=abc" and "cook?a=1" becomes
                                // "cook?a=1&code=abc".
                                if((recipeFragment.dockedType!=null) &&recipeFragment.dockedType.equals("cookingmode") && deeplink!=null){
                                    if (deeplink.contains("?"))
                                        deeplink = deeplink + "&code=" + recipe.getShortCode();
                                    else deeplink = deeplink + "?code=" + recipe.getShortCode();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "opened", "from docked", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The logged deeplink is the unmodified one from
                                    // RecipeFragment.
                                    BaseValues.logAnalytics("Cooking mode", "deeplink", recipeFragment.dockedDeeplink, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "imageurl", recipeFragment.dockedImageUrl, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((MainActivity) context).openUrl(deeplink,recipe.getRecipeName(), false,navController);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 4:
                try {
                    AdViewHolder adViewHolder = ((AdViewHolder) holder);
                    // No ad, a premium user or an ads-removal purchase hides the whole ad view.
                    if (nativeAd == null || BaseValues.premium || BaseValues.removeads_IAP) {
                        adViewHolder.adView.setVisibility(View.GONE);
                    } else {

                        // Asset views are registered with the ad view before they are filled, and
                        // setNativeAd comes last, after every view is set.
                        adViewHolder.adView.setHeadlineView(adViewHolder.headline);
                        adViewHolder.adView.setCallToActionView(adViewHolder.callToAction);
                        adViewHolder.adView.setIconView(adViewHolder.icon);
                        adViewHolder.adView.setPriceView(adViewHolder.price);


                        // A null icon throws here and skips the rest of this row, caught below.
                        imageLoader.displayImage(nativeAd.getIcon().getUri().toString(), adViewHolder.icon);

                        ((TextView) adViewHolder.adView.getHeadlineView()).setText(nativeAd.getHeadline());
                        try {
                            ((TextView) adViewHolder.adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Price and rating are hidden with INVISIBLE when absent, keeping
                            // their space.
                            if (nativeAd.getPrice() == null) {
                                adViewHolder.adView.getPriceView().setVisibility(View.INVISIBLE);
                            } else {
                                adViewHolder.adView.getPriceView().setVisibility(View.VISIBLE);
                                ((TextView) adViewHolder.adView.getPriceView()).setText(nativeAd.getPrice());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            adViewHolder.adView.setStarRatingView(adViewHolder.adView.findViewById(R.id.ratingadmob));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (nativeAd.getStarRating() == null) {
                                adViewHolder.adView.getStarRatingView().setVisibility(View.INVISIBLE);
                            } else {
                                ((RatingBar) adViewHolder.adView.getStarRatingView())
                                        .setRating(nativeAd.getStarRating().floatValue());
                                adViewHolder.adView.getStarRatingView().setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adViewHolder.adView.setVisibility(View.VISIBLE);

                        adViewHolder.adView.setNativeAd(nativeAd);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 5:
                StartCookingViewHolder startCookingViewHolder = (StartCookingViewHolder) holder;
                startCookingViewHolder.cookingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            try {
                                // The cooking-mode page URL is built from a Base64 constant, the
                                // short code, hidetoolbar=true and the shared parameters; both
                                // navigation paths pass the same URL, title and cookingmode flag.
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                    bundle.putString("title", recipe.getRecipeName());
                                    bundle.putBoolean("cookingmode", true);


                                    navController.navigate(R.id.webViewFragment,bundle , new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                } else {
                                    Fragment fragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                    bundle.putString("title", recipe.getRecipeName());
                                    bundle.putBoolean("cookingmode", true);
                                    fragment.setArguments(bundle);
                                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.setCustomAnimations(
                                            android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    ft.replace(R.id.container, fragment, "Cooking mode");
                                    ft.addToBackStack("Cooking mode");
                                    ft.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Start cooking", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                startCookingViewHolder.forkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view_) {
                        try {
                            AlertDialog alertDialog;
                            // The first fork shows an introduction: Cancel clears the first-fork
                            // flag and starts the import anyway, OK clears it and opens the
                            // tutorial. Later forks ask yes or no.
                            if (BaseValues.first_fork) {
                                alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle(context.getString(R.string.New_native_fork));
                                alertDialog.setMessage(context.getString(R.string.Why_new_fork));
                                final AlertDialog finalAlertDialog = alertDialog;
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.Cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    finalAlertDialog.cancel();
                                                    BaseValues.setFirstFork(false);
                                                    Map<String, String> customEvents = new HashMap<String, String>();
                                                    customEvents.put("recipe name", recipe.getRecipeName());
                                                    customEvents.put("recipe url", recipe.getShortCode());
                                                    customEvents.put("country", BaseValues.simcountry);
                                                    try {
                                                        BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Intent i = new Intent(context, ImportActivity.class);
                                                    i.putExtra("title", context.getString(R.string.addfork));
                                                    i.putExtra("source", "nativeImport");
                                                    // The import URL is the short code followed by
                                                    // "&isnative=1", for example "abc&isnative=1".
                                                    i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                                    context.startActivity(i);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    BaseValues.setFirstFork(false);
                                                    Intent intent = new Intent(context, Tutorial_Slider.class);
                                                    context.startActivity(intent);
                                                    finalAlertDialog.cancel();
                                                    BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                alertDialog.setIcon(R.drawable.ic_info_black_24dp);
                                // Not cancelable, so the dialog closes only through its buttons.
                                alertDialog.setCancelable(false);
                            } else {
                                alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle(context.getString(R.string.New_fork));
                                alertDialog.setMessage(context.getString(R.string.Why_new_fork_notfirst));
                                final AlertDialog finalAlertDialog = alertDialog;
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                finalAlertDialog.cancel();
                                                Map<String, String> customEvents = new HashMap<String, String>();
                                                customEvents.put("recipe name", recipe.getRecipeName());
                                                customEvents.put("recipe url", recipe.getShortCode());
                                                customEvents.put("country", BaseValues.simcountry);
                                                try {
                                                    BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Intent i = new Intent(context, ImportActivity.class);
                                                i.putExtra("title", context.getString(R.string.addfork));
                                                i.putExtra("source", "nativeImport");
                                                i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                                context.startActivity(i);
                                            }
                                        });
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.No),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    finalAlertDialog.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                alertDialog.setCancelable(false);
                                alertDialog.setIcon(R.drawable.ic_info_black_24dp);
                            }
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 6:
                final ActionsHolder actionsHolder= (ActionsHolder) holder;
                // The row's label, icon and handler follow allIngredientsAdded at bind time;
                // notifyDataSetChanged after add-all or remove-all rebinds it with the other
                // handler.
                if(allIngredientsAdded) {
                    actionsHolder.shoppingText.setText(context.getString(R.string.all_ingredients_added));
                    actionsHolder.icon.setImageResource(R.drawable.ic_playlist_add_check_black_24dp);
                    actionsHolder.shoppingText.setText(context.getString(R.string.all_ingredients_added));
                    actionsHolder.addAllRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                try {
                                    // shoppingAllClickPending gates both the add-all and the remove-all
                                    // handlers. The first tap sets it and passes the view on, and
                                    // the next tap shows the confirmation.
                                    if (shoppingAllClickPending) {
                                        shoppingAllClickPending = false;
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string.remove_ingredients_shopping) // Set Dialog Title
                                                )
                                                .setMessage(context.getString(R.string.sureremoveingredients)) // Set Dialog Message
                                                .setPositiveButton(context.getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    commentsDataSource.open();
                                                                    // position walks the ingredients in order to clear
                                                                    // each flag.
                                                                    int position = 0;
                                                                    for (String ingredientName : recipe.getIngredientsArrayList()) {
                                                                        // Add-all and remove-all strip every apostrophe from
                                                                        // the ingredient name before using it as the key.
                                                                        // For example, "baker's yeast" becomes "bakers
                                                                        // yeast", as a single-row tap does.
                                                                        ingredientName = APOSTROPHE_PATTERN.matcher(ingredientName).replaceAll("");
                                                                        commentsDataSource.deleteComment(recipe.getRecipeName(), ingredientName);
                                                                        ingredientChecked.set(position, false);
                                                                        position++;

                                                                    }
                                                                    commentsDataSource.close();
                                                                    allIngredientsAdded = false;
                                                                    Snackbar.make(rootView, context.getString(R.string.ingredientsRemoved), Snackbar.LENGTH_SHORT).show();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    notifyDataSetChanged();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // "1" stands in the ingredient argument for a
                                                                    // whole-recipe change, with false for removal.
                                                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton(context.getString(R.string.Cancel), null)
                                                .show();
                                    } else {
                                        shoppingAllClickPending = true;
                                        fadeOutAndClick(view);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }});
                }else{
                    actionsHolder.shoppingText.setText(context.getString(R.string.shoppingListAddAll));
                    actionsHolder.icon.setImageResource(R.drawable.ic_playlist_add_black_24dp);
                    actionsHolder.addAllRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view_) {
                            try {
                                try {
                                    if (shoppingAllClickPending) {
                                        shoppingAllClickPending = false;
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string.addall_ingredients) // Set Dialog Title

                                                )
                                                .setMessage(context.getString(R.string.shoppinglistaddall_desc)) // Set Dialog Message
                                                .setPositiveButton(context.getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    commentsDataSource.open();
                                                                    Snackbar snackbar;
                                                                    int position = 0;
                                                                    for (String ingredientName : recipe.getIngredientsArrayList()) {
                                                                        // Only unticked ingredients are written, so add-all
                                                                        // does not add entries for ones already listed.
                                                                        if (!ingredientChecked.get(position)) {
                                                                            ingredientName = APOSTROPHE_PATTERN.matcher(ingredientName).replaceAll("");
                                                                            commentsDataSource.createComment(ingredientName, recipe.getRecipeName(), recipe.getShortCode());
                                                                            ingredientChecked.set(position, true);
                                                                        }
                                                                        position++;
                                                                    }
                                                                    commentsDataSource.close();
                                                                    allIngredientsAdded = true;
                                                                    snackbar = Snackbar.make(rootView, context.getString(R.string.addedToshopping), Snackbar.LENGTH_LONG)
                                                                            .setAction(context.getString(R.string.goToShoppingList),new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    try {
                                                                                        if(BaseValues.newTransition){
                                                                                            navController.navigate(R.id.shoppingListFragment,null,new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                                        }else {
                                                                                            final FragmentTransaction ft = fragmentManager.beginTransaction();
                                                                                            Fragment fragment = new ShoppingList();
                                                                                            try {
                                                                                                ft.setCustomAnimations(
                                                                                                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            ft.replace(R.id.container, fragment);
                                                                                            ft.addToBackStack(BaseValues.shoppingListTitle);
                                                                                            ft.commit();
                                                                                            Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            });
                                                                    snackbar.show();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    notifyDataSetChanged();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // true marks the whole-recipe addition.
                                                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton(context.getString(R.string.Cancel), null)
                                                .show();

                                    } else {
                                        shoppingAllClickPending =true;
                                        fadeOutAndClick(view_);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                actionsHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Share uses the shareClickPending flag as its two-click gate. The first tap only
                        // sets it and passes the view on.
                        if(!shareClickPending) {
                            shareClickPending=true;
                            try {
                                fadeOutAndClick(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }else shareClickPending=false;
                        try {
                            shareRecipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            BaseValues.logAnalytics("Recipe interactions","Recipe share invoked","Middle share Button",false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // A share event with content type and item id goes to MainActivity's
                            // analytics.
                            Bundle shareEventParams=new Bundle();
                            shareEventParams.putString("content_type", "recipe");
                            shareEventParams.putString("item_id", recipe.getRecipeName());
                            ((MainActivity)context).analytics.logEvent("share",shareEventParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                actionsHolder.wearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The wear button uses the wearClickPending flag as its two-click gate.
                            if(!wearClickPending) {
                                wearClickPending=true;
                                fadeOutAndClick(view);
                                return;
                            }else
                                wearClickPending=false;

                            try {
                                // The first use shows a notice; Yes stores the flag in preferences
                                // and then shows the wear dialog, No just closes.
                                if (BaseValues.firstWearNotification) {
                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.android_wear)) // Set Dialog Title
                                            .setMessage(context.getString(R.string.oldwearnoticemsg)) // Set Dialog Message
                                            .setPositiveButton(R.string.Yes,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                SharedPreferences.Editor editor = BaseValues.prefs.edit();
                                                                editor.putBoolean("firstWearNotification", false);
                                                                editor.apply();
                                                                BaseValues.firstWearNotification = false;
                                                                showWearNotificationDialog();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(R.string.No,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            try {
                                                                dialogInterface.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                            .setIcon(R.drawable.ic_close_black_watch)
                                            .show();
                                } else
                                    showWearNotificationDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Android Wear Button", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                actionsHolder.printLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view_) {
                        // The print and PDF button uses the printClickPending flag as its two-click
                        // gate.
                        if(!printClickPending) {
                            printClickPending=true;
                            try {
                                fadeOutAndClick(view_);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }else
                            printClickPending=false;
                        /**
                         * Check permission to save pdf and then proceed
                         */
                        try {
                            // Requests the storage permission with request code 331 when it is
                            // missing, but the print dialog below opens at once either way.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 331);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new AlertDialog.Builder(context)
                                .setCancelable(true)
                                .setMessage(context.getString(R.string.PrintSavePdfInfo)) // Set Dialog Message
                                .setPositiveButton(context.getString(R.string.Print), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Free users in a build offering premium get a trial
                                                // dialog; everyone else goes straight to
                                                // onPdfGenerated.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean def = BaseValues.debugging;
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(true)
                                                            .setTitle(R.string.makePremiumFeaturePdf_title)
                                                            .setMessage(context.getString(R.string.remainingCount) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.makePremiumFeaturePdf))
                                                            .setPositiveButton(context.getString(R.string.useTrial), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        // A trial is spent only when one is left, after the
                                                                        // PDF work has started.
                                                                        if (BaseValues.trialLeftPrint != 0) {
                                                                            onPdfGenerated("print");
                                                                            BaseValues.DecrementTrialsCountPrint();
                                                                        }


                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(context.getString(R.string.UpgradePremium), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        dialog.cancel();
                                                                        ((MainActivity) context).openUrl("recipes.example/premium", context.getString(R.string.Send_us_feedback), false,navController);
                                                                        try {
                                                                            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();
                                                    // With no trials left the use-trial button is
                                                    // disabled once the dialog shows, since AlertDialog
                                                    // creates its buttons only when shown.
                                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(android.content.DialogInterface dialogInterface) {
                                                            try {
                                                                if (BaseValues.trialLeftPrint == 0)
                                                                    ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    alertDialog.show();
                                                } else {
                                                    try {
                                                        onPdfGenerated("print");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.SavePdf), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        try {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "save as pdf clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean def = BaseValues.debugging;
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(true)
                                                            .setTitle(R.string.makePremiumFeaturePdf_title)
                                                            .setMessage(context.getString(R.string.remainingCount) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.makePremiumFeaturePdf))
                                                            .setPositiveButton(context.getString(R.string.useTrial), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    /** Save recipe image and text in a pdf*/
                                                                    try {
                                                                        // The save trial path spends a trial without
                                                                        // checking the count here; with none left the
                                                                        // disabled button keeps this handler from running.
                                                                        onPdfGenerated("save");
                                                                        BaseValues.DecrementTrialsCountPrint();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(context.getString(R.string.UpgradePremium), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        dialog.cancel();
                                                                        ((MainActivity) context).openUrl("recipes.example/premium", context.getString(R.string.Send_us_feedback), false,navController);
                                                                        try {
                                                                            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();
                                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(android.content.DialogInterface dialogInterface) {
                                                            try {
                                                                if (BaseValues.trialLeftPrint == 0)
                                                                    ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    alertDialog.show();
                                                } else {

                                                    try {
                                                        onPdfGenerated("save");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })

                                .create().show();
                    }
                });
                break;
            case 10:
                final RelatedTitleHolder relatedTitleHolder= (RelatedTitleHolder) holder;
                // The title shows only when the shared related list exists and is non-empty.
                if(relatedRecipes!=null && relatedRecipes.size()>0) {
                    relatedTitleHolder.textView.setVisibility(View.VISIBLE);
                }else relatedTitleHolder.textView.setVisibility(View.GONE);
                break;
            case 14:
                try {
                    CalorieViewHolder calorieViewHolder= (CalorieViewHolder)holder;
                    // Each nutrition value is set when present and hidden with GONE when null or
                    // empty; holders stay at their position, so a hidden value stays hidden on
                    // later binds.
                    if((recipe.getCalValue()!=null) && !recipe.getCalValue().isEmpty())
                    calorieViewHolder.caloriesValue.setText(recipe.getCalValue());
                    else
                        calorieViewHolder.caloriesValue.setVisibility(View.GONE);
                    if((recipe.getProtValue()!=null)&& !recipe.getProtValue().isEmpty())
                    calorieViewHolder.proteinValue.setText(recipe.getProtValue());
                    else
                        calorieViewHolder.proteinValue.setVisibility(View.GONE);
                    if((recipe.getFatValue()!=null)&& !recipe.getFatValue().isEmpty())
                    calorieViewHolder.fatValue.setText(recipe.getFatValue());
                    else calorieViewHolder.fatValue.setVisibility(View.GONE);
                    if((recipe.getCarbValue()!=null) && !recipe.getCarbValue().isEmpty())
                    calorieViewHolder.carbValue.setText(recipe.getCarbValue());
                    else
                        calorieViewHolder.carbValue.setVisibility(View.GONE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 7:
                final RecipeListHolder relatedListHolder=(RecipeListHolder)holder;
                try {
                    // emptyRelatedFlag becomes 1 the first time the row binds with no related
                    // recipes.
                    if((relatedRecipes==null || relatedRecipes.size()==0) && emptyRelatedFlag==0)
                        emptyRelatedFlag=1;
                    // relatedListSet here marks the related list as already set. It is set only
                    // once more than two related recipes exist. With two or fewer, the empty
                    // layout is hidden and the row binds again on each pass.
                    if(!relatedListSet){
                    if(relatedRecipes!=null && relatedRecipes.size()>2) {
                        // Horizontal inner list with nested scrolling off, so the outer list keeps
                        // vertical scrolling.
                        relatedListHolder.innerList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                        relatedListHolder.innerList.setNestedScrollingEnabled(false);
                        // RecipeAdapter gets the same shared list object the outer adapter holds.
                        relatedListHolder.innerList.setAdapter(new RecipeAdapter(relatedRecipes));
                        relatedListSet=true;
                    }
                   else    try {relatedListHolder.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }
                }
                    } catch (Exception e2) {
                    e2.printStackTrace();
                    try {relatedListHolder.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }

                }
                break;
            case 8:
                final RecipeListHolder exploreListHolder= (RecipeListHolder) holder;
                try {
                    // Categories come from MainActivity; more than two are needed to show the
                    // list, which is set up once.
                    if(((MainActivity)context).exploreCategories!=null && !categoriesSet && ((MainActivity)context).exploreCategories.size()>2){
                        categoriesSet=true;
                        try {
                            exploreListHolder.title.setText(context.getString(R.string.Explore));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        exploreListHolder.innerList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                        exploreListHolder.innerList.setNestedScrollingEnabled(false);
                        exploreListHolder.innerList.setAdapter(new CategoryAdapter(((MainActivity)context).exploreCategories));
                    }
                    else    if(!categoriesSet) try {exploreListHolder.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {exploreListHolder.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }
                }
                break;
            case 9:
                DirectionsTitleHolder directionsTitleHolder= (DirectionsTitleHolder)holder;
                try {
                    if(!directionsTitleSeen){
                        directionsTitleSeen=true;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                break;
            case 11:
                final ButtonRowViewHolder buttonRowHolder= (ButtonRowViewHolder) holder;
                buttonRowHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Same share action as the middle button but without a two-click gate;
                            // the analytics label records which button was used.
                            shareRecipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            BaseValues.logAnalytics("Recipe interactions","Recipe share invoked","Bottom share Button",false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Bundle shareEventParams=new Bundle();
                            shareEventParams.putString("content_type", "recipe");
                            shareEventParams.putString("item_id", recipe.getRecipeName());
                            ((MainActivity)context).analytics.logEvent("share",shareEventParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 12:
                try {
                    DmcaViewHolder dmcaViewHolder= (DmcaViewHolder) holder;
                    dmcaViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The report page URL is a Base64 constant plus the short code
                                    // and shared parameters.
                                    if ( BaseValues.newTransition){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",
                                                new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                        navController.navigate(R.id.webViewFragment,bundle,new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                        return;
                                    }
                                    Fragment fragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url",
                                            new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    fragment.setArguments(bundle);
                                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    ft.replace(R.id.container, fragment, "Report recipe");
                                    ft.addToBackStack("Report recipe");
                                    ft.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            // here details are the info in json format
            case 15:
                final InfoHolder infoHolder= (InfoHolder) holder;
                try {
                    boolean anyFieldShown=false;
                    // Each field shows only when its key exists: JSONObject.getString throws for a
                    // missing key, the exception is caught, and that field keeps its layout state.
                    // The null checks never fail, since getString does not return null.
                    if(recipe.getInfoJson()!=null) {
                        try{
                            if(recipe.getInfoJson().getString("title")!=null){
                                infoHolder.titleText.setText(recipe.getInfoJson().getString("title"));
                                infoHolder.container.setVisibility(View.VISIBLE);
                                infoHolder.titleText.setVisibility(View.VISIBLE);
                                anyFieldShown=true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            if(recipe.getInfoJson().getString("name")!=null){
                                infoHolder.name.setText(recipe.getInfoJson().getString("name"));
                                infoHolder.container.setVisibility(View.VISIBLE);
                                infoHolder.name.setVisibility(View.VISIBLE);
                                anyFieldShown=true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            if(recipe.getInfoJson().getString("desc")!=null){
                                infoHolder.descriptionText.setText(recipe.getInfoJson().getString("desc"));
                                infoHolder.container.setVisibility(View.VISIBLE);
                                infoHolder.descriptionText.setVisibility(View.VISIBLE);
                                anyFieldShown=true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The tap handler and divider are set only when at least one field showed.
                        if(anyFieldShown){
                            try{
                                infoHolder.container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            try {
                                                // Opens the JSON's deeplink; a missing key throws
                                                // and the tap does nothing.
                                                if (recipe.getInfoJson().getString("deeplink") != null) {
                                                    ((MainActivity)context).openUrl(recipe.getInfoJson().getString("deeplink"), "",false,navController);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                infoHolder.divider.setVisibility(View.VISIBLE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;




        }
    }

    /**
     * Adds every ingredient not yet ticked to the shopping list, ticks them all and rebinds every
     * row; the same as the add-all dialog without its confirmation, message or report.
     */
    public void saveIngredientComments() {

        try {
            commentsDataSource.open();

            int i = 0;
            for (String name : recipe.getIngredientsArrayList()) {
                // Walks ingredients and flags by the same index, so ingredientChecked needs at
                // least one flag per ingredient.
                if (!ingredientChecked.get(i)) {
                    commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(name).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    ingredientChecked.set(i, true);
                }
                i = i + 1;
            }
            commentsDataSource.close();
            allIngredientsAdded = true;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks whether to open the saved PDF; Yes calls openPdf and No does nothing. PdfExportTask
     * shows it after a successful save.
     */
    public void offerOpenPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");

                // Set up the buttons
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openPdf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                androidx.appcompat.app.AlertDialog alertDialog = builder.create();

                alertDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens recipeName.pdf from the app's external Downloads folder in a PDF viewer through a
     * content URI. The FileProvider authority is the package name plus ".provider", which must
     * match the provider declared for the app.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                File pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, "application/pdf");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Grants read access on the URI to each activity that can view it.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setFlags replaces every flag set above, including the read grant, so viewers get
                // access from the explicit grants in the loop.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // With no viewer installed, startActivity throws and the empty catch drops it.
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a custom share chooser: one explicit intent per share activity, with text and type
     * chosen by package name, ordered so a few kinds of app come first.
     */
    public void shareRecipe() {
        try {
            Resources resources = context.getResources();

            String url = "http://recipebox.example/recipe/" + recipe.getShortCode();
            // Non-English text puts name, tag line with app name, URL and hashtag on separate
            // lines; English replaces it with a one-line invitation followed by the URL.
            String description = recipe.getRecipeName() + " \n" + context.getString(R.string.customTagsTitle) + " " + context.getString(R.string.app_name) + " \n" + url + " \n #recipebox";
            if (BaseValues.selected_language.equals("en")) {
                description = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(R.string.app_name) + ".  #recipebox \n" + url;
            }
            // The subject is used only for the mail package patterns.
            String subject = recipe.getRecipeName() + " " + context.getString(R.string.app_name) + " #recipebox";
            final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            final PackageManager pm = context.getPackageManager();
            // Lists every activity that accepts plain-text sends; each becomes its own explicit
            // intent below.
            final List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
            final List<LabeledIntent> intentList = new ArrayList<>();
            try {
                DiskCacheUtils.findInCache(recipe.getImgUrl(),
                        imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < matches.size(); i++) {

                final ResolveInfo info = matches.get(i);
                final String pname = info.activityInfo.packageName;
                // Targets whose package name contains "garrivia", "translate" or "nfc" are left out
                // of the chooser.
                if (!pname.contains("garrivia") && !pname.contains("translate") && !pname.contains("nfc")) {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(pname, info.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    // Two named social packages get plain text, the mail package patterns get
                    // message/rfc822 with a subject, and all others get plain text.
                    if (pname.contains("facebook") || pname.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, description);
                    } else if (pname.contains("android.apps.inbox") || pname.contains("android.gm")) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, description);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.setType("message/rfc822");
                    } else {

                        try {
                            intent.setType("text/plain");
                        } catch (Exception e) {
                            intent.setType("text/plain");
                            e.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, description);
                    }
                    // Bluetooth goes first, messaging apps right after the first entry, the rest at the end
                    if (pname.contains("bluetooth")) {
                        // Example: found in the order mail app, messaging app, bluetooth, the list
                        // grows [mail], then [mail, messaging], then [bluetooth, mail, messaging].
                        // A messaging app found first goes in as the first entry, since index 1
                        // needs a non-empty list.
                        intentList.add(0, new LabeledIntent(intent, pname,
                                info.loadLabel(pm), info.icon));
                    } else if (intentList.size() > 0 && (pname.contains("messaging") || pname.contains("whatsapp")
                            || pname.contains("android.talk") || pname.contains("com.facebook.orca")
                            || pname.contains("telegram.messenger") || pname.contains("com.bsb.hike")
                            || pname.contains("viber.voip") || pname.contains("com.tencent.mm")
                            || pname.contains("line.android") || pname.contains(".android.talk"))) {

                        intentList.add(1, new LabeledIntent(intent, pname,
                                info.loadLabel(pm), info.icon));
                    } else {
                        intentList.add(new LabeledIntent(intent, pname,
                                info.loadLabel(pm), info.icon));
                    }
                }
            }

            // The first entry becomes the chooser's main intent and the rest its initial intents.
            // With no entries, get(0) throws and no chooser opens.
            final Intent chooserIntent = Intent.createChooser(intentList.get(0), resources.getString(R.string.chooser_title));

            intentList.remove(0);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ingredient list in a dialog; tapping an ingredient closes the dialog and opens the
     * converter page for it.
     */
    public void showIngredients() {
        try {
            final Dialog ingredientsDialog = new Dialog(context);

            try {
                ingredientsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            ingredientsDialog.setCancelable(true);
            ingredientsDialog.setContentView(R.layout.ingredient_hover);
            try {
                TextView txt2 = ingredientsDialog.findViewById(R.id.textView62);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListView listView = ingredientsDialog.findViewById(R.id.shopListView);

            // The row count equals the ingredient count, and the dialog is passed so a tap can
            // cancel it.
            final IngredientListAdapter listAdapter = new IngredientListAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), ingredientsDialog);
            listView.setAdapter(listAdapter);
            ingredientsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Continue clears the first-use flag in memory and preferences and posts the directions
     * notification; cancel closes the dialog.
     */
    public void showWearNotificationDialog() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.touchtosend_preference_title))
                    .setMessage(context.getString(R.string.wearPermissionMessage))
                    .setPositiveButton(R.string.cont, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                BaseValues.firstWearNotification = false;
                                showWearDirectionsNotification();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setIcon(R.drawable.ic_watch_black_24dp)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Horizontal list of explore categories. Each position has its own view type, so every holder
     * is created for one position.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Category> categories;

        public CategoryAdapter(ArrayList<Category> arrayList) {
            categories = arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            CategoryHolder vh = null;
            try {
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.relcatitem, parent, false);
                vh = new CategoryHolder(v1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rholder, final int position) {

            try {
                CategoryHolder holder = (CategoryHolder) rholder;
                holder.cardView.setVisibility(View.VISIBLE);
                try {
                    if (categories.get(position).getImgUrl() != null && !categories.get(position).getImgUrl().isEmpty()) {
                        imageLoader.displayImage(categories.get(position).getImgUrl(), holder.imageView);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.nameView.setText(categories.get(position).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // A dbname containing the site domain opens as a URL; other categories
                            // open the category grid.
                            if (categories.get(position).getDbname().contains("recipebox.example")) {
                                ((MainActivity) context).openUrl(categories.get(position).getDbname(),
                                        categories.get(position).getName(), false, navController);
                                return;
                            }
                            if (BaseValues.newTransition) {
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("category", categories.get(position));
                                bundle.putString("type", "category");
                                NavOptions.Builder navOptions = new NavOptions.Builder();
                                navOptions.setEnterAnim(android.R.anim.fade_in);
                                navOptions.setExitAnim(android.R.anim.fade_out);
                                navController.navigate(R.id.categoryGridFragment, bundle, navOptions.build());
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {

                            FragmentTransaction t = fragmentManager.beginTransaction();
                            Fragment selectFragment;
                            selectFragment = new GridFragment();
                            try {
                                t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final Bundle bundle = new Bundle();
                            Category selectedCategory=categories.get(position);
                            bundle.putSerializable("category", selectedCategory);
                            bundle.putString("type", "category");
                            selectFragment.setArguments(bundle);
                            // The fragment-transaction path replaces fragment_holder and adds to
                            // the back stack under the category name.
                            t.replace(R.id.fragment_holder, selectFragment);

                            t.addToBackStack(selectedCategory.getName());
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            t.commit();
                            Log.e("fragmenttransaction", "fragmenttransaction");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            try {
                // A null list throws and is caught, giving 0 rows.
                return categories.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        class CategoryHolder extends RecyclerView.ViewHolder {

            final TextView nameView;
            final ImageView imageView;
            final CardView cardView;

            public CategoryHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.caat_title);
                imageView = itemView.findViewById(R.id.caat_image1);
                cardView = itemView.findViewById(R.id.cardview);
            }
        }
    }

    /**
     * Lists related recipes, starting relatedSkipCount items in when at least four would remain.
     */
    public class RecipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Recipe> recipes;

        /**
         * Row count, fixed in the constructor.
         */
        int visibleCount = 0;
        /**
         * false when the list is shown from index 0.
         */
        boolean skipLeading = true;

        /**
         * With 10 recipes and relatedSkipCount 3, visibleCount is 7 and rows 0..6 show recipes 3..9.
         * With 5 recipes and relatedSkipCount 3 only 2 would remain, so all 5 are shown from index 0
         * and skipLeading is false. The count is fixed here, but onBindViewHolder reads relatedSkipCount
         * on every bind, so both must see the same value.
         */
        public RecipeAdapter(ArrayList<Recipe> arrayList) {
            recipes = arrayList;

            // Skip the first relatedSkipCount recipes unless fewer than four would be left
            visibleCount = arrayList.size() - relatedSkipCount;
            if (visibleCount < 4) {
                this.skipLeading = false;
                visibleCount = arrayList.size();
            } else {
                skipLeading = true;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RelatedRecipeHolder vh = null;
            try {
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.relrecipeitem, parent, false);
                vh = new RelatedRecipeHolder(v1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rholder, final int position) {
            // This applies the same shift as the constructor. When skipLeading is false, rows map one
            // to one. Otherwise row n shows recipes[n + relatedSkipCount].
            int recipeIndex = position + relatedSkipCount;
            try {
                if (!skipLeading) {
                    recipeIndex = position;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                RelatedRecipeHolder holder = (RelatedRecipeHolder) rholder;
                holder.cardView.setVisibility(View.VISIBLE);

                try {
                    imageLoader.displayImage(recipes.get(recipeIndex).getImgUrl(), holder.imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.titleView.setText(recipes.get(recipeIndex).getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.durationView.setText(recipes.get(recipeIndex).getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.ratingBar.setRating(recipes.get(recipeIndex).getRating());
                    holder.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final int finalRecipeIndex = recipeIndex;
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // A short code containing the site domain is a web link and opens as a
                            // URL.
                            if (recipes.get(finalRecipeIndex).getShortCode().contains("recipebox.example")) {
                                ((MainActivity) context).openUrl(recipes.get(finalRecipeIndex).getShortCode(),
                                        recipes.get(finalRecipeIndex).getRecipeName(), false, navController);
                                return;
                            }
                            try {
                                if (BaseValues.newTransition) {
                                    final Bundle bundle = new Bundle();
                                    // Reads the outer relatedRecipes, the list this adapter was
                                    // given in case 7, at the shifted index.
                                    Recipe selectedRecipe = relatedRecipes.get(finalRecipeIndex);
                                    try {
                                        // The pop-in ad goes along as a string on the chosen
                                        // recipe; a null popInAd throws and is skipped.
                                        selectedRecipe.setPopInAdString(recipeFragment.popInAd.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putSerializable("recipe", selectedRecipe);

                                    NavOptions.Builder navOptions = new NavOptions.Builder();
                                    navOptions.setEnterAnim(android.R.anim.fade_in);
                                    navOptions.setExitAnim(android.R.anim.fade_out);
                                    navController.navigate(R.id.recipeDetailFragment, bundle, navOptions.build());
                                    return;
                                } else {
                                    FragmentTransaction t = fragmentManager.beginTransaction();
                                    Fragment selectFragment;
                                    selectFragment = new RecipeFragment();
                                    try {
                                        t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final Bundle bundle = new Bundle();
                                    Recipe selectedRecipe = relatedRecipes.get(finalRecipeIndex);
                                    try {
                                        selectedRecipe.setPopInAdString(recipeFragment.popInAd.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    bundle.putSerializable("recipe", selectedRecipe);
                                    selectFragment.setArguments(bundle);
                                    t.replace(R.id.fragment_holder, selectFragment);

                                    t.addToBackStack(selectedRecipe.getRecipeName());
                                    try {
                                        BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ((MainActivity) context).relatedRecipeIndex = finalRecipeIndex + 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    t.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            try {
                return visibleCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        class RelatedRecipeHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final ImageView imageView;
            final CardView cardView;
            final TextView durationView;
            final RatingBar ratingBar;

            public RelatedRecipeHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.relrectextView);
                imageView = itemView.findViewById(R.id.relrecimageView);
                cardView = itemView.findViewById(R.id.relreccardView);
                durationView = itemView.findViewById(R.id.relreccardduration);
                ratingBar = itemView.findViewById(R.id.relrecRatingBar);
            }
        }
    }

    /**
     * ArrayAdapter over the ingredient names for the ingredients dialog; each row opens the unit
     * converter for its ingredient.
     */
    public class IngredientListAdapter extends ArrayAdapter<String> {

        final int count;
        ArrayList<String> items = null;
        Dialog dialog;


        /**
         * rowCount is the row count reported to the list, and dialog is the dialog that a tap
         * closes.
         */
        public IngredientListAdapter(Context context, int textViewResourceId, ArrayList<String> objects,
                               int rowCount, Dialog dialog) {
            super(context, textViewResourceId, objects);
            this.count = rowCount;
            this.items = objects;
            this.dialog = dialog;

        }

        @Override
        public int getCount() {
            // Reports rowCount rather than the list size; showIngredients passes the list size, so
            // they agree.
            return this.count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the outer adapter's context; each call inflates a new row.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = new View(context);
            v = inflater.inflate(R.layout.item_list_smaller, null);


            try {
                final String item = items.get(position);

                TextView nameText = v.findViewById(R.id.text_view);

                try {
                    v.findViewById(R.id.image_view).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nameText.setText(item);


                // Even rows get a light grey background.
                if ((position % 2) == 0) {
                    v.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }


                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View _v) {
                        try {
                            try {
                                // The dialog closes before navigation starts.
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();

                                    String url;
                                    url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));

                                    // The ingredient is UTF-8 URL-encoded, so "salt & pepper"
                                    // becomes "salt+%26+pepper"; the short code and shared
                                    // parameters follow.
                                    url = url +
                                            "&ing=" + URLEncoder.encode(item, "UTF-8") +
                                            "&code=" + recipe.getShortCode() +
                                            baseValues.append_UrlParameters();

                                    try {
                                        boolean debugging = BaseValues.debugging;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    bundle.putString("url", url);

                                    bundle.putString("title",
                                            context.getString(R.string.conversions));

                                    NavOptions.Builder builder = new NavOptions.Builder();
                                    builder.setEnterAnim(android.R.anim.fade_in);
                                    builder.setExitAnim(android.R.anim.fade_out);

                                    navController.navigate(
                                            R.id.action_RecipePageFragment_to_WebViewFragment,
                                            bundle, builder.build());
                                } else {

                                    Fragment fragment = new WebViewFragment();

                                    Bundle bundle = new Bundle();

                                    String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));

                                    url = url +
                                            "&ing=" + URLEncoder.encode(item, "UTF-8") +
                                            "&code=" + recipe.getShortCode() +
                                            baseValues.append_UrlParameters();

                                    try {
                                        boolean debugging = BaseValues.debugging;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    bundle.putString("url", url);

                                    bundle.putString("title",
                                            context.getString(R.string.conversions));

                                    fragment.setArguments(bundle);

                                    FragmentTransaction transaction = fragmentManager
                                            .beginTransaction();

                                    transaction.setCustomAnimations(android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);

                                    // The fragment-transaction path replaces
                                    // recipe_detail_fragment_container and adds to the back stack
                                    // under "Convert".
                                    transaction
                                            .replace(R.id.recipe_detail_fragment_container,
                                                    fragment,
                                                    "Convert");
                                    transaction.addToBackStack("Convert");

                                    transaction.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");

                                }
                                // Marks that the converter was opened.
                                expanded = true;

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Convert",
                                            recipe.getRecipeName() + " #" + recipe.getShortCode(),
                                            false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return v;
        }

    }

    /**
     * Fetches the recipe's ingredients rescaled to a new serving count, stores them, and rebuilds
     * the shopping-list entries that were ticked. onPreExecute shows a wait message; onPostExecute
     * reports success or failure and rebinds every row.
     */
    public class ServingsTask extends AsyncTask<Void, Void, Void> {
        int servings;
        /**
         * Set on the worker thread and read in onPostExecute; syncHttpClient finishes the request
         * before doInBackground returns, so the value is ready.
         */
        boolean saved = false;

        public ServingsTask(int servings) {
            this.servings = servings;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String decodedUrl = new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT));
                // Query: adjust with the new servings, code with the short code, then the shared
                // parameters.
                String url = decodedUrl +
                        "&adjust=" + servings +
                        "&code=" + recipe.getShortCode() +
                        baseValues.append_UrlParameters();

                baseValues.syncHttpClient.get(url,
                        new AsyncHttpResponseHandler(true) {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {

                                try {
                                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                                    // saved comes from the recipe's own update of its ingredients
                                    // and servings; a malformed body leaves it false.
                                    saved = recipe.setNewIngredientsServing
                                            (jsonObject.getString("ingredients"), servings);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody,
                                                  Throwable error) {


                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                String feedbackText = context.getString(R.string.ingredients_updated);

                try {
                    if (saved) {

                        try {

                            commentsDataSource.open();
                            // Re-checked because the shopping list may have changed since the
                            // constructor ran.
                            recipeInShoppingList =
                                    commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
                            commentsDataSource.close();

                            try {
                                baseValues.db_sqlite_operations.openWritable();
                                // Stores the rescaled ingredients and servings under the short
                                // code.
                                baseValues.db_sqlite_operations
                                        .updateIngredientsServings(recipe.getIngredients(),
                                                recipe.getServings(), recipe.getShortCode());
                                baseValues.db_sqlite_operations.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (recipeInShoppingList) {
                                try {
                                    feedbackText = feedbackText + " , " +
                                            context.getString(R.string.plz_update_shopping_list);

                                    commentsDataSource.open();

                                    try {
                                        // All entries for the recipe name are dropped and rebuilt
                                        // from the rescaled text for each ticked index. Example:
                                        // if the second ingredient was ticked, its new text is
                                        // stored and the tick stays at index 1.
                                        commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ArrayList<String> ingredients =
                                            recipe.getIngredientsArrayList();

                                    int j = 0;
                                    for (String ingredient : ingredients) {
                                        if (ingredientChecked.get(j)) {
                                            commentsDataSource.createComment(
                                                    APOSTROPHE_PATTERN.matcher(ingredient)
                                                            .replaceAll(""),
                                                    recipe.getRecipeName(),
                                                    recipe.getShortCode());
                                        }
                                        j++;
                                    }
                                    commentsDataSource.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Closes the data source after a failure too.
                                    commentsDataSource.close();
                                }

                                try {
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            ((MainActivity) context).showMessage(feedbackText,
                                    false, null, "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((MainActivity) context)
                                .showMessage("Sorry, Failed to update servings",
                                        false, null, "", "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebinds all rows even on failure; the main image row reads the servings again.
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                ((MainActivity) context)
                        .showMessage(context.getString(R.string.please_wait),
                                false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Case 5 puts the cooking-mode handler on cookingButton and the fork dialog on forkButton; the
     * titles keep the layout's text.
     */
    public static class StartCookingViewHolder extends RecyclerView.ViewHolder {
        TextView leftTitle, rightTitle;
        CardView cookingButton, forkButton;

        public StartCookingViewHolder(View itemView) {
            super(itemView);

            leftTitle = itemView.findViewById(R.id.textView);
            rightTitle = itemView.findViewById(R.id.textView2);
            cookingButton = itemView.findViewById(R.id.divider_mid1);
            forkButton = itemView.findViewById(R.id.card_right);
        }
    }

    /**
     * The header row: name, info line, rating, main image, favourite icon and the four action
     * buttons wired in case 1.
     */
    public static class MainImageViewHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;
        TextView recipeName;
        ImageView mainImage, favouriteIcon;
        TextView recipeInfo;
        View favouriteButton, servingsButton, ingredientsButton, mealPlanButton;

        MainImageViewHolder(View view) {
            super(view);
            recipeName = view.findViewById(R.id.rating_title);
            mainImage = view.findViewById(R.id.imageView2);
            favouriteIcon = view.findViewById(R.id.icon_view);
            recipeInfo = view.findViewById(R.id.captionTextView);
            favouriteButton = view.findViewById(R.id.divider_mid1);
            servingsButton = view.findViewById(R.id.divider_mid);
            ingredientsButton = view.findViewById(R.id.last);
            mealPlanButton = view.findViewById(R.id.first);
            ratingBar = view.findViewById(R.id.user_rating_bar);
        }
    }

    /**
     * Case 14 fills calories, protein, fat and carbs; the other four views are not set by bind
     * code.
     */
    public static class CalorieViewHolder extends RecyclerView.ViewHolder {
        public TextView caloriesValue;
        public TextView fatValue;
        public TextView carbValue;
        public TextView proteinValue;
        public TextView sodiumValue;
        public TextView fiberValue;
        public TextView sugarValue;
        public TextView cholesterolValue;

        public CalorieViewHolder(View itemView) {
            super(itemView);

            caloriesValue = itemView.findViewById(R.id.value_text_view);
            fatValue = itemView.findViewById(R.id.fat_text_view);
            carbValue = itemView.findViewById(R.id.calorie_text_view);
            proteinValue = itemView.findViewById(R.id.protein_text_view);
            sodiumValue = itemView.findViewById(R.id.carb_text_view);
            fiberValue = itemView.findViewById(R.id.fiber_text_view);
            sugarValue = itemView.findViewById(R.id.sodium_text_view);
            cholesterolValue = itemView.findViewById(R.id.cholesterol_text_view);
        }
    }

    /**
     * Created for the comments key; onBindViewHolder has no case for that key, so its views show
     * the layout as inflated.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        public TextView firstValue;
        public TextView firstLabel;
        public TextView secondValue;
        public TextView secondLabel;
        public TextView thirdValue;
        public TextView thirdLabel;
        public TextView noteText;
        public TextView servingsText;
        public TextView nameText;
        public RelativeLayout firstRow;
        public RelativeLayout secondRow;
        public RelativeLayout thirdRow;
        LinearLayout container;

        public CommentsViewHolder(View itemView) {
            super(itemView);

            firstValue = itemView.findViewById(R.id.first_value);
            firstLabel = itemView.findViewById(R.id.first_label);
            secondValue = itemView.findViewById(R.id.second_value);
            secondLabel = itemView.findViewById(R.id.second_label);
            thirdValue = itemView.findViewById(R.id.third_value);
            thirdLabel = itemView.findViewById(R.id.third_label);
            noteText = itemView.findViewById(R.id.note_text);
            servingsText = itemView.findViewById(R.id.servings_text);
            nameText = itemView.findViewById(R.id.name_text_view);
            firstRow = itemView.findViewById(R.id.first_row);
            secondRow = itemView.findViewById(R.id.second_row);
            thirdRow = itemView.findViewById(R.id.third_row);
            container = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Created for the video key; onBindViewHolder has no case for that key, so its views show the
     * layout as inflated.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView captionView;
        public ImageView photoView;
        public TextView subCaptionView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            captionView = itemView.findViewById(R.id.caption_text);
            photoView = itemView.findViewById(R.id.photo_view);
            subCaptionView = itemView.findViewById(R.id.subtext_view);
        }
    }

    /**
     * Builds and saves the recipe PDF off the main thread, then prints it or offers to open it.
     * action is "print", "save" or "save1".
     */
    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        boolean exported = false;

        String action;
        PdfDocument pdfDocument;

        public PdfExportTask(String action) {
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Bitmap bitmap = null;
                // Only "save1" includes the image, taken from the memory cache; the print and save
                // paths pass null and get a text-only PDF starting at y 80.
                if (action.equals("save1")) {
                    try {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(),
                                imageLoader.getMemoryCache());
                        bitmap = bitmaps.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The footer URL is a fixed share prefix plus the short code.
                pdfDocument = createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(),
                        "http://share.example/recipe/" + recipe.getShortCode(),
                        bitmap,
                        recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);
                if (pdfDocument != null) {
                    // Saved under the recipe name, the name printPdf and openPdf later read.
                    exported = savePdf(recipe.getRecipeName(), pdfDocument);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs its follow-up only after a successful export: "print" prints the saved file and
         * "save" offers to open it. For "save1", nothing further runs here.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (exported) {
                    if (action.equals("print")) {
                        printPdf(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        offerOpenPdf();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the recipe's attributes, stores the "attr" object as the recipe's info JSON, then
     * refreshes the info row.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String decodedUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                String url = decodedUrl +
                        "?page=" + recipe.getShortCode() + "&type=attr" +
                        baseValues.append_UrlParameters();

                // Blocking request on the worker thread, so the JSON is set before onPostExecute
                // runs.
                baseValues.syncHttpClient.get(url, new AsyncHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));

                            // A missing "attr" key throws and is ignored, leaving the info JSON as
                            // it was.
                            recipe.setInfoJson(jsonObject.getJSONObject("attr").toString());

                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (!dataLoaded) {
                    // Before the info holder exists attributesPosition is 0, so row 0 is refreshed
                    // instead; the info row then reads the stored JSON when it is first created.
                    notifyItemChanged(attributesPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the recipe's comment count and comments into a fresh UserComments, then refreshes
     * the comments row.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Replaced on each run, so a failed fetch leaves an empty UserComments rather than
                // older data.
                userComments = new UserComments();

                String url = "https://api.example/data/comments.php" +
                        "?type=json" +
                        "&code=" + recipe.getShortCode() +
                        baseValues.append_UrlParameters();
                baseValues.syncHttpClient.get(url, new AsyncHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        if (response != null) {
                            try {

                                JSONObject jsonObject = new JSONObject(new String(response));
                                // Each comment's name and value are stored at its array index.
                                userComments.setTotal_count(jsonObject.getString("count"));
                                JSONArray jsonArray = jsonObject.getJSONArray("comments");
                                JSONObject json;
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    json = jsonArray.getJSONObject(j);

                                    userComments.setUserComment(json.getString("name"),
                                            json.getString("value"), j);
                                }

                            } catch (Exception ignored) {

                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (!dataLoaded) {
                    // commentsPosition is -1 until the comments holder is created.
                    notifyItemChanged(commentsPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
