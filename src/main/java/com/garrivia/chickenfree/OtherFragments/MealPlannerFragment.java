/*
 * Lists the stored meal plans in a grid. onViewCreated loads every plan, moves plans whose date
 * has passed to the end and gives them the To_Be_Date display text. It then copies each plan into
 * parallel arrays and hands these, together with per-position date headers and two counts, to
 * MealPlannerAdapter. If there are no plans, showEmptyHint shows a hint layout instead, plus a
 * tutorial link when the selected language is English. navController is captured in onCreateView,
 * before onViewCreated and the click handlers use it; onResume hides the header bars, and a scroll
 * listener hides or shows the activity's bars depending on scroll direction.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_Comment;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.adapters.MealPlannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MealPlannerFragment extends Fragment {


    /**
     * Parallel arrays indexed by position in the ordered plan list, so entry i of each array
     * describes the same plan.
     */
    String[] titles;
    String[] recipeNames;
    String[] imageUrls;
    String[] urls;
    String[] dates;
    /**
     * Holds one entry per copied plan: the plan's display date the first time that date appears,
     * otherwise an empty string, so the adapter can put a header only at the start of each date
     * group.
     */
    ArrayList<String> dateHeaders;
    String[] times;
    BaseValues baseValues;
    GridView gridView;
    ProgressWheel progressWheel;
    /**
     * Stays null until onViewCreated looks it up; showEmptyHint depends on that lookup having
     * succeeded.
     */
    RelativeLayout emptyLayout = null;
    private int count = 0;

    /**
     * Set in onCreateView; it is used by the tutorial link and also passed to the adapter.
     */
    private NavController navController;

    public MealPlannerFragment() {
        // Required empty public constructor
    }

    /**
     * Only the "mealplan" value has any effect, and any other value is ignored. It sets the hint
     * image and texts, adds the tutorial link for "en", shows the layout and logs an analytics
     * event. If emptyLayout was not found, the exception is caught and nothing is shown.
     */
    public void showEmptyHint(String hintType) {


        try {
            switch (hintType) {
                case "mealplan":
                    ((ImageView) emptyLayout.findViewById(R.id.status_image)).setImageResource(R.drawable.mealplanner_new);
                    ((TextView) emptyLayout.findViewById(R.id.status_text_bold)).setText(R.string.try_mealplanner);
                    ((TextView) emptyLayout.findViewById(R.id.status_text_light)).setText(R.string.mealplan_hint);
                    if (BaseValues.selected_language.equals("en")) {
                        emptyLayout.findViewById(R.id.show_tutorial_OuterLayout).setVisibility(View.VISIBLE);
                        ((TextView) emptyLayout.findViewById(R.id.show_tutorial_TV)).setText(R.string.show_tutorial);

                        emptyLayout.findViewById(R.id.show_tutorial_OuterLayout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // With newTransition set, the tutorial opens through the
                                    // navigation graph's global web-view action using fade
                                    // animations. Otherwise a WebViewFragment is put in place
                                    // through MainActivity.replaceFragment.
                                    if (BaseValues.newTransition) {
                                        Bundle args = new Bundle();
                                        args.putString("url", "http://tutorials.example/stories/meal-planner-walkthrough");
                                        args.putString("title", "Meal plan tutorial");
                                        navController.navigate(R.id.action_global_webViewFragment, args, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                    } else {
                                        WebViewFragment webViewFragment = new WebViewFragment();
                                        Bundle args = new Bundle();
                                        args.putString("url", "http://tutorials.example/stories/meal-planner-walkthrough");
                                        webViewFragment.setArguments(args);
                                        args.putBoolean("params", false);
                                        args.putString("title", "Tutorial");
                                        MainActivity.replaceFragment(webViewFragment, "Tutorial", getActivity().getSupportFragmentManager(), false);
                                    }
                                    BaseValues.logAnalytics("Tutorials", "Mealplan tutorials webview opened", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    emptyLayout.setVisibility(View.VISIBLE);
                    BaseValues.logAnalytics("Tutorials", "Mealplan empty hint shown", BaseValues.selected_language, false);

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Handle the back button event
                    try {
                        ((MainActivity) getActivity()).handleBack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_meal_planner, container, false);

        // Obtained here, before onViewCreated runs, so the tutorial handler and the adapter both
        // have it; this requires the fragment to be hosted by a NavHostFragment.
        navController = NavHostFragment.findNavController(this);

        return v;
    }

    @Override
    public void onResume() {
        try {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);


            getActivity().setTitle(getString(R.string.appbar_title_mealplan));

            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the bars with the same arguments the scroll listener uses when the user scrolls
        // up, so the screen opens with its bars showing.
        try {
            ((MainActivity) getActivity()).setBarsHidden(false, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {

            // Each array holds 500 entries. For a plan at index 500 or more the first assignment
            // throws, the per-item catch skips it, and count stops at 500 while
            // orderedMealPlans.size() still includes it.
            imageUrls = new String[500];
            urls = new String[500];
            recipeNames = new String[500];
            dates = new String[500];
            dateHeaders = new ArrayList<>();
            times = new String[500];
            titles = new String[500];

            try {
                // Uses MainActivity's shared BaseValues when hosted there; for any other host, or
                // if the lookup throws, a new instance is built from the activity.
                baseValues = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).baseValues : new BaseValues(getActivity(), null, null);

            } catch (Exception e) {
                baseValues = new BaseValues(getActivity(), null, null);

            }

            progressWheel = view.findViewById(R.id.progress_wheelMeal);

            try {
                emptyLayout = view.findViewById(R.id.emptyHint_layout);
                emptyLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            gridView = view.findViewById(R.id.grid);

            // The database is opened before reading and closed once the arrays have been filled.
            mealplanner_SqlOperations mealplanner_sqlOperations = new mealplanner_SqlOperations(getActivity());
            mealplanner_sqlOperations.open();
            count = 0;
            List<mealplanner_Comment> meal_plans = mealplanner_sqlOperations.getAllMealPlans();
            List<mealplanner_Comment> orderedMealPlans = new ArrayList<mealplanner_Comment>();
            int total = meal_plans.size();
            // The time is taken once, so every plan is compared against the same instant.
            long nowMillis = System.currentTimeMillis();

            ArrayList<Integer> pastPlanIndexes = new ArrayList<Integer>();

            for (int i = 0; i < total; i++) {
                try {
                    // A plan counts as past when its actual date is strictly earlier than now. For
                    // example, with now at 1000 a date of 999 is past, while 1000 stays upcoming.
                    // For a past plan only its index is kept, so past plans keep their original
                    // order when appended. A plan whose date lookup throws ends up in neither
                    // list.
                    if (nowMillis > meal_plans.get(i).getActualDate().getTime()) {
                        (meal_plans.get(i)).setDate_display(getString(R.string.To_Be_Date));
                        pastPlanIndexes.add(i);
                        Log.e("mealplan", "old");
                    } else {
                        Log.e("mealplan", "latest");
                        orderedMealPlans.add(meal_plans.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Past plans go after the upcoming ones
            try {
                for (int i = 0; i < pastPlanIndexes.size(); i++) {
                    orderedMealPlans.add(meal_plans.get(pastPlanIndexes.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counts past plans; the adapter receives orderedMealPlans.size() minus this as the
            // number of dated plans, e.g. 5 plans with 2 past gives 3.
            int pastPlanCount = 0;

            // Walks the ordered list, so upcoming plans fill the first array slots and past plans
            // fill the slots after them.
            for (int i = 0; i < orderedMealPlans.size(); i++) {
                try {
                    titles[i] = (orderedMealPlans.get(i)).getPlanner_title();
                    recipeNames[i] = (orderedMealPlans.get(i)).getRecipe_name();
                    urls[i] = (orderedMealPlans.get(i)).geturl();
                    imageUrls[i] = (orderedMealPlans.get(i)).getImgurl();
                    times[i] = (orderedMealPlans.get(i)).getTime();
                    dates[i] = (orderedMealPlans.get(i)).getDate();
                    try {
                        // Past plans are recognised by the display text set in the first loop, and
                        // their date is replaced with that same text.
                        if ((orderedMealPlans.get(i)).getDate_display().equals(getString(R.string.To_Be_Date))) {
                            dates[i] = getString(R.string.To_Be_Date);
                            pastPlanCount++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // For example, display dates Mon, Mon, Tue give the headers Mon, "", Tue.
                        // All past plans share the To_Be_Date text, so only the first of them gets
                        // a header.
                        dateHeaders.add(dateHeaders.contains((orderedMealPlans.get(i)).getDate_display()) ? "" : (orderedMealPlans.get(i)).getDate_display());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // count ends as the number of plans copied into the arrays and is passed to
                    // the adapter next to orderedMealPlans.size().
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mealplanner_sqlOperations.close();
            try {
                BaseValues.logAnalytics("MealPlanner", "View mealplans", "number of plans= " + orderedMealPlans.size(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Starts at 0, so the first callback with a non-zero first item is treated as
                    // scrolling down.
                    private int lastFirstVisibleItem;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        try {
                            // Compares the first visible position with the last one seen. A higher
                            // index hides the bars, a lower one shows them, and an equal one
                            // changes nothing; for example, 3 then 5 hides them and 5 then 2 shows
                            // them.
                            if (lastFirstVisibleItem < firstVisibleItem) {
                                Log.d("aefawfaw", "scrolling down ");
                                try {

                                    ((MainActivity) getActivity()).setBarsHidden(true, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (lastFirstVisibleItem > firstVisibleItem) {
                                Log.d("aefawfaw", "scrolling up ");
                                try {
                                    ((MainActivity) getActivity()).setBarsHidden(false, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            lastFirstVisibleItem = firstVisibleItem;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            // An empty list shows the hint and sets no adapter, so the grid stays blank.
            if (orderedMealPlans.size() == 0) {

                showEmptyHint("mealplan");

            } else {
                // The urls array is passed in both the third and sixth argument positions, and the
                // list size and count are passed side by side.
                gridView.setAdapter(new MealPlannerAdapter(getActivity(), 1, urls, titles, imageUrls, urls, baseValues, orderedMealPlans.size(), getActivity(), recipeNames, dates, times, (MainActivity) getActivity(), dateHeaders, count, orderedMealPlans.size() - pastPlanCount, navController));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
