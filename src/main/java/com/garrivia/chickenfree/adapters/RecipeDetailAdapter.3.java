package com.garrivia.chickenfree.adapters;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.shawnlin.numberpicker.NumberPicker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Purpose: adapter class for recipe brief page
 */

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Recipe recipe;
  final   ArrayList<String> ingredientNames;
    DisplayImageOptions displayOptions;
    DisplayImageOptions dockImageOptions;

    final View rootView;
    Context context;
    /**
     * These flags, together with isFavouriteBusy, isChecked, isExpanded and isShared_, each gate a
     * button so that its action runs on the second click. isLoading gates share, isSyncing gates
     * the wear button and isSelectedAll gates print and PDF.
     */
    boolean isLoading = false;
    boolean isSelectedAll = false;
    boolean isSyncing = false;
    /**
     * indices maps an ingredient row's adapter position to its index in the recipe's ingredient
     * list.
     */
    final ArrayList<Integer> indices;
    /**
     * ingredientChecked holds one checked state per ingredient, indexed by ingredient number.
     */
    ArrayList<Boolean> ingredientChecked;
    UnifiedNativeAd nativeAd;
    private ImageLoader imageLoader;
    Boolean allIngredientsAdded;
    DB_Sqlite_Operations database;
    Boolean isFork;
    /**
     * 0 until the related row first binds with no related recipes, then 1.
     */
    int emptyRelatedFlag = 0;
    ArrayList<Recipe> relatedRecipes;
    RecipeFragment recipeFragment;

    int attributesPosition;
    ArrayList<Collection> collections;
    ArrayList<String> collectionNames;
    /**
     * dataLoaded must be false for the bind-time main image load to run. A favourite tap clears it
     * after reloading the image.
     */
    boolean isFavouriteBusy,isChecked,dataLoaded,isExpanded;
    Boolean inShoppingList;

    private final FragmentManager fragmentManager;
    private final BaseValues baseValues;
    public boolean expanded;
    private final CommentsDataSource commentsDataSource;
    private int pendingRefresh;
    /**
     * categoriesSet and hasDirections make the explore and related lists attach only once.
     * directionsTitleSeen is only ever set.
     */
    boolean categoriesSet,directionsTitleSeen,hasDirections;
    NavController navController;
    boolean isShared_ = false;




    /**
     * The pattern matches a single apostrophe as literal text and is used to strip apostrophes
     * from ingredient names in bulk shopping-list changes.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'",
            Pattern.LITERAL);

    /**
     * RecipeListHolder is shared by the related-recipes row and the explore row. Each one puts its
     * own adapter on innerList.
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
     * DirectionsHolder's container receives one inflated item per direction step, and only on the
     * first bind.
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
    public  static  class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public DirectionsTitleHolder(View view) {
            super(view);
            label=view.findViewById(R.id.label_title);
        }}
    public static  class ButtonRowViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareButton;
        public TextView shareText;
        public ButtonRowViewHolder(View view) {
            super(view);
            shareText=view.findViewById(R.id.share_tv_text);
            shareButton=view.findViewById(R.id.share_text_btn);
        }
    }
    public static  class DmcaViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        LinearLayout container;
        DmcaViewHolder(View view) {
            super(view);
            headerText=view.findViewById(R.id.tv_direction_header);
            container=view.findViewById(R.id.dmca_container);
        }
    }
    public static  class RelatedTitleHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RelatedTitleHolder(View view) {
            super(view);
            textView=view.findViewById(R.id.label_title);
        }
    }
    public static  class DockedImageHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public RelativeLayout adContainer;
        public DockedImageHolder(View view) {
            super(view);
            adContainer=view.findViewById(R.id.adRelativeLayout);
            adImage=view.findViewById(R.id.adimage);
        }
    }
    public static  class InfoHolder extends RecyclerView.ViewHolder {
        public TextView servingsText,name,caloriesText;
        LinearLayout container;
        View divider;
        public InfoHolder(View view) {
            super(view);
            servingsText=view.findViewById(R.id.servings_tv);
            name=view.findViewById(R.id.info_name);
            caloriesText=view.findViewById(R.id.calories_tv);
            container=view.findViewById(R.id.info_container);
            divider=view.findViewById(R.id.location_divider);
        }
    }
public  static  class ActionsHolder extends RecyclerView.ViewHolder {
    TextView shoppingText;
    ImageView icon;
    RelativeLayout breakfastLayout,lunchLayout,dinnerLayout,emailRow;
    public ActionsHolder(View view) {
        super(view);
        shoppingText=view.findViewById(R.id.shopping_tv);
        breakfastLayout=view.findViewById(R.id.breakfast_layout);
        lunchLayout=view.findViewById(R.id.lunch_layout);
        dinnerLayout=view.findViewById(R.id.dinner_layout);
        emailRow=view.findViewById(R.id.add_ingredients_cb);
        icon=view.findViewById(R.id.iv_right_arrow);
    }
   }
    /**
     * AdViewHolder's asset views are registered on adView each time an ad is bound.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder{
        public TextView headline,callToAction;
        public TextView body;
        public ImageView icon;

        public  LinearLayout container;
        public UnifiedNativeAdView adView;

        public CardView card_gnew;
    public RatingBar rating;

    public AdViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.iv_icon);
        headline = view.findViewById(R.id.tv_headline);
        body = view.findViewById(R.id.tv_price);
        rating = view.findViewById(R.id.ratingadmob);
        adView = view.findViewById(R.id.ad_view);
        card_gnew = view.findViewById(R.id.app_promotion_cardview);
        callToAction = view.findViewById(R.id.ad_call_to_action);
        container=view.findViewById(R.id.ad_container);


    }
}


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
try{
    // The image loader is fetched lazily on the first bind. If getInstance throws, imageLoader
    // stays null and the image calls below fail within their own try blocks.
    if(imageLoader==null)
    imageLoader = ImageLoader.getInstance();
}
catch (Exception e){
    e.printStackTrace();
}
        String type=ingredientNames.get(position);
        int viewType_=-1;
        switch (type) {
            case "nativead":
                viewType_ = 13;
                break;
            case "directions":
                viewType_ = 0;
                break;
            case "mainImg":
                viewType_ = 1;
                break;
            case "ingredientsTitle":
                viewType_ = 2;
                break;
            case "ingredients":
                viewType_ = 3;
                break;
            case "nativeAdmobAd":
                viewType_ = 4;
                break;
            case "optionsStartCooking":
                viewType_ = 5;
                break;
            case "optionsMealPlan":
                viewType_ = 6;
                break;
            case "related":
                viewType_ = 7;
                break;
            case "explore":
                viewType_ = 8;
                break;
            case "directionsTitle":
                viewType_ = 9;
                break;
            case "RelatedTitle":
                viewType_ = 10;
                break;
            case "share":
                viewType_ = 11;
                break;
            case "dmca":
                viewType_ = 12;
                break;
            case "calorie":
                viewType_ = 14;
                break;
            case "info":
                viewType_ = 15;
                break;
        }
        switch (viewType_) {

            case 0:
                DirectionsHolder directionsHolder = (DirectionsHolder) holder;
                // The steps are added only once per holder. When the container already has
                // children the bind returns, so a rebind does not duplicate the steps. The clear
                // below therefore only ever runs on an empty container.
                if(directionsHolder.container.getChildCount()>0)
                    return;
                directionsHolder.container.removeAllViews();
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {
                    ViewGroup viewGroup= (ViewGroup) LayoutInflater.from(context).inflate(R.layout.direction_list_item,directionsHolder.container,false);
                    TextView step = viewGroup.findViewById(R.id.tv_direction_header);
                    TextView stepNumber=viewGroup.findViewById(R.id.tv_direction_stepnumber);
                    step.setText(recipe.getDirectionsArrayList().get(i));
                    // Step numbers are 1-based: the first direction shows "1".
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
                        mainImageViewHolder.recipeInfo.setText(recipe.getDuration());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // Servings count as present only when non-null, not "-", not empty, and
                        // not "null" in any letter case. With a duration the line reads like "30
                        // mins | Serves 4"; without one it reads "Serves 4".
                        if ((recipe.getServings() != null) && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null"))
                        {
                            if ((recipe.getDuration() != null) && !recipe.getDuration().equals("")) {
                                mainImageViewHolder.recipeInfo.setText(recipe.getDuration() + " | " + "Serves " + recipe.getServings());
                            } else
                                mainImageViewHolder.recipeInfo.setText("Serves " + recipe.getServings());
                        }
                        // The generic Recipe label is used only when both duration and servings
                        // are null or empty. A servings value of "-" counts as present here, so
                        // the duration text stays.
                        if (!((recipe.getDuration() != null && !recipe.getDuration().equals("")) || ((recipe.getServings() != null) && !recipe.getServings().equals(""))))
                            mainImageViewHolder.recipeInfo.setText(context.getString(R.string.Recipe));
                    } catch (Exception e) {
                        // Any exception while building the info line also falls back to the
                        // generic Recipe label.
                        mainImageViewHolder.recipeInfo.setText(context.getString(R.string.Recipe));
                        e.printStackTrace();
                    }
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
                // The favourite icon is tagged "favfav" on every bind.
                mainImageViewHolder.favouriteIcon.setTag("favfav");
                mainImageViewHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The first tap only sets isFavouriteBusy, passes the view to
                            // fadeOutAndClick and returns. The favourite work runs on the next
                            // click on this button, when the flag is already set and gets cleared
                            // here. The same flag gates the ingredients button, so a pending first
                            // tap on one button makes the next tap on the other run its action at
                            // once.
                            if(isFavouriteBusy)
                                isFavouriteBusy=false;
                            else{
                                isFavouriteBusy=true;
                                fadeOutAndClick(view);
                                return;
                            }
                            try {
                            mainImageViewHolder.favouriteIcon.setEnabled(false);}
                            catch (Exception e) {e.printStackTrace(); }
                            try {
                             MainActivity.favouritesChanged = true;
                                MainActivity.collectionsChanged = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /**reset Image before change*/
                            try {
                                // After the favourite change, the main image is reloaded once and
                                // dataLoaded is cleared. That lets the bind-time image check run
                                // again.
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
                                database.openWritable();
                                // The current favourite state picks the path. An existing
                                // favourite gets the collections sheet with a removal option. A
                                // new favourite is inserted first and then gets the sheet.
                                if (database.isFavourited(recipe)) {
                                    /**already a favourite: refresh the collections list, the end button offers removal*/
                                    try {
                                        LinearLayout collectionView_ = (LinearLayout)((MainActivity) context).collectionsSheet.findViewById(R.id.linear_collections);
                                        try {
                                            collectionView_.removeAllViews();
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
                                                        // Here the favourite is kept only when the recipe is
                                                        // in at least one collection and the end button
                                                        // shows the secondaddcollection text. In every other
                                                        // case, including an exception while reading
                                                        // collections, the removal dialog is shown.
                                                        if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0
                                                                && endview.getText().toString().equals(context.getString(R.string.secondaddcollection)))
                                                            keepFavourite = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (!keepFavourite) {
                                                        new AlertDialog.Builder(context)
                                                                .setTitle(R.string.removeFavTitle)
                                                                .setMessage(R.string.removeFavMessage)
                                                                .setPositiveButton(context.getString(R.string.ok),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                                try {
                                                                                    mainImageViewHolder.favouriteIcon.setImageResource(R.drawable.fav_unfilled);
                                                                                    // In the unfavourite path the recipe is written with
                                                                                    // 0. In the favourite path it is written with 1, and
                                                                                    // both calls pass 0 as the third argument. The
                                                                                    // recipe is then removed from all local collections,
                                                                                    // and a sync is sent with a null name list, an empty
                                                                                    // collection name and flag 0.
                                                                                    database.insertFavourite(recipe, 0, 0);
                                                                                    Snackbar.make(rootView, context.getString(R.string.removedFav), Snackbar.LENGTH_SHORT).k();
                                                                                    BaseValues.refresh_favourites = true;
                                                                                    updateFavourite(0, recipe);
                                                                                    baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());
                                                                                    String timestamp = String.valueOf(System.currentTimeMillis());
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
                                            collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A failed or null lookup becomes an empty list. This
                                        // keeps contains, add and remove in the tile handlers from
                                        // throwing, and it means a recipe with no collections
                                        // shows no tile as selected.
                                        if (collectionNames == null)
                                            collectionNames = new ArrayList<>();

                                        // read all collections from the db
                                        collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                        try {
                                            // The "Add" tile is always the first child of the
                                            // strip, ahead of every collection tile. If the user
                                            // is not logged in it opens login; otherwise it opens
                                            // the add-collection view with the current
                                            // collectionNames.
                                            ViewGroup addCollectionView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionView_, false);
                                            addCollectionView.findViewById(R.id.iv_coll_selected).setVisibility(View.VISIBLE);
                                            TextView textView = addCollectionView.findViewById(R.id.tv_coll_name);
                                            textView.setText(context.getString(R.string.Add));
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
                                            collectionView_.addView(addCollectionView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        for (int i = 0; i < collections.size(); i++) {
                                            final ViewGroup collectionItemView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionView_, false);
                                            try {
                                                // A collection image counts as remote when its text
                                                // contains ".jpg", ".webp" or "http", in any letter
                                                // case. Anything else is treated as a drawable
                                                // resource name and looked up in this package. An
                                                // unknown name makes getIdentifier return 0. The
                                                // image resource fallback below is used only if the
                                                // lookup or setImageResource throws.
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
                                            // Membership is matched by collection name. Two
                                            // collections sharing a name would both show as
                                            // selected, and a tap on either toggles the same name
                                            // in collectionNames.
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
                                                        String timestamp = String.valueOf(System.currentTimeMillis());
                                                        int flag = 0;
                                                        // Each tap toggles membership of this one
                                                        // collection. A removal sends flag 0 and an insert
                                                        // sends flag 1. The same timestamp goes into the
                                                        // database row and the sync call, so both carry one
                                                        // time per tap.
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
                                                    try {
                                                        // The end button text follows the collection count.
                                                        // It shows the removal text when the recipe is now
                                                        // in no collection and secondaddcollection
                                                        // otherwise. That text is what lets the end button's
                                                        // handler keep the favourite instead of offering
                                                        // removal.
                                                        if (collectionNames.size() == 0)
                                                            endview.setText(R.string.removeFav);
                                                        else
                                                            endview.setText(R.string.secondaddcollection);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            collectionView_.addView(collectionItemView);
                                        }
                                        ((MainActivity) context).toggleCollectionsSheet(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    mainImageViewHolder.favouriteIcon.setImageResource(R.drawable.fav_filled);
                                    database.insertFavourite(recipe, 1,0);

                                    /**pick the message shown when the end button is tapped*/
                                    if (BaseValues.favcount < 2) {
                                        msg = context.getString(R.string.addFav);
                                    } else {
                                        msg = context.getString(R.string.addedFav);
                                    }
                                    BaseValues.IncrFavCount();
                                    updateFavourite(1, recipe);

                                    /**log recipe favoured event*/
                                    try {
                                        BaseValues.logAnalytics("Recipe interactions","Recipe Favourited",recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                        // A second event is logged with the SIM country added to
                                        // the action text.
                                        BaseValues.logAnalytics("Recipe interactions","Recipe Favourited"+"  country-"+BaseValues.simcountry,recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    /**
                                     * after making a favourite change refresh collections lists
                                     * */
                                    try {
                                        LinearLayout collectionView_ = (LinearLayout)((MainActivity) context).collectionsSheet.findViewById(R.id.linear_collections);
                                        try {
                                            collectionView_.removeAllViews();
                                            HorizontalScrollView horizontal_collectionscroller = (HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.coll_horizontal_scroll);
                                            horizontal_collectionscroller.scrollTo(0, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final TextView endview = ((MainActivity) context).collectionsSheet.findViewById(R.id.tv_coll_end_collection);
                                        RelativeLayout end_collection_layout = ((MainActivity) context).collectionsSheet.findViewById(R.id.rl_coll_end_added);
                                        // In the favourite-adding path, the end button starts with
                                        // the No text. It shows the favourite snackbar when
                                        // tapped.
                                        endview.setText(R.string.No);
                                        LayoutInflater inflater_ = LayoutInflater.from(context);
                                        end_collection_layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    ((MainActivity) context).toggleCollectionsSheet(true);
                                                    /**snackbar with the favourite message*/
                                                    Snackbar snackbar = Snackbar
                                                            .make(mainImageViewHolder.mainImage, msg, Snackbar.LENGTH_LONG)
                                                            .setAction(context.getString(R.string.undo), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    try {
                                                                        if (BaseValues.newTransition) {
                                                                            Bundle bundle = new Bundle();
                                                                            Category category = new Category();
                                                                            category.setDbname(context.getString(R.string.favourites));
                                                                            category.setName(context.getString(R.string.favourites));
                                                                            bundle.putSerializable("category", category);
                                                                            bundle.putString("type", "collections");
                                                                            navController.navigate(R.id.collectionFragment,bundle,new NavOptions.Builder().a(android.R.anim.fade_in).b(android.R.anim.fade_out).a());
                                                                        }
                                                                        else {
                                                                            final FragmentTransaction ft = fragmentManager.b();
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
                                    ft.b(R.id.container, collectionsfragment, context.getString(R.string.app_name_collections));
                                    // The back stack entry takes the favourites category name.
                                    ft.addToBackStack(category.getName());
                                    ft.a();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    snackbar.k();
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
                                            ViewGroup addCollectionView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionView_, false);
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
                                            collectionView_.addView(addCollectionView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        for (int i = 0; i < collections.size(); i++) {
                                            final ViewGroup collectionItemView = (ViewGroup) inflater_.inflate(R.layout.collection_item, collectionView_, false);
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
                                                        // In the favourite-adding path, any collection tap
                                                        // sets the end text to secondaddcollection. This
                                                        // includes a tap that removes the recipe's last
                                                        // collection, and unlike the other path it does not
                                                        // check the count.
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
                                            collectionView_.addView(collectionItemView);
                                        }
                                        ((MainActivity) context).toggleCollectionsSheet(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The writable database is closed only when every step above
                                // finished. An exception in the outer try skips this close.
                                database.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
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
                    // The image reloads only when the view's tag differs from the current image
                    // URL and dataLoaded is false. Because the tag is set to the URL just
                    // displayed, rebinding the same recipe does not reload it.
                    if ((mainImageViewHolder.mainImage.getTag() == null || !mainImageViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) && !dataLoaded) {
                        // The full image is used when the device is online or the URL is already
                        // in the disk cache. Otherwise the thumbnail is shown, and the recipe's
                        // image URL is overwritten with the thumbnail URL. From then on, later
                        // binds and the favourite-tap reload show the thumbnail for this recipe
                        // object.
                        if(BaseValues.isOnline(context,false) ||  !(DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null)) {
                            imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage,displayOptions);
                            mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                        }else {
                            imageLoader.displayImage(recipe.getThumb_url(), mainImageViewHolder.mainImage,displayOptions);
                            try {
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
                boolean isNumber = true;
                int i = 1;
                try {
                    // Every non-digit is stripped before parsing. "4 people" gives 4, and "2-3"
                    // gives 23 because the digits are joined. "Serves" with no digits leaves an
                    // empty string, which throws NumberFormatException. A null servings value
                    // throws on replaceAll, and a run of digits past the int range also throws.
                    // Each of these failures sets isNumber to false and leaves i at 1.
                    i = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {
                    isNumber = false;
                }
                // The servings button is hidden for any language other than English, for
                // non-numeric servings and for a count of 0. This bind never makes it visible
                // again.
                if (!BaseValues.selected_language.equals("en") || isNumber == false || i == 0)
                    mainImageViewHolder.servingsButton.setVisibility(View.INVISIBLE);
                if (!BaseValues.selected_language.equals("en"))
                    mainImageViewHolder.servingsButton.setVisibility(View.INVISIBLE);
                mainImageViewHolder.ingredientsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // This button uses the same isFavouriteBusy flag as the favourite
                            // button, but with the branches reversed. A clear flag means the first
                            // tap, which sets it and passes the view on. A set flag means the
                            // action runs and the flag is cleared.
                            if(!isFavouriteBusy){
                                try {
                                    isFavouriteBusy=true;
                                    fadeOutAndClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                isFavouriteBusy=false;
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
                                // Same two-click gate as the other buttons, using isChecked. The
                                // first tap sets the flag and passes the view on. The next tap
                                // clears it and opens the meal planner.
                                if(!isChecked){
                                isChecked=true;
                                fadeOutAndClick(view);
                                return;
                                }else{
                                    isChecked=false;
                                }
                                // Meal planning needs a logged-in user; otherwise the login screen
                                // opens and nothing else happens.
                                if (!BaseValues.logged_in){
                                    ((MainActivity)context).openLogin(navController);
                                    return;
                                }

                                try {
                                                if (BaseValues.newTransition) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("recipe", recipe);
                                                    navController.navigate(R.id.addToMealPlannerFragment, bundle, new NavOptions.Builder()
                                                            .a(android.R.anim.fade_in)
                                                            .b(android.R.anim.fade_out)
                                                            .a());
                                                }else {
                                                    final FragmentTransaction ft = fragmentManager.b();
                                                    Fragment fragment = new AddToMealPlannerFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("recipe", recipe);
                                                    fragment.setArguments(bundle);
                                                    ft.b(R.id.container, fragment);
                                                    try {
                                                        ft.setCustomAnimations(
                                                                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ft.addToBackStack(BaseValues.sheduleMealTitle);
                                                    ft.a();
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
                // Final copies of the parsed servings and the isNumber result, so the click
                // handlers below can capture them.
                final int finalI1 = i;
                final boolean finalIsNumber = isNumber;
                mainImageViewHolder.servingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view_) {

                        try {
                            if(!isShared_){
                                try {
                                    isShared_=true;
                                    fadeOutAndClick(view_);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                isShared_=false;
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
                                final NumberPicker numberPicker_srvings = dialog.findViewById(R.id.number_picker_servings);
                                CardView dialogButton = (CardView) dialog.findViewById(R.id.custom_dialog_ok_button);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view_) {
                                        try {
                                            int srvings_to_serv = numberPicker_srvings.getValue();
                                            // ServingsTask runs when the picked value differs from
                                            // the parsed servings, or when parsing failed and the
                                            // default of 1 was kept. For example, if the recipe
                                            // serves 4, picking 6 starts the task with 6, while
                                            // picking 4 just closes the dialog. For a recipe whose
                                            // servings are not numeric, picking 1 still starts the
                                            // task.
                                            if (finalI1 != srvings_to_serv || (finalI1 == 1 && !finalIsNumber)) {
                                                new ServingsTask(srvings_to_serv).execute();
                                            }
                                            else if(finalI1 != srvings_to_serv)
                                                return;
                                            dialog.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });
                                // The picker starts at the parsed servings, which is 1 when the
                                // text was not numeric.
                                numberPicker_srvings.setValue(finalI1);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


                break;
            case 2:
                IngredientsTitleViewHolder ingredientsTitleViewHolder = (IngredientsTitleViewHolder) holder;
                break;
            case 3:
                final IngredientsViewHolder ingredientsViewHolder = (IngredientsViewHolder) holder;
                // ingredientChecked is indexed by ingredient number, not by adapter row. indices
                // maps this row's position to that number, so indices needs an entry for every
                // ingredient row.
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
                    ingredientsViewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.items_background));
                }
                final int finalP = position;
                ingredientsViewHolder.selectArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //if already ticked then delete it from database and change icon
                            commentsDataSource.open();
                            // Whether the tap adds or removes is decided by the shopping-list
                            // store, keyed by ingredient text and recipe name, not by
                            // ingredientChecked. ingredientChecked is only updated to match
                            // afterwards.
                            if (commentsDataSource.checkDuplicate(recipe.getIngredientsArrayList().get(indices.get(finalP)), recipe.getRecipeName())) {
                                ingredientsViewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), recipe.getIngredientsArrayList().get(indices.get(finalP)));
                                ingredientChecked.set(indices.get(finalP), false);
                                Snackbar.make(rootView, context.getString(R.string.removedShopping), Snackbar.LENGTH_SHORT).k();
                                try {
                                    /**send shopping list removal data*/
                                    baseValues.sendShoppingListData(context,recipe.getShortCode(),recipe.getIngredientsArrayList().get(indices.get(finalP)),false);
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
                                commentsDataSource.createComment(recipe.getIngredientsArrayList().get(indices.get(finalP)), recipe.getRecipeName(),recipe.getShortCode());


                                ingredientChecked.set(indices.get(finalP), true);
                                Snackbar snackbar = Snackbar
                                        .make(rootView, context.getString(R.string.Check_in_shopping_list), Snackbar.LENGTH_LONG)
                                .setAction(context.getString(R.string.goToShoppingList),new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         try {
                                             if(BaseValues.newTransition){
                                                 NavOptions.Builder options=new NavOptions.Builder()
                                                         .a(android.R.anim.fade_in)
                                                         .b(android.R.anim.fade_out);
                                                 navController.navigate(R.id.shoppingListFragment,null,options.a());

                                             } else{
                                                 final FragmentTransaction ft = fragmentManager.b();
                                                 Fragment fragment = new ShoppingList();
                                                 try {
                                                     ft.setCustomAnimations(
                                                             android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }

                                                 ft.b(R.id.container, fragment);
                                                 ft.addToBackStack(BaseValues.shoppingListTitle);
                                                 ft.a();
                                                 Log.e("fragmenttransaction", "fragmenttransaction");
                                             }
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 });
                                snackbar.k();
                                try {
                                    BaseValues.logAnalytics("Recipe interactions","Added to ShoppingList",recipe.getRecipeName() +" #"+recipe.getShortCode(),false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    /**send shopping list data*/
                                    baseValues.sendShoppingListData(context,recipe.getShortCode(),recipe.getIngredientsArrayList().get(indices.get(finalP)),true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This close runs after either branch, and also after an exception inside
                        // them, so the data source opened above is always closed here.
                        commentsDataSource.close();
                    }
                });
                break;
            case 13:

                try {
                    DockedImageHolder adViewHolder_in = (DockedImageHolder) holder;
                    imageLoader.displayImage(recipeFragment.dockedImageUrl, adViewHolder_in.adImage,dockImageOptions);
                    adViewHolder_in.adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                String deeplink = recipeFragment.dockedDeeplink;
                                // The recipe code is added only for a "cookingmode" docked item
                                // with a non-null deeplink. "?" decides the separator. For
                                // example, "x?a=1" becomes "x?a=1&code=AB12" and "x" becomes
                                // "x?code=AB12". Other types open the deeplink unchanged.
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
                    // The ad row is hidden when no ad was loaded or when the user is premium or
                    // bought ad removal. Every other branch below assumes nativeAd is non-null.
                    if (nativeAd == null || BaseValues.premium || BaseValues.removeads_IAP) {
                        adViewHolder.adView.setVisibility(View.GONE);
                    } else {

                        adViewHolder.adView.setHeadlineView(adViewHolder.headline);
                        adViewHolder.adView.setCallToActionView(adViewHolder.callToAction);
                        adViewHolder.adView.setIconView(adViewHolder.icon);
                        adViewHolder.adView.setPriceView(adViewHolder.body);


                        // If the ad has no icon this throws. The outer catch then skips the rest
                        // of the binding, and the ad view keeps whatever state it had.
                        imageLoader.displayImage(nativeAd.getIcon().getUri().toString(), adViewHolder.icon);

                        ((TextView) adViewHolder.adView.getHeadlineView()).setText(nativeAd.getHeadline());
                        try {
                            ((TextView) adViewHolder.adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // An ad without a price gets INVISIBLE rather than GONE, so the row
                            // keeps its layout space.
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

                        // The ad is attached only after every asset view is registered and filled.
                        adViewHolder.adView.setNativeAd(nativeAd);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 5:
                StartCookingViewHolder startCookingViewHoldernew = (StartCookingViewHolder) holder;
                startCookingViewHoldernew.cookingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            try {
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    // The cooking-mode URL is the decoded base, then "?code=" with
                                    // the short code, then "&hidetoolbar=true", then the shared
                                    // URL parameters.
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", 0)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                    bundle.putString("title", recipe.getRecipeName());
                                    bundle.putBoolean("cookingmode", true);


                                    navController.navigate(R.id.webViewFragment,bundle , new NavOptions.Builder().a(android.R.anim.fade_in).b(android.R.anim.fade_out).a());
                                } else {
                                    Fragment fragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", 0)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                    bundle.putString("title", recipe.getRecipeName());
                                    bundle.putBoolean("cookingmode", true);
                                    fragment.setArguments(bundle);
                                    final FragmentTransaction ft = fragmentManager.b();
                                    ft.setCustomAnimations(
                                            android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    // The fragment is added under the tag "Cooking mode", and the
                                    // back stack entry uses the same name.
                                    ft.b(R.id.container, fragment, "Cooking mode");
                                    ft.addToBackStack("Cooking mode");
                                    ft.a();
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
                startCookingViewHoldernew.forkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view_) {
                        try {
                            AlertDialog alertDialog;
                            // The first fork shows an explanation dialog, and both of its buttons
                            // clear the first-fork flag. The Cancel button still starts the
                            // import. The OK button opens the tutorial instead.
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
                                                    // The import receives the short code with
                                                    // "&isnative=1" appended. For example, "AB12"
                                                    // becomes "AB12&isnative=1".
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
                                // The dialog cannot be dismissed without a button, so the
                                // first-fork flag is only cleared by one of the two choices.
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
                // allIngredientsAdded is a Boolean that gets unboxed here. A null value throws
                // before the row is bound.
                if(allIngredientsAdded) {
                    actionsHolder.shoppingText.setText(context.getString(R.string.all_ingredients_added));
                    actionsHolder.icon.setImageResource(R.drawable.ic_playlist_add_check_black_24dp);
                    actionsHolder.shoppingText.setText(context.getString(R.string.all_ingredients_added));
                    actionsHolder.emailRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                try {
                                    // isExpanded gates both the add-all and the remove-all
                                    // handlers. The first tap sets it and passes the view on, and
                                    // the next tap shows the confirmation.
                                    if (isExpanded) {
                                        isExpanded = false;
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
                                                                    int position = 0;
                                                                    for (String ingredientName : recipe.getIngredientsArrayList()) {
                                                                        // Add-all and remove-all strip every apostrophe from
                                                                        // the ingredient name before using it as the key.
                                                                        // For example, "baker's yeast" becomes "bakers
                                                                        // yeast". A single-row tap uses the name exactly as
                                                                        // shown.
                                                                        ingredientName = APOSTROPHE_PATTERN.matcher(ingredientName).replaceAll("");
                                                                        commentsDataSource.deleteComment(recipe.getRecipeName(), ingredientName);
                                                                        // position walks the ingredient list in order.
                                                                        // ingredientChecked must therefore have at least as
                                                                        // many entries as there are ingredients, or set
                                                                        // throws and the loop stops partway.
                                                                        ingredientChecked.set(position, false);
                                                                        position++;

                                                                    }
                                                                    commentsDataSource.close();
                                                                    allIngredientsAdded = false;
                                                                    Snackbar.make(rootView, context.getString(R.string.ingredientsRemoved), Snackbar.LENGTH_SHORT).k();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    e();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // Bulk changes send "1" in place of an ingredient
                                                                    // name.
                                                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton(context.getString(R.string.Cancel), null)
                                                .show();
                                    } else {
                                        isExpanded = true;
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
                    actionsHolder.emailRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view_) {
                            try {
                                try {
                                    if (isExpanded) {
                                        isExpanded = false;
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
                                                                        // Only unchecked ingredients are inserted, so
                                                                        // add-all does not duplicate rows the user already
                                                                        // ticked. Every ingredient is marked checked once
                                                                        // the loop finishes.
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
                                                                                            navController.navigate(R.id.shoppingListFragment,null,new NavOptions.Builder().a(android.R.anim.fade_in).b(android.R.anim.fade_out).a());
                                                                                        }else {
                                                                                            final FragmentTransaction ft = fragmentManager.b();
                                                                                            Fragment fragment = new ShoppingList();
                                                                                            try {
                                                                                                ft.setCustomAnimations(
                                                                                                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            ft.b(R.id.container, fragment);
                                                                                            ft.addToBackStack(BaseValues.shoppingListTitle);
                                                                                            ft.a();
                                                                                            Log.e("fragmenttransaction", "fragmenttransaction");
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            });
                                                                    snackbar.k();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    e();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton(context.getString(R.string.Cancel), null)
                                                .show();

                                    } else {
                                        isExpanded =true;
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

                actionsHolder.breakfastLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Share uses the isLoading flag as its two-click gate. The first tap only
                        // sets it and passes the view on.
                        if(!isLoading) {
                            isLoading=true;
                            try {
                                fadeOutAndClick(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }else isLoading=false;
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
                            Bundle analiticsb=new Bundle();
                            analiticsb.putString("content_type", "recipe");
                            analiticsb.putString("item_id", recipe.getRecipeName());
                            ((MainActivity)context).analytics.a("share",analiticsb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                actionsHolder.lunchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The wear button uses the isSyncing flag as its two-click gate.
                            if(!isSyncing) {
                                isSyncing=true;
                                fadeOutAndClick(view);
                                return;
                            }else
                                isSyncing=false;

                            try {
                                // Only the Yes button stores firstWearNotification as false and
                                // goes on to the dialog. No just closes, so the notice appears
                                // again on the next tap.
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
                actionsHolder.dinnerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view_) {
                        // The print and PDF button uses the isSelectedAll flag as its two-click
                        // gate.
                        if(!isSelectedAll) {
                            isSelectedAll=true;
                            try {
                                fadeOutAndClick(view_);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }else
                            isSelectedAll=false;
                        /**
                         * Check permission to save pdf and then proceed
                         */
                        try {
                            // The storage permission is only requested here, with request code
                            // 331. The print and save dialog below opens whether or not it is
                            // granted, and the result goes to MainActivity.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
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
                                                // Non-premium users get a trial dialog when a
                                                // premium option exists. Print and save-as-PDF share
                                                // the single trialLeftPrint counter. When the
                                                // counter is 0 at show time, the trial button is
                                                // disabled by the show listener.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean def = BaseValues.debugging;
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(true)
                                                            .setTitle(R.string.makePremiumFeaturePdf_title)
                                                            .setMessage(context.getString(R.string.remainingCount) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.makePremiumFeaturePdf))
                                                            .setPositiveButton(context.getString(R.string.useTrial), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        // Generation runs before the decrement. If
                                                                        // onPdfGenerated throws, the trial is not used up.
                                                                        // The counter is also checked again here because the
                                                                        // button state is set only when the dialog is shown.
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
                                                                        // Unlike the print path, this one does not check the
                                                                        // counter again. It relies on the trial button being
                                                                        // disabled when trialLeftPrint is 0 at show time.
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
                final RelatedTitleHolder actionsHolder_rel= (RelatedTitleHolder) holder;
                // The related title is shown only when at least one related recipe exists.
                if(relatedRecipes!=null && relatedRecipes.size()>0) {
                    actionsHolder_rel.textView.setVisibility(View.VISIBLE);
                }else actionsHolder_rel.textView.setVisibility(View.GONE);
                break;
            case 14:
                try {
                    CalorieViewHolder calorieViewHolder= (CalorieViewHolder)holder;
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
                final RecipeListHolder actionsHolder_related=(RecipeListHolder)holder;
                try {
                    // emptyRelatedFlag is only ever raised from 0 to 1, the first time this row
                    // binds with no related recipes.
                    if((relatedRecipes==null || relatedRecipes.size()==0) && emptyRelatedFlag==0)
                        emptyRelatedFlag=1;
                    // hasDirections here marks the related list as already set. It is set only
                    // once more than two related recipes exist. With two or fewer, the empty
                    // layout is hidden and the row binds again on each pass.
                    if(!hasDirections){
                    if(relatedRecipes!=null && relatedRecipes.size()>2) {
                        actionsHolder_related.innerList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                        actionsHolder_related.innerList.setNestedScrollingEnabled(false);
                        actionsHolder_related.innerList.setAdapter(new RecipeAdapter(relatedRecipes));
                        hasDirections=true;
                    }
                   else    try {actionsHolder_related.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }
                }
                    } catch (Exception e2) {
                    e2.printStackTrace();
                    try {actionsHolder_related.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }

                }
                break;
            case 8:
                final RecipeListHolder actionsHolder_exp= (RecipeListHolder) holder;
                try {
                    // The explore row needs more than two categories. categoriesSet makes the
                    // adapter attach only once. Later binds with categoriesSet true change
                    // nothing, including the empty layout.
                    if(((MainActivity)context).exploreCategories!=null && !categoriesSet && ((MainActivity)context).exploreCategories.size()>2){
                        categoriesSet=true;
                        try {
                            actionsHolder_exp.title.setText(context.getString(R.string.Explore));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        actionsHolder_exp.innerList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                        actionsHolder_exp.innerList.setNestedScrollingEnabled(false);
                        actionsHolder_exp.innerList.setAdapter(new CategoryAdapter(((MainActivity)context).exploreCategories));
                    }
                    else    if(!categoriesSet) try {actionsHolder_exp.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {actionsHolder_exp.emptyLayout.setVisibility(View.GONE);}catch (Exception e){  e.printStackTrace(); }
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
                final ButtonRowViewHolder actionsHolderbuttonRow= (ButtonRowViewHolder) holder;
                // The bottom share button has no two-click gate, unlike the middle share button,
                // so it shares on the first tap.
                actionsHolderbuttonRow.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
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
                            Bundle analiticsb=new Bundle();
                            analiticsb.putString("content_type", "recipe");
                            analiticsb.putString("item_id", recipe.getRecipeName());
                            ((MainActivity)context).analytics.a("share",analiticsb);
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
                                    // With newTransition the report page opens through navigation
                                    // and the method returns. Otherwise the fragment transaction
                                    // below is used, with the same URL.
                                    if ( BaseValues.newTransition){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",
                                                new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", 0)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                        navController.navigate(R.id.webViewFragment,bundle,new NavOptions.Builder().a(android.R.anim.fade_in).b(android.R.anim.fade_out).a());
                                        return;
                                    }
                                    Fragment fragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url",
                                            new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", 0)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    fragment.setArguments(bundle);
                                    final FragmentTransaction ft = fragmentManager.b();
                                    ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    ft.b(R.id.container, fragment, "Report recipe");
                                    ft.addToBackStack("Report recipe");
                                    ft.a();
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
                    boolean valid=false;
                    // Each of title, name and desc is read in its own try block, so a missing or
                    // unreadable key hides only that field. The container, divider and click
                    // handler are enabled only when at least one field was set.
                    if(recipe.getInfoJsonArray()!=null) {
                        try{
                            if(recipe.getInfoJsonArray().getString("title")!=null){
                                infoHolder.servingsText.setText(recipe.getInfoJsonArray().getString("title"));
                                infoHolder.container.setVisibility(View.VISIBLE);
                                infoHolder.servingsText.setVisibility(View.VISIBLE);
                                valid=true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            if(recipe.getInfoJsonArray().getString("name")!=null){
                                infoHolder.name.setText(recipe.getInfoJsonArray().getString("name"));
                                infoHolder.container.setVisibility(View.VISIBLE);
                                infoHolder.name.setVisibility(View.VISIBLE);
                                valid=true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            if(recipe.getInfoJsonArray().getString("desc")!=null){
                                infoHolder.caloriesText.setText(recipe.getInfoJsonArray().getString("desc"));
                                infoHolder.container.setVisibility(View.VISIBLE);
                                infoHolder.caloriesText.setVisibility(View.VISIBLE);
                                valid=true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(valid){
                            try{
                                infoHolder.container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            try {
                                                // The info row opens its "deeplink" value with an
                                                // empty title. If reading the key fails, the
                                                // exception is caught and the tap does nothing.
                                                if (recipe.getInfoJsonArray().getString("deeplink") != null) {
                                                    ((MainActivity)context).openUrl(recipe.getInfoJsonArray().getString("deeplink"), "",false,navController);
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
}
