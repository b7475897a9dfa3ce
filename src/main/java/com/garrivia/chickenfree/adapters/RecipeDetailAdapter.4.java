package com.garrivia.chickenfree.adapters;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Adapter for the recipe detail screen. It also carries the screen's actions: saving ingredients,
 * opening the saved PDF, sharing, the ingredient dialog, and nested adapters for related
 * categories and recipes.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * LITERAL makes the apostrophe match as plain text. The pattern is compiled once and shared by
     * every saveIngredientComments call.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    Context context;

    public boolean expanded;
    final Recipe recipe;
    private final FragmentManager fragmentManager;
    final View rootView;
    private ImageLoader imageLoader;
    NavController navController;
    UnifiedNativeAd nativeAd;
    RecipeFragment recipeFragment;
    final ArrayList<Integer> indices;
    final ArrayList<String> ingredientNames;
    /**
     * One flag per ingredient, in the same order as recipe.getIngredientsArrayList(). A flag is
     * true once that ingredient has been saved.
     */
    ArrayList<Boolean> ingredientChecked;
    Boolean allIngredientsAdded;
    ArrayList<Recipe> relatedRecipes;

    ArrayList<Collection> collections;
    ArrayList<String> collectionNames;
    boolean hasPendingChange;
    /**
     * Number of leading related recipes that RecipeAdapter skips; see its constructor.
     */
    private int pendingRefresh;
    boolean hasDirections;
    Boolean showBackground;
    boolean directionsTitleSeen;
    Boolean isFork;
    private final CommentsDataSource commentsDataSource;


    public void saveIngredientComments() {

        try {
            commentsDataSource.open();

            int i = 0;
            for (String name : recipe.getIngredientsArrayList()) {
                // ingredientChecked must hold one entry per ingredient, index for index. A shorter
                // list throws here, and the outer catch leaves the remaining ingredients unsaved.
                if (!ingredientChecked.get(i)) {
                    // Every single quote is stripped from the stored name, e.g. "chef's salt"
                    // becomes "chefs salt". The recipe name and short code go in unchanged.
                    commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(name).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    // Marking the entry stops a second call from storing the same ingredient
                    // again, since checked entries are skipped.
                    ingredientChecked.set(i, true);
                }
                i = i + 1;
            }
            commentsDataSource.close();
            // This is set only when the whole loop has finished. notifyDataSetChanged then rebinds
            // every row so the display can reflect the saved state.
            allIngredientsAdded = true;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void offerOpenPdf() {
        // Below API 23 the prompt is never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.b("Recipe Saved to Downloads.");
                builder.a("Do you want to open the file ?");

                // Set up the buttons
                builder.b("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openPdf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.a("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                androidx.appcompat.app.AlertDialog alertDialog = builder.a();

                alertDialog.show();
            } catch (Exception e) {

            }
        }
    }

    public void openPdf() {
        // Below API 23 nothing is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The file is looked up by recipe name in the app's external Downloads directory,
                // e.g. "Chicken Curry" becomes "Chicken Curry.pdf". The name must match the one
                // used when the PDF was written.
                File imagePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                // getUriForFile throws if the file lies outside the paths configured for this
                // authority. The outer catch swallows that, and nothing opens.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imagePath);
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
                    // Each activity able to view the PDF gets an explicit read grant on the
                    // content URI.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setFlags replaces every flag on the intent, including the read grant added
                // above, so the viewer's access to the file comes from the grantUriPermission
                // loop.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public void shareRecipe() {
        try {
            Resources resources = context.getResources();

            String url = "http://recipebox.example/recipe/" + recipe.getShortCode();
            String description = recipe.getRecipeName() + " \n" + context.getString(R.string.customTagsTitle) + " " + context.getString(R.string.app_name) + " \n" + url + " \n #recipebox";
            // English uses its own wording, while every other language uses the customTagsTitle
            // string with the app name. selected_language must be non-null here, or the outer
            // catch abandons the share.
            if (BaseValues.selected_language.equals("en")) {
                description = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(R.string.app_name) + ".  #recipebox \n" + url;
            }
            String subject = recipe.getRecipeName() + " " + context.getString(R.string.app_name) + " #recipebox";
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            final PackageManager pm = context.getPackageManager();
            // This lists every activity that accepts a plain-text ACTION_SEND. Each one is rebuilt
            // below as an intent aimed at its exact component.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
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
                    final String pkgName = pname;

                    if (pkgName.contains("facebook") || pname.contains("twitter")) {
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
                        // Bluetooth entries are inserted at index 0 and push earlier entries down.
                        // A later Bluetooth match lands ahead of an earlier one, so the final
                        // order follows the order of matches.
                        intentList.add(0, new LabeledIntent(intent, pkgName,
                                info.loadLabel(pm), info.icon));
                    } else if (intentList.size() > 0 && (pname.contains("messaging") || pname.contains("whatsapp")
                            || pname.contains("android.talk") || pname.contains("com.facebook.orca")
                            || pname.contains("telegram.messenger") || pname.contains("com.bsb.hike")
                            || pname.contains("viber.voip") || pname.contains("com.tencent.mm")
                            || pname.contains("line.android") || pname.contains(".android.talk"))) {

                        // Inserting at index 1 needs at least one entry already, hence the size
                        // check. A messaging app found first falls through to the end of the list
                        // instead.
                        intentList.add(1, new LabeledIntent(intent, pkgName,
                                info.loadLabel(pm), info.icon));
                    } else {
                        intentList.add(new LabeledIntent(intent, pkgName,
                                info.loadLabel(pm), info.icon));
                    }
                }
            }

            // The first collected target becomes the chooser's main intent and is then removed, so
            // it is not offered twice through EXTRA_INITIAL_INTENTS. If the filter left no
            // targets, get(0) throws and the outer catch ends the share without showing anything.
            final Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.chooser_title));

            intentList.remove(0);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showIngredients() {
        try {
            final Dialog bottomSheetDialog = new Dialog(context);

            try {
                // A window feature must be requested before setContentView, which follows.
                bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setContentView(R.layout.ingredient_hover);
            try {
                TextView txt2 = bottomSheetDialog.findViewById(R.id.textView62);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListView listView = bottomSheetDialog.findViewById(R.id.shopListView);

            final DetailHolder listAdapter = new DetailHolder(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), bottomSheetDialog);
            listView.setAdapter(listAdapter);
            bottomSheetDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showWearNotificationDialog() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.touchtosend_preference_title))
                    .setMessage(context.getString(R.string.wearPermissionMessage))
                    .setPositiveButton(R.string.cont, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The preference and the in-memory flag are cleared together, so
                                // the current run and later launches agree. The share notification
                                // follows only after the user accepts.
                                BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                BaseValues.firstWearNotification = false;
                                showShareNotification();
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

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView labelView;
        public RelativeLayout container;
        public LinearLayout columnLayout;

        public ActionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.actionIcon);
            labelView = itemView.findViewById(R.id.actionText);
            container = itemView.findViewById(R.id.actionContainer);
            columnLayout = itemView.findViewById(R.id.actionColumnLayout);
        }
    }

    /**
     * Lists related categories. A tap opens a web link, navigates, or replaces the fragment
     * holder, in that order of preference.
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

        /**
         * Every position is its own view type, so a holder is only reused for the same position.
         * State set on it, such as the hidden image below, never carries over to another row.
         */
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
                        // The image stays hidden for this holder. Because view types are per
                        // position, only the same category can reuse it.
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
                            // Categories whose dbname contains "recipebox.example" open as a web
                            // link and skip both navigation paths.
                            if (categories.get(position).getDbname().contains("recipebox.example")) {
                                ((MainActivity) context).openWebLink(categories.get(position).getDbname(),
                                        categories.get(position).getName(), false, navController);
                                return;
                            }
                            if (BaseValues.newTransition) {
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("category", categories.get(position));
                                bundle.putString("type", "category");
                                NavOptions.Builder navOptions = new NavOptions.Builder();
                                navOptions.a(android.R.anim.fade_in);
                                navOptions.b(android.R.anim.fade_out);
                                navController.navigate(R.id.categoryGridFragment, bundle, navOptions.build());
                                return;
                            }

                        } catch (Exception e) {
                            // An exception in the link or navigation step returns here, so the
                            // fragment-transaction fallback never runs after a failed attempt.
                            e.printStackTrace();
                            return;
                        }

                        try {

                            // This is reached only when newTransition is false. Arguments are set
                            // on the fragment before it goes into the transaction, and the commit
                            // comes last, after the analytics call.
                            FragmentTransaction t = fragmentManager.beginTransaction();
                            Fragment selectFragment;
                            selectFragment = new GridFragment();
                            try {
                                t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final Bundle bundle = new Bundle();
                            Category parCategory=categories.get(position);
                            bundle.putSerializable("category", parCategory);
                            bundle.putString("type", "category");
                            selectFragment.setArguments(bundle);
                            t.b(R.id.fragment_holder, selectFragment);

                            t.addToBackStack(parCategory.getName());
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            t.a();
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
                // A null list makes size() throw, which is caught, so the adapter reports zero
                // rows.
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
     * Lists related recipes, starting pendingRefresh items in when at least four would remain.
     */
    public class RecipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Recipe> recipes;

        int visibleCount = 0;
        boolean hasMore = true;

        /**
         * With 10 recipes and pendingRefresh 3, visibleCount is 7 and rows 0..6 show recipes 3..9.
         * With 5 recipes and pendingRefresh 3 only 2 would remain, so all 5 are shown from index 0
         * and hasMore is false. The count is fixed here, but onBindViewHolder reads pendingRefresh
         * on every bind, so both must see the same value.
         */
        public RecipeAdapter(ArrayList<Recipe> arrayList) {
            recipes = arrayList;

            // Skip the first pendingRefresh recipes unless fewer than four would be left
            visibleCount = arrayList.size() - pendingRefresh;
            if (visibleCount < 4) {
                this.hasMore = false;
                visibleCount = arrayList.size();
            } else {
                hasMore = true;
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

        /**
         * Each position gets its own view type, as in CategoryAdapter, so holders are never shared
         * between rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rholder, final int position) {
            // This applies the same shift as the constructor. When hasMore is false, rows map one
            // to one. Otherwise row n shows recipes[n + pendingRefresh].
            int finalPosition = position + pendingRefresh;
            try {
                if (!hasMore) {
                    finalPosition = position;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                RelatedRecipeHolder holder = (RelatedRecipeHolder) rholder;
                holder.cardView.setVisibility(View.VISIBLE);

                try {
                    imageLoader.displayImage(recipes.get(finalPosition).getImgUrl(), holder.imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.titleView.setText(recipes.get(finalPosition).getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.durationView.setText(recipes.get(finalPosition).getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.ratingBar.setRating(recipes.get(finalPosition).getRating());
                    holder.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This copies the position into an effectively final local so the click listener
                // can capture it.
                final int finalPosition1 = finalPosition;
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (recipes.get(finalPosition1).getShortCode().contains("recipebox.example")) {
                                ((MainActivity) context).openWebLink(recipes.get(finalPosition1).getShortCode(),
                                        recipes.get(finalPosition1).getRecipeName(), false, navController);
                                return;
                            }
                            try {
                                if (BaseValues.newTransition) {
                                    final Bundle bundle = new Bundle();
                                    // The recipe handed on comes from relatedRecipes at the
                                    // shifted index, while the row itself was drawn from recipes.
                                    // The two lists must line up index for index.
                                    Recipe parRecipe = relatedRecipes.get(finalPosition1);
                                    try {
                                        parRecipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putSerializable("recipe", parRecipe);

                                    NavOptions.Builder navOptions = new NavOptions.Builder();
                                    navOptions.a(android.R.anim.fade_in);
                                    navOptions.b(android.R.anim.fade_out);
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
                                    Recipe parRecipe = relatedRecipes.get(finalPosition1);
                                    try {
                                        parRecipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    bundle.putSerializable("recipe", parRecipe);
                                    selectFragment.setArguments(bundle);
                                    t.b(R.id.fragment_holder, selectFragment);

                                    t.addToBackStack(parRecipe.getRecipeName());
                                    try {
                                        BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ((MainActivity) context).relatedRecipeIndex = finalPosition1 + 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    t.a();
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

}
