package com.garrivia.chickenfree.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the recipe detail screen. One Recipe backs every row, and the nested AsyncTasks
 * refresh parts of it in place.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Removes apostrophes from ingredients before they go into the shopping list
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    /**
     * Shared by every row and task; the tasks change its ingredients, servings and info JSON
     * rather than replacing it.
     */
    final Recipe recipe;
    public boolean expanded;
    NavController navController;
    UnifiedNativeAd nativeAd;
    boolean ingredientsChanged;
    boolean loading;
    ArrayList<Collection> collections;
    Boolean inShoppingList;
    /**
     * Row indexes that the comments and attributes tasks pass on when their data arrives.
     */
    int commentsPosition, attributesPosition;
    /**
     * When true, the attributes and comments tasks skip their row update after loading.
     */
    boolean dataLoaded;
    Context context;
    /**
     * One flag per ingredient, in the same order as recipe.getIngredientsArrayList(); ServingsTask
     * reads it by index.
     */
    ArrayList<Boolean> ingredientChecked;
    private final BaseValues baseValues;
    private final FragmentManager fragmentManager;
    private final CommentsDataSource commentsDataSource;
    private int pendingRefresh;
    private UserComments userComments;


    /**
     * List adapter for the ingredient picker dialog. Tapping a row closes the dialog and opens the
     * conversions web page for that ingredient.
     */
    public class CategoryAdapter extends ArrayAdapter<String> {

        final int count;
        ArrayList<String> items = null;
        Dialog categories;


        /**
         * k1 is the row count reported to the list, and k2 is the dialog that a tap closes.
         */
        public CategoryAdapter(Context context, int textViewResourceId, ArrayList<String> objects,
                               int k1, Dialog k2) {
            super(context, textViewResourceId, objects);
            this.count = k1;
            this.items = objects;
            this.categories = k2;

        }

        /**
         * Returns the count given to the constructor, not items.size(). A count larger than the
         * list makes items.get throw in getView, which then returns an empty inflated row.
         */
        @Override
        public int getCount() {
            return this.count;
        }

        /**
         * A new row is inflated on every call, so convertView is never reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = new View(context);
            // Inflated with no parent, so root layout params from the XML are not applied.
            v = inflater.inflate(R.layout.item_list_smaller, null);


            // Any failure while binding still returns the inflated view, so the list never
            // receives null.
            try {
                final String item = items.get(position);

                TextView nameText = (TextView) v
                        .findViewById(R.id.text_view);

                try {
                    v.findViewById(R.id.image_view).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nameText.setText(item);


                // Even positions (0, 2, 4, ...) get the light grey background, which gives
                // alternating stripes.
                if ((position % 2) == 0) {
                    v.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }


                // The listener captures this row's item; the short code is read from the recipe
                // when the tap happens.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View _v) {
                        try {
                            try {
                                // The dialog is closed first, in its own try, so a failure here
                                // does not stop the navigation below.
                                categories.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Two navigation routes build the same URL and title: the
                                // NavController with fades when newTransition is set, otherwise a
                                // manual fragment replace with slide animations.
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();

                                    String url;
                                    url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT));

                                    // Only the ingredient is URL-encoded as UTF-8, because it is
                                    // free text. The short code and the shared parameters are
                                    // appended as they are.
                                    url = url +
                                            "&ing=" + URLEncoder.encode(item, "UTF-8") +
                                            "&code=" + recipe.getShortCode() +
                                            baseValues.append_UrlParameters();

                                    try {
                                        boolean debugging = BaseValues.debugging;
                                    } catch (Exception xxx) {
                                        xxx.printStackTrace();
                                    }

                                    bundle.putString("url", url);

                                    bundle.putString("title",
                                            context.getString(R.string.conversions));

                                    NavOptions.Builder builder = new NavOptions.Builder();
                                    builder.a(android.R.anim.fade_in);
                                    builder.b(android.R.anim.fade_out);

                                    // Needs navController to be set; if it is null, the call
                                    // throws and is caught below, so expanded stays false.
                                    navController.navigate(
                                            R.id.action_RecipePageFragment_to_WebViewFragment,
                                            bundle, builder.build());
                                } else {

                                    // Fallback route: WebViewFragment receives the same url and
                                    // title keys through its arguments.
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

                                    transaction
                                            .b(R.id.recipe_detail_fragment_container,
                                                    fragment,
                                                    "Convert");
                                    // Added to the back stack under "Convert", so back returns to
                                    // the recipe page.
                                    transaction.addToBackStack("Convert");

                                    transaction.a();
                                    Log.e("fragmenttransaction", "fragmenttransaction");

                                }
                                // Set only when the navigation above did not throw, in either
                                // route.
                                expanded = true;

                                // Analytics has its own try, so a logging failure cannot undo the
                                // navigation that already happened.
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
     * Asks the server to rescale the ingredients to a new serving count. On success it saves them
     * locally and rebuilds the shopping-list rows.
     */
    public class ServingsTask extends AsyncTask<Void, Void, Void> {
        int servings;
        /**
         * Written only from the response handler; onPostExecute branches on whatever value it
         * holds when it runs.
         */
        boolean saved = false;

        public ServingsTask(int i) {
            servings = i;
        }

        /**
         * Only builds and sends the request; the result is handled in the response callback.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                String decodedUrl = new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT));
                // The servings value goes into the query as a plain integer, for example adjust=4.
                String url = decodedUrl +
                        "&adjust=" + servings +
                        "&code=" + recipe.getShortCode() +
                        baseValues.append_UrlParameters();

                baseValues.get_syncObj().get(url,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {

                                try {
                                    String str = new String(responseBody);

                                    JSONObject jsonObject = new JSONObject(str);
                                    // Stays false if the body is not JSON, has no "ingredients"
                                    // key, or the recipe rejects the new list.
                                    saved = recipe.setNewIngredientsServing
                                            (jsonObject.getString("ingredients"), servings);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Failures leave saved as false, so the user sees the failure message.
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

        /**
         * Order matters: the shopping-list membership check runs first, then the servings are
         * saved to SQLite, then the list rows are rebuilt.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {

                // The base message; a note about the shopping list is appended only when the
                // recipe is in it.
                String feedbackText = context.getString(R.string.ingredients_updated);

                try {
                    if (saved) {

                        try {

                            // The data source is opened and closed around each use rather than
                            // kept open between steps.
                            commentsDataSource.open();
                            inShoppingList =
                                    commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
                            commentsDataSource.close();

                            try {
                                // A failure to save the servings is caught here, so the
                                // shopping-list update and the message below still run.
                                baseValues.db_sqlite_operations.openWritable();
                                baseValues.db_sqlite_operations
                                        .updateIngredientsServings(recipe.getIngredients(),
                                                recipe.getServings(), recipe.getShortCode());
                                baseValues.db_sqlite_operations.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only recipes already in the shopping list have their rows rewritten.
                            if (inShoppingList) {
                                try {
                                    feedbackText = feedbackText + " , " +
                                            context.getString(R.string.plz_update_shopping_list);

                                    commentsDataSource.open();

                                    try {
                                        // All rows for this recipe name are removed before the
                                        // checked ones are inserted again, so the rows for the old
                                        // quantities never stay next to the new ones.
                                        commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ArrayList<String> ingredients =
                                            recipe.getIngredientsArrayList();

                                    // j walks ingredientChecked in step with the ingredients. If
                                    // that list is shorter, get(j) throws, and only the rows
                                    // inserted before that point remain.
                                    int j = 0;
                                    for (String ingredient : ingredients) {
                                        if (ingredientChecked.get(j)) {
                                            // Apostrophes are stripped from each ingredient before
                                            // it is stored. Rows are keyed by recipe name and
                                            // short code.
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
                                }

                                try {
                                    e();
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

                e();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Assumes the context is a MainActivity; any other context throws and is caught, so no
         * message is shown.
         */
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

    public static class DirectionsHolder extends RecyclerView.ViewHolder {
        public TextView header;
        LinearLayout container;

        public DirectionsHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header_text);
            container = (LinearLayout)itemView.findViewById(R.id.text_container);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public DirectionsTitleHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.section_title);
        }
    }

    public static class RelatedTitleHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RelatedTitleHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.section_title);
        }
    }

    public static class DockedImageHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public RelativeLayout adContainer;


        public DockedImageHolder(View itemView) {
            super(itemView);

            adContainer = (RelativeLayout) itemView.findViewById(R.id.banner_container);
            adImage = (ImageView) itemView.findViewById(R.id.banner_image);
        }
    }

    public static class DmcaViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        LinearLayout container;

        DmcaViewHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.header_text);
            container = (LinearLayout) view.findViewById(R.id.parent_container);
        }
    }

    public static class CardPairViewHolder extends RecyclerView.ViewHolder {
        TextView leftTitle, rightTitle;
        CardView leftCard, rightCard;

        public CardPairViewHolder(View itemView) {
            super(itemView);

            leftTitle = itemView.findViewById(R.id.textView);
            rightTitle = itemView.findViewById(R.id.textView2);
            leftCard = itemView.findViewById(R.id.divider_mid1);
            rightCard = itemView.findViewById(R.id.card_right);
        }
    }

    public static class RatingViewHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;
        TextView titleView;
        ImageView thumbView, badgeView;
        TextView captionView;
        View topDivider, middleDivider, bottomDivider, footerDivider;

        RatingViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.rating_title);
            thumbView = view.findViewById(R.id.imageView2);
            badgeView = view.findViewById(R.id.icon_view);
            captionView = view.findViewById(R.id.captionTextView);
            topDivider = view.findViewById(R.id.divider_mid1);
            middleDivider = view.findViewById(R.id.divider_mid);
            bottomDivider = view.findViewById(R.id.last);
            footerDivider = view.findViewById(R.id.first);
            ratingBar = view.findViewById(R.id.user_rating_bar);
        }
    }

    /**
     * Binds the native ad layout. findViewById leaves a field null when its id is not in the
     * inflated layout.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView headline;
        public TextView body;
        public RatingBar rating;
        public UnifiedNativeAdView adView;
        public CardView card;
        public TextView callToAction;
        public LinearLayout container;

        public AdViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.app_icon);
            headline = itemView.findViewById(R.id.app_title);
            body = itemView.findViewById(R.id.app_description_snippet);
            rating = itemView.findViewById(R.id.ratingBar);
            adView = itemView.findViewById(R.id.ad_view);
            card = itemView.findViewById(R.id.divider_top);
            callToAction = itemView.findViewById(R.id.app_install_status);
            container = itemView.findViewById(R.id.container);
        }
    }

    public static class ActionsHolder extends RecyclerView.ViewHolder {
        RelativeLayout breakfastLayout, lunchLayout, dinnerLayout, emailRow;
        TextView shoppingText;
        ImageView icon;

        public ActionsHolder(View itemView) {
            super(itemView);

            shoppingText = itemView.findViewById(R.id.textView);
            breakfastLayout = itemView.findViewById(R.id.first);
            lunchLayout = itemView.findViewById(R.id.divider_mid2);
            dinnerLayout = itemView.findViewById(R.id.last);
            emailRow = itemView.findViewById(R.id.divider_mid1);
            icon = itemView.findViewById(R.id.icon_view);
        }
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView icon;
        public TextView labelView;
        public LinearLayout columnLayout;

        public ActionViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.image_view);
            labelView = itemView.findViewById(R.id.text_view);
            container = itemView.findViewById(R.id.root);
            columnLayout = itemView.findViewById(R.id.columnLayout);
        }
    }

    public static class DetailGridViewHolder extends RecyclerView.ViewHolder {
        public TextView calorieValue;
        public TextView fatValue;
        public TextView carbValue;
        public TextView proteinValue;
        public TextView sodiumValue;
        public TextView fiberValue;
        public TextView sugarValue;
        public TextView cholesterolValue;

        public DetailGridViewHolder(View itemView) {
            super(itemView);

            calorieValue = itemView.findViewById(R.id.value_text_view);
            fatValue = itemView.findViewById(R.id.fat_text_view);
            carbValue = itemView.findViewById(R.id.calorie_text_view);
            proteinValue = itemView.findViewById(R.id.protein_text_view);
            sodiumValue = itemView.findViewById(R.id.carb_text_view);
            fiberValue = itemView.findViewById(R.id.fiber_text_view);
            sugarValue = itemView.findViewById(R.id.sodium_text_view);
            cholesterolValue = itemView.findViewById(R.id.cholesterol_text_view);
        }
    }

    public static class IngredientsTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public IngredientsTitleViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.ingredients_title);
        }
    }

    public static class InfoHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView caloriesText;
        public TextView servingsText;
        LinearLayout container;
        View divider;

        public InfoHolder(View itemView) {
            super(itemView);

            servingsText = itemView.findViewById(R.id.servings_text);
            name = itemView.findViewById(R.id.name_text_view);
            caloriesText = itemView.findViewById(R.id.calories_text);
            container = itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public static class NutritionViewHolder extends RecyclerView.ViewHolder {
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

        public NutritionViewHolder(View itemView) {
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

    public static class ImageCaptionViewHolder extends RecyclerView.ViewHolder {
        public TextView captionView;
        public ImageView photoView;
        public TextView subCaptionView;

        public ImageCaptionViewHolder(View itemView) {
            super(itemView);

            captionView = itemView.findViewById(R.id.caption_text);
            photoView = itemView.findViewById(R.id.photo_view);
            subCaptionView = itemView.findViewById(R.id.subtext_view);
        }
    }

    public static class ImageUploadsViewHolder extends RecyclerView.ViewHolder {
        public TextView firstText;
        public TextView secondText;
        public HorizontalScrollView scrollView;
        public LinearLayout container;
        public CardView card;

        public ImageUploadsViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.uploads_container);
            card = itemView.findViewById(R.id.uploads_card);
            firstText = itemView.findViewById(R.id.uploads_title);
            secondText = itemView.findViewById(R.id.uploads_subtitle);
            scrollView = itemView.findViewById(R.id.horizontal_scroll_view);
        }
    }

    public static class ButtonRowViewHolder extends RecyclerView.ViewHolder {
        public TextView shareText;
        public RelativeLayout shareButton;

        public ButtonRowViewHolder(View itemView) {
            super(itemView);

            shareText = itemView.findViewById(R.id.share_text);
            shareButton = itemView.findViewById(R.id.share_button);
        }
    }

    public static class RecipeListHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RelativeLayout emptyLayout;
        public RelativeLayout contentLayout;
        public LinearLayout container;
        public CardView card;
        public RecyclerView innerList;

        public RecipeListHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.list_title);
            emptyLayout = itemView.findViewById(R.id.rel1);
            contentLayout = itemView.findViewById(R.id.rel2);
            container = itemView.findViewById(R.id.grid_layout);
            card = itemView.findViewById(R.id.divider_top);
            innerList = itemView.findViewById(R.id.small_grid);
        }
    }

    /**
     * Builds a PDF of the recipe and saves it. The action string decides whether the photo is
     * included and what happens after a successful save.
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
                // Only "save1" includes the photo, and only if the image loader already holds it
                // in memory; nothing is downloaded here.
                if (action.equals("save1")) {
                    try {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(),
                                imageLoader.getMemoryCache());
                        // Takes the first cached bitmap. If none are cached, get(0) throws, is
                        // caught, and bitmap stays null.
                        bitmap = bitmaps.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pdfDocument = createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(),
                        "http://share.example/recipe/" + recipe.getShortCode(),
                        bitmap,
                        recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);
                // exported becomes true only when a document was built and savePdf reported
                // success.
                if (pdfDocument != null) {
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
         * "save" runs the ingredient comments step. For "save1", nothing further runs here.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (exported) {
                    if (action.equals("print")) {
                        printPdf(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        saveIngredientComments();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the recipe's attribute data and stores it on the recipe as a JSON string.
     */
    public class AttributesLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String decodedUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                // Query shape: ?page=<short code>&type=attr, followed by the shared parameters.
                String url = decodedUrl +
                        "?page=" + recipe.getShortCode() + "&type=attr" +
                        baseValues.append_UrlParameters();

                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String str = new String(responseBody);

                            JSONObject jsonObject = new JSONObject(str);

                            // Only the "attr" object is kept, serialized back to a string. A
                            // missing key or bad JSON is ignored and leaves the previous value.
                            recipe.setInfoJsonArray(jsonObject.getJSONObject("attr").toString());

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

        /**
         * The attributes row is updated only while dataLoaded is false.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (!dataLoaded) {
                    c(attributesPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads user comments for the recipe into a new UserComments object.
     */
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Replaced on every run, so comments from an earlier load are not merged with the
                // new ones.
                userComments = new UserComments();

                String url = "https://api.example/data/comments.php" +
                        "?type=json" +
                        "&code=" + recipe.getShortCode() +
                        baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // An empty body leaves the new UserComments object unfilled.
                        if (response != null) {
                            try {

                                JSONObject jsonObject = new JSONObject(new String(response));
                                // The count is stored as the server's string, not parsed into a
                                // number.
                                userComments.setTotal_count(jsonObject.getString("count"));
                                JSONArray jsonArray = jsonObject.getJSONArray("comments");
                                JSONObject json;
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    json = jsonArray.getJSONObject(j);

                                    // Each comment is stored at its array index. An entry without
                                    // "name" or "value" ends the loop through the catch, and the
                                    // comments before it stay stored.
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

        /**
         * The comments row is updated only while dataLoaded is false.
         */
        @Override
        protected void onPostExecute(Void result) {

            try {
                if (!dataLoaded) {
                    c(commentsPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
