package com.garrivia.chickenfree.adapters;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.i_2;
import androidx.core.app.l;
import androidx.fragment.app.n;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import cz.msebera.android.httpclient.Header;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This adapter backs the recipe detail list. Its constructor reads shopping-list state from the
 * database and starts the related-recipe and comment fetches.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This matches a literal apostrophe, which is stripped from ingredient text before
     * shopping-list lookups.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    static {
        Pattern.compile("\\*\\*");
    }

    boolean expanded;
    boolean dataLoaded;
    boolean commentsLoaded;
    boolean relatedLoaded;
    boolean videoLoaded;
    boolean tipsLoaded;
    boolean notesLoaded;
    private int pendingRefresh;
    public boolean adShown;
    ArrayList<Collection> collections;
    ArrayList<String> collectionNames;
    boolean addedToCollection;
    /**
     * This is 0 when confirming only closes the collections view. It is 1 when confirming creates
     * a collection from the typed name.
     */
    int collectionAction;
    Boolean allIngredientsInShoppingList;
    ArrayList<Boolean> ingredientsInShoppingList;
    Boolean recipeInShoppingList;
    boolean isFavourite;
    boolean directionsExpanded;
    boolean ingredientsExpanded;
    int scrollPosition;
    int commentsPosition;
    int adPosition;
    private Integer selectedPosition;
    private UserComments userComments;
    Context context;
    Boolean isForked;
    final ArrayList<Integer> positionList;
    final ArrayList<String> textList;
    private final BaseValues baseValues;
    final Recipe recipe;
    private final n fragmentManager;
    final View rootView;
    ArrayList<Recipe> relatedRecipes;
    private ImageLoader imageLoader;
    View parentView;
    RecipeFragment recipeFragment;
    UnifiedNativeAd nativeAd;
    NavController navController;
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations database;
    DisplayImageOptions placeholderImageOptions;
    DisplayImageOptions imageOptions;

    public RecipeDetailAdapter(Context context, Recipe recipe, ArrayList<Integer> positionList, ArrayList<String> textList,
                               int itemCount, BaseValues baseValues, Boolean isForked, View rootView, Typeface typeface,
                               Typeface typeface1, Typeface typeface2, Typeface typeface3, Typeface typeface4,
                               n fragmentManager, ImageLoader loader, View view, RecipeFragment fragment,
                               UnifiedNativeAd nativeAd, Category category, NavController controller) {
        pendingRefresh = 0;
        adShown = false;
        collections = new ArrayList<>();
        collectionNames = new ArrayList<>();
        addedToCollection = false;
        collectionAction = 0;
        allIngredientsInShoppingList = false;
        ingredientsInShoppingList = new ArrayList<>();
        recipeInShoppingList = false;
        isFavourite = false;
        directionsExpanded = false;
        ingredientsExpanded = false;
        scrollPosition = 0;
        commentsPosition = -1;
        adPosition = -1;
        new ArrayList<>(2);
        new ArrayList<>(2);
        new ArrayList<>(21);
        selectedPosition = -1;
        userComments = null;
        this.context = context;
        this.isForked = isForked;
        this.positionList = positionList;
        this.textList = textList;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.rootView = rootView;
        // If the context is not a MainActivity, relatedRecipes stays null and pendingRefresh stays
        // 0.
        try {
            MainActivity mainActivity = (MainActivity) context;
            relatedRecipes = MainActivity.relatedRecipeList;
            pendingRefresh = mainActivity.pendingRefresh;
        } catch (Exception castError) {
            castError.printStackTrace();
        }
        imageLoader = loader;
        parentView = view;
        recipeFragment = fragment;
        this.nativeAd = nativeAd;
        navController = controller;
        // The data source stays open only until the shopping-list checks below finish.
        commentsDataSource = new CommentsDataSource(context);
        commentsDataSource.open();
        database = baseValues.db_sqlite_operations;
        recipeInShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        // A null ingredient list throws here outside any catch, so the adapter is never built.
        int size = recipe.getIngredientsArrayList().size();
        try {
            // A forked recipe's original code gets "-fork" appended, so "abc" becomes "abc-fork".
            // A null isForked throws on unboxing and leaves the code unset.
            recipe.setShort_code_original(isForked.booleanValue() ? recipe.getShortCode() + "-fork" : recipe.getShortCode());
        } catch (Exception forkError) {
            forkError.printStackTrace();
        }
        // Mark which ingredients are already in the shopping list
        if (recipeInShoppingList) {
            int index = 0;
            boolean anyMissing = false;
            try {
                for (; index < size; index++) {
                    if (commentsDataSource.checkDuplicate(
                            APOSTROPHE_PATTERN.matcher(recipe.getIngredientsArrayList().get(index)).replaceAll(""),
                            recipe.getRecipeName())) {
                        ingredientsInShoppingList.add(index, true);
                    } else {
                        ingredientsInShoppingList.add(index, false);
                        anyMissing = true;
                    }
                }
                // This is true only if no ingredient was missing. A recipe in the list with zero
                // ingredients also counts as complete.
                if (!anyMissing) {
                    allIngredientsInShoppingList = true;
                }
            } catch (Exception checkError) {
                checkError.printStackTrace();
                for (int i = 0; i < size; i++) {
                    ingredientsInShoppingList.add(false);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                ingredientsInShoppingList.add(false);
            }
        }
        commentsDataSource.close();
        try {
            // The placeholder set shows one drawable while loading, for an empty URI and on
            // failure. Both sets fade in over 800 ms and clear recycled views before loading.
            placeholderImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                    .showImageForEmptyUri(2131231054).showImageOnFail(2131231054).showImageOnLoading(2131231054).build();
            imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true).build();
        } catch (Exception optionsError) {
            optionsError.printStackTrace();
        }
        // The fetches start only when online. They use the thread pool so the two tasks run in
        // parallel, not one after the other.
        if (BaseValues.isOnline(context, false)) {
            try {
                new FetchRelatedRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception taskError) {
                taskError.printStackTrace();
            }
            try {
                new FetchCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception taskError) {
                taskError.printStackTrace();
            }
        }
    }

    /**
     * The local favourite row is written only after the server call succeeds. A failed request
     * leaves the local state unchanged and reports nothing.
     */
    private void updateFavourite(final int status, final Recipe recipe) {
        String endpoint = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
        String url = endpoint + "?type=setFavourite&page=" + recipe.getShortCode() + "&favstatus=" + status + baseValues.append_UrlParameters();
        baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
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
     * This sends the recipe's collection names as one comma-joined parameter, for example
     * ["A","B"] as "A,B". A null or empty list sends an empty value. Only action 1 records the
     * collection as synced, and only after the server replies with success.
     */
    private void syncCollection(final Recipe recipe, ArrayList<String> collectionList, final String collectionName, final int action, String addedTime) {
        try {
            String collectionsStr = "";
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
            // The code and time are URL-encoded here. A null original short code throws and is
            // caught below, so no request is made.
            String url = endpoint + "?code=" + URLEncoder.encode(recipe.getShort_code_original())
                    + "&added_time=" + URLEncoder.encode(addedTime)
                    + baseValues.append_UrlParameters()
                    + "&collections=" + URLEncoder.encode(collectionsStr);

            baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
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

    private void showAddCollectionView(ArrayList<String> excludeList) {
        try {
            final ArrayList<String> allCollections = baseValues.db_sqlite_operations_collections.getAllCollectionNames();

            // The view always opens in the add state, and only the text watcher switches it to
            // create.
            collectionAction = 0;
            LinearLayout modifyContainer = (LinearLayout) ((MainActivity) context).collectionsModifyView.findViewById(R.id.collections_modify_list);
            try {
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
                        // Confirming always closes the view, and only the create state inserts and
                        // syncs a collection.
                        if (collectionAction == 1) {
                            Collection newCollection = new Collection();
                            newCollection.setName(nameInput.getText().toString());
                            String addedTime = String.valueOf(System.currentTimeMillis());
                            baseValues.db_sqlite_operations_collections.insertCollection(newCollection, recipe.getImgUrl(),
                                    recipe.getShort_code_original(), recipe.getRecipeName(), addedTime);
                            // collectionNames keeps growing across confirmations, and the whole
                            // list is sent in each sync.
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
                    // An input counts as a new collection only if it is non-empty and matches no
                    // existing name either as typed or lowercased. With "desserts" stored,
                    // "Desserts" is treated as existing. With "Desserts" stored, "desserts" is
                    // treated as new.
                    if (!s.toString().isEmpty() && !allCollections.contains(s.toString())
                            && !allCollections.contains(s.toString().toLowerCase())) {
                        try {
                            headerTextView.setText(R.string.header_create_collection);
                        } catch (Exception txtErr) {
                            txtErr.printStackTrace();
                        }
                        try {
                            collectionAction = 1;
                            // Colour index 0 marks the create state and index 3 the add state, so
                            // tab_colors needs at least four entries. A shorter array is caught
                            // here and the colour stays unchanged.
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

            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // This is posted so the keyboard request runs after the focus change
                    // completes. It runs on both gain and loss of focus, because hasFocus is not
                    // checked.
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
                // Focus is requested after the listener is attached so that the keyboard opens
                // straight away.
                nameInput.requestFocus();
            } catch (Exception focusErr) {
                focusErr.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private static PdfDocument createRecipePdf(String title, String duration, String servings, String url,
                                                Bitmap bitmap, ArrayList<String> ingredients,
                                                ArrayList<String> directions, Context context) {
        // Below API 23 no document is built and null is returned. On success the caller gets a
        // finished document and must write and close it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null or "-" value is replaced with a space so that drawText always gets a string.
            if (servings == null || servings.equals("-")) servings = " ";
            if (duration == null || duration.equals("-")) duration = " ";

            PrintAttributes pdfAttrs = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("ExampleCo", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PdfDocument doc = new PrintedPdfDocument(context, pdfAttrs);
            // The page size is in points, derived from A4's size in mils, and the integer division
            // truncates to whole inches first: 11692 mils gives 11 * 72 = 792 high and 8267 mils
            // gives 8 * 72 = 576 wide. The break and footer positions below assume these values.
            int pageHeight = (pdfAttrs.getMediaSize().getHeightMils() / 1000) * 72;
            int pageWidth = (pdfAttrs.getMediaSize().getWidthMils() / 1000) * 72;

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = doc.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            int yOffset = 80;
            if (bitmap != null) {
                Bitmap cropped;
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    // This crops a centred square from the image. For example, 800x600 gives x
                    // from 400 - 300 = 100 and a side of 600. The square is then stretched into
                    // the 450x340 target below.
                    cropped = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                } else {
                    cropped = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
                }
                Rect dst = new Rect(50, 0, 800, 400);
                // This set() replaces the bounds given to the constructor, so the image fills
                // (50,20)-(500,360).
                dst.set(50, 20, 500, 360);
                canvas.drawBitmap(cropped, null, dst, paint);
                // Text starts at y 280 when an image is drawn, and at 80 without one.
                yOffset = 280;
            }

            paint.setTextSize(18);
            canvas.drawText(title, 50, yOffset, paint);

            paint.setTextSize(14);
            canvas.drawText("Duration - ", 50, yOffset + 40, paint);

            paint.setTextSize(14);
            canvas.drawText(duration, 120, yOffset + 40, paint);

            paint.setTextSize(14);
            canvas.drawText("Serves   - ", 50, yOffset + 70, paint);

            paint.setTextSize(12);
            canvas.drawText(servings, 120, yOffset + 70, paint);

            paint.setTextSize(16);
            canvas.drawText("Ingredients required", 50, yOffset + 110, paint);

            ArrayList<String> allItems = new ArrayList<>();
            allItems.addAll(ingredients);
            allItems.add("Directions for Preparation");
            allItems.addAll(directions);

            int totalLines = allItems.size();
            int charsPerLine = 70;
            yOffset = yOffset + 120;

            for (int i = 0; i < totalLines; i++) {
                try {
                    // Start a new page when near the bottom, except for the directions header
                    if (!allItems.get(i).equals("Directions for Preparation")
                            && (yOffset > 690 || (yOffset > 635 && totalLines == i + 1))) {
                        doc.finishPage(page);
                        page = doc.startPage(pageInfo);
                        canvas = page.getCanvas();
                        yOffset = 30;
                    }

                    if (allItems.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16);
                        yOffset = yOffset + 44;
                        canvas.drawText("Directions for Preparation", 50, yOffset, paint);
                        yOffset = yOffset + 10;
                        continue;
                    }

                    if (allItems.get(i).length() > charsPerLine) {
                        // The line count is length / 70 + 1. For example, 150 chars gives 3
                        // segments: chars 0-70 and 70-140, each ending with a hyphen, then
                        // 140-end.
                        int segments = (allItems.get(i).length() / charsPerLine) + 1;
                        int start = 0;
                        int end = 70;

                        for (int j = 0; j < segments; j++) {
                            // The first segment of an item gets 28 points of space, and its
                            // continuation lines get 20.
                            yOffset = j == 0 ? yOffset + 28 : yOffset + 20;
                            // The j++ and j-- pair makes j one-based only while testing for the
                            // last segment, so that only the last segment skips the hyphen.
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
            canvas.drawText(url, 155, 770, paint);

            // The logo goes in a 60x60 square above the link at y 770. If it fails to load, the
            // PDF is still returned without it.
            try {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), 2131689474);
                Rect dst = new Rect(260, 690, 320, 750);
                canvas.drawBitmap(bmp, null, dst, null);
            } catch (Exception err) {
                err.printStackTrace();
            }

            doc.finishPage(page);
            return doc;
        }
        return null;
    }

    private void showShareNotification() {
        try {
            String imgUrl = recipe.getThumb_url();
            ArrayList<String> directions = recipe.getDirectionsArrayList();
            i_2.e_2 builder = new i_2.e_2(context, "Others");
            builder.e(R.drawable.ic_assignment_returned_black_24dp);

            builder.b(recipe.getRecipeName());
            builder.a((CharSequence) "Swipe to read directions on watch");

            try {
                // Only the in-memory cache is checked. If the image is not cached, the empty list
                // throws on get(0) and the notification goes out without a picture.
                java.util.List<Bitmap> images =
                        MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, ImageLoader.getInstance().getMemoryCache());
                builder.a(images.get(0));
            } catch (Exception imgErr) {
                imgErr.printStackTrace();
            }

            ArrayList<Notification> notifications = new ArrayList<>();
            // There is one page per direction, numbered from 0: three directions give "Step 0 of
            // 3" through "Step 2 of 3". The share page is added after them.
            for (int j = 0; j < directions.size(); j++) {
                i_2.c_2 style = new i_2.c_2();
                style.b("Step " + j + " of " + directions.size());
                style.a((CharSequence) directions.get(j));
                i_2.e_2 b = new i_2.e_2(context, "Others");
                b.a(style);
                notifications.add(b.a());
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#cookbook https://link.example/app #thecookbk");
            // The share intent is one-shot, so it fires at most once.
            PendingIntent pendingShare = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT);

            i_2.e_2 shareActionBuilder = new i_2.e_2(context, "Others");
            shareActionBuilder.a(R.drawable.ic_share_black_24dp, "share", pendingShare);
            notifications.add(shareActionBuilder.a());

            i_2.h_2 wearableExtender = new i_2.h_2();
            wearableExtender.a(notifications);
            builder.a(wearableExtender);

            Notification n = builder.a();
            l.a(context).a(1, n);
            Snackbar.a(rootView, context.getString(R.string.notif_added), Snackbar.LENGTH_LONG).k();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * This holder looks up one row's icon, label and layouts once, so binding does not have to
     * search the views again.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView labelView;
        public RelativeLayout container;
        public LinearLayout columnLayout;

        public ActionViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.titleIcon);
            labelView = (TextView) v.findViewById(R.id.title_subtitle_textView);
            container = (RelativeLayout) v.findViewById(R.id.root_layout);
            columnLayout = (LinearLayout) v.findViewById(R.id.internal_layout);
        }
    }
}
