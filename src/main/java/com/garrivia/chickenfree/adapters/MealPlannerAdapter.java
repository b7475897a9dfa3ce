/*
 * Shows the meal plan as a list of cards and handles each row's menu. Row content is read at its
 * position from parallel arrays and the notes list, and the first row also carries a header whose
 * badge shows the planned count. A tap opens a small dialog with two options. View opens the
 * recipe screen with a Recipe built from the row's short code and name. Delete removes the entry
 * from the planner database, raises MainActivity.mealPlanChanged and reloads the planner screen.
 * In both options BaseValues.newTransition chooses between NavController navigation and a fragment
 * transaction.
 */
package com.garrivia.chickenfree.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.MealPlannerFragment;
import com.garrivia.chickenfree.R;

import java.util.ArrayList;

public class MealPlannerAdapter extends ArrayAdapter<String> {

    /**
     * Parallel per-row data: index i of each array, and of notes, describes row i.
     */
    String[] imageUrls;
    String[] planTitles;
    String[] names;
    String[] dates;
    ImageLoader imageLoader;
    MainActivity mainActivity;

    Activity activity;
    /**
     * Number of rows reported to the list.
     */
    int count = 0;
    Context context;
    /**
     * Shown in the first row's badge and used to decide whether a row is dimmed.
     */
    int plannedCount;
    NavController navController;

    /**
     * Identifies the recipe to open; on the fragment-transaction path it also names the back-stack
     * entry.
     */
    String[] shortCodes;
    ArrayList<String> notes;

    /**
     * Several arguments are accepted but never stored.
     */
    public MealPlannerAdapter(Context context, int layoutResourceId,
                              String[] ids, String[] planTitles, String[] imageUrls, String[] shortCodes,
                              BaseValues app, int count, Activity activity,
                              String[] names, String[] dates, String[] times, MainActivity mainActivity,
                              ArrayList<String> notes, int resultsCount, int plannedCount, NavController navController) {
        super(context, layoutResourceId, ids);

        this.imageUrls = imageUrls;
        this.shortCodes = shortCodes;
        this.count = count;
        this.activity = activity;
        this.context = context;
        this.names = names;
        this.planTitles = planTitles;
        this.dates = dates;
        this.notes = notes;
        this.mainActivity = mainActivity;
        this.plannedCount = plannedCount;
        this.navController = navController;
    }

    /**
     * Returns the constructor's count, not the length of ids. A position beyond any array throws
     * inside the matching try in getView, and that field is skipped.
     */
    public int getCount() {
        return count;
    }

    /**
     * Keeps a row's child views so the findViewById lookups run once per inflated view.
     * CategoryAdapter also uses this holder with its own layout; any id that layout lacks comes
     * back null, and setters on it fail inside getView's try blocks.
     */
    final static class ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView countView;
        TextView noteView;

        ImageView imageView;
        CardView cardView;
        TextView badgeView;
        View headerView;
        View dimmedView;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.titleView);
            subtitleView = view.findViewById(R.id.subtitleView);
            countView = view.findViewById(R.id.countView);
            noteView = view.findViewById(R.id.noteView);

            imageView = view.findViewById(R.id.imageView);
            cardView = view.findViewById(R.id.card_view);

            badgeView = view.findViewById(R.id.badgeView);

            headerView = view.findViewById(R.id.headerView);

            dimmedView = view.findViewById(R.id.dimmedView);
        }
    }


    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // Recycle ViewHolder's items.
        if (view == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.listview_row_card, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        try {
            viewHolder.titleView.setText(names[position]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            viewHolder.subtitleView.setText(planTitles[position]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A row is dimmed to 30% opacity only when its date text equals the recipe-of-the-day
            // string and at least one meal is planned. For example, with plannedCount 3 such a row
            // shows at alpha 0.3, while with plannedCount 0 it stays opaque. Every other case
            // resets alpha to 1, so a recycled, dimmed row is restored.
            if (dates[position].equals(context.getString(R.string.recipe_of_the_day)) && plannedCount > 0) {
                viewHolder.dimmedView.setAlpha(0.3f);
            } else {
                viewHolder.dimmedView.setAlpha(1.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // An empty note clears and hides the note view, so a recycled row shows neither a
            // blank gap nor an old note.
            if (!notes.get(position).isEmpty()) {
                viewHolder.noteView.setText(notes.get(position));
                viewHolder.noteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.noteView.setText("");
                viewHolder.noteView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            // The image loader singleton is fetched once and kept in the field.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            imageLoader.displayImage(imageUrls[position], viewHolder.imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Only position 0 shows the header, and its badge shows plannedCount rather than the
            // row count. For example, five rows with two planned shows "2".
            if (position != 0) {
                viewHolder.headerView.setVisibility(View.GONE);
            } else {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.badgeView.setText(String.valueOf(plannedCount));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        viewHolder.cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a new menu dialog. The option views are looked up after
                // setContentView, which is what places them in the dialog.
                final Dialog dialog = new Dialog(activity);

                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.menuitem);

                dialog.show();

                TextView viewOption = dialog.findViewById(R.id.menuview);
                TextView deleteOption = dialog.findViewById(R.id.menudelete);


                deleteOption.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The menu is closed before the database work, so it does not stay
                            // open if anything below throws.
                            dialog.dismiss();

                            // The helper is opened for this single delete and closed right after
                            // it.
                            mealplanner_SqlOperations mealdb = new mealplanner_SqlOperations(context);
                            mealdb.open();

                            // The entry is matched by the plan title and recipe name shown in
                            // this row, not by short code.
                            mealdb.delete_planner_single(planTitles[position], names[position]);

                            mealdb.close();

                            try {
                                // The flag is set even when mainActivity is null, so the change is
                                // recorded although this screen is not reloaded.
                                MainActivity.mealPlanChanged = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Without a MainActivity reference, the entry is still deleted but the
                            // message and reload are skipped.
                            if (mainActivity != null) {
                                mainActivity.showMessage(context.getString(R.string.meal_plan), false, null, "", "");

                                if (BaseValues.newTransition) {
                                    // Popping and then navigating replaces the current planner
                                    // with a fresh one that reads the updated data, instead of
                                    // stacking a second planner.
                                    navController.popBackStack();
                                    navController.navigate(R.id.mealPlannerFragment, null,
                                            new NavOptions.Builder()
                                                    .setEnterAnim(android.R.anim.fade_in)
                                                    .setExitAnim(android.R.anim.fade_out).build());
                                } else {
                                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.container, new MealPlannerFragment());
                                    // The pop is requested before the commit, and both are queued
                                    // on the same FragmentManager. So the old planner entry is
                                    // removed before the new one is pushed under the week_planner
                                    // name.
                                    mainActivity
                                            .getSupportFragmentManager().popBackStack();
                                    transaction.addToBackStack(mainActivity.getString(R.string.week_planner));
                                    transaction.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }


                    }
                });

                viewOption.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is dismissed first, so it is already closed when the recipe
                        // screen opens.
                        dialog.dismiss();

                        try {

                            // Both navigation paths hand the recipe screen a Recipe that carries
                            // the short code and the name (the recipe screen reads the name).
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                Recipe recipe = new Recipe();
                                recipe.setShortCode(shortCodes[position]);
                                recipe.setRecipeName(names[position]);
                                bundle.putSerializable("recipe", recipe);
                                navController.navigate(R.id.recipeFragment, bundle,
                                        new NavOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                // This path casts getContext() to MainActivity, so the adapter
                                // must be built with that activity as its context. It sets slide
                                // animations, shows the Up arrow when an action bar exists, and
                                // pushes the recipe under its short code.
                                FragmentTransaction ft_detail = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();

                                Fragment recipefragment = new RecipeFragment();

                                try {
                                    ft_detail.setCustomAnimations(android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                Bundle bundle = new Bundle();

                                Recipe recipe = new Recipe();
                                recipe.setShortCode(shortCodes[position]);
                                recipe.setRecipeName(names[position]);

                                bundle.putSerializable("recipe", recipe);


                                recipefragment.setArguments(bundle);

                                if (((MainActivity) getContext()).getSupportActionBar() != null) {
                                    ((MainActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                }

                                ft_detail.replace(R.id.container, recipefragment);
                                ft_detail.addToBackStack(shortCodes[position]);
                                ft_detail.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        });
        return view;
    }
}
