/*
 * Shows stored categories as a list of cards and lets the user open or delete one. getView fills
 * the row at each position from parallel arrays (names, counts, image URLs, database names) that
 * share that index, using MealPlannerAdapter's ViewHolder. A tap builds a Category from the row's
 * name and database name and opens the grid screen. It goes through the NavController when
 * BaseValues.newTransition is set and through a fragment transaction otherwise. A long press asks
 * for confirmation, deletes the category through logsDb, then reopens the category screen so the
 * list is rebuilt from the database.
 */
package com.garrivia.chickenfree.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_LOGS;

public class CategoryAdapter extends ArrayAdapter<String> {

    /**
     * Parallel per-row arrays: entry i of each one describes the category shown at row i.
     */
    String[] imageUrls;
    String[] names;
    String[] counts;
    String[] dbNames;
    /**
     * Fetched lazily on the first bind and then kept for the adapter's lifetime.
     */
    ImageLoader imageLoader;
    MainActivity mainActivity;
    Activity activity;
    /**
     * Number of rows reported to the list; the first row's badge also shows it.
     */
    int count = 0;
    Context context;
    /**
     * Database helper used only by the long-press delete.
     */
    DB_Sqlite_Operations_LOGS logsDb;

    /**
     * Used to open a category on the navigation path and, in either mode, to reload the list after
     * a delete.
     */
    NavController navController;

    /**
     * Only some arguments are kept. ids becomes ArrayAdapter's backing data, but row content comes
     * from the stored arrays.
     */
    public CategoryAdapter(Context context, int layoutResourceId,
                           String[] ids, String[] names, String[] imageUrls,
                           String[] descrip, BaseValues app, int count, Activity activity,
                           String[] dbNames, String[] counts, String[] titles, MainActivity mainActivity, DB_Sqlite_Operations_LOGS
                                   logsDb, NavController navController) {
        super(context, layoutResourceId, ids);

        this.imageUrls = imageUrls;
        this.count = count;
        this.activity = activity;
        this.context = context;
        this.dbNames = dbNames;
        this.names = names;
        this.counts = counts;
        this.mainActivity = mainActivity;
        this.navController = navController;
        this.logsDb = logsDb;
    }

    /**
     * Returns the count passed to the constructor, not the length of ids, so the list shows
     * exactly that many rows. A position past the end of any array throws inside the matching try
     * in getView, and only that field is left unset.
     */
    public int getCount() {
        return count;
    }


    public View getView(final int position, View view, ViewGroup parent) {
        MealPlannerAdapter.ViewHolder viewHolder;

        // Recycle ViewHolder's items.
        if (view == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.listview_row_card2, null);
            viewHolder = new MealPlannerAdapter.ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MealPlannerAdapter.ViewHolder) view.getTag();
        }

        try {
            // The category card has no subtitle, so it is blanked on every bind.
            viewHolder.subtitleView.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String title = names[position];

            // Names are shown upper-cased; for example, "soups" appears as "SOUPS".
            title = title.toUpperCase();

            viewHolder.titleView.setText(title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The count is shown with a trailing space; for example, "12" becomes "12 ".
            viewHolder.countView.setText(counts[position] + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        try {
            // Rows with a null URL skip the image load.
            if (imageUrls[position] != null) {
                imageLoader.displayImage(imageUrls[position],
                        viewHolder.imageView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Only the first row shows the header, with a badge equal to count; for example, count
            // 7 shows "7" above the first card. Every other row hides the header, so a recycled
            // first row does not carry it further down the list.
            if (position != 0) {
                viewHolder.headerView.setVisibility(View.GONE);
            } else {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.badgeView.setText(String.valueOf(count));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        viewHolder.cardView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // The global flag picks one of two navigation paths. Both hand the grid screen
                    // the same "category" and "type" arguments.
                    if (BaseValues.newTransition) {
                        Category category = new Category();
                        category.setName(names[position]);
                        category.setDbname(dbNames[position]);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("category", category);
                        bundle.putString("type", "category");

                        // The grid destination is chosen by its id in the navigation graph and
                        // opened with a fade in and out.
                        navController.navigate(R.id.gridFragment, bundle,
                                new NavOptions.Builder()
                                        .setEnterAnim(android.R.anim.fade_in)
                                        .setExitAnim(android.R.anim.fade_out).build());

                    } else {
                        // Fragment-transaction path: it requires activity to be a MainActivity. It
                        // swaps the grid into the container and pushes a back-stack entry named
                        // after the category, so Back returns to this list.
                        FragmentTransaction ft_detail;
                        ft_detail = ((MainActivity) activity)
                                .getSupportFragmentManager().beginTransaction();

                        Fragment grid = new GridFragment();
                        try {
                            ft_detail.setCustomAnimations(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Category category = new Category();
                        category.setName(names[position]);
                        category.setDbname(dbNames[position]);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("category", category);
                        bundle.putString("type", "category");
                        grid.setArguments(bundle);

                        ft_detail.replace(R.id.container, grid);
                        ft_detail.addToBackStack(category.getName());
                        ft_detail.commit();
                        Log.e("fragmenttransaction", "fragmenttransaction");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // This sits in its own try, so the analytics event is still sent if navigation
                // threw.
                try {
                    BaseValues.logAnalytics("Offline Categories", "offline cat selected from offline list",
                            BaseValues.simcountry, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                try {
                    // CANCEL only closes the dialog; the database is touched only when DELETE is
                    // pressed.
                    new AlertDialog.Builder(context)
                            .setTitle("Delete this category?")
                            .setMessage("Are you sure you want to delete this category?")
                            .setCancelable(true)
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.cancel();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Deletion is keyed by the stored database name, not by the display name.
                                        logsDb.deleteCats(dbNames[position]);

                                        // Popping the current screen and then navigating to the
                                        // category screen replaces it with a fresh copy that
                                        // reloads from the database. This avoids stacking a second
                                        // list on the back stack.
                                        navController.popBackStack();

                                        navController.navigate(R.id.categoryFragment, null,
                                                new NavOptions.Builder()
                                                        .setEnterAnim(android.R.anim.fade_in)
                                                        .setExitAnim(android.R.anim.fade_out).build());

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Returns true, so the long press is consumed and the release does not also
                // deliver the normal click.
                return true;
            }
        });


        return view;
    }

}
