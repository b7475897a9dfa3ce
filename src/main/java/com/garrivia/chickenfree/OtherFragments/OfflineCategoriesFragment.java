/*
 * Lists the saved categories that are available offline in a grid, or shows an empty-state hint
 * when none are stored. onViewCreated reads the categories through the SQLite logs helper held by
 * BaseValues. It copies each category's display name, db name, extended recipe list and top chips
 * into parallel arrays and hands them to CategoryAdapter. onCreateView must run first because it
 * stores the NavController that both the adapter and the hint's tutorial link use. Back presses go
 * to MainActivity.handleBack, and onResume and grid scrolling adjust MainActivity's header and
 * bars.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.adapters.CategoryAdapter;

import java.util.List;

public class OfflineCategoriesFragment extends Fragment {
    ProgressWheel progressWheel;
    /**
     * Parallel arrays filled in onViewCreated: slot i of each one belongs to the i-th category
     * returned by the query. Each has 500 slots, and slots past the list size stay null.
     */
    String[] recipeLists;
    String[] displayNames;
    BaseValues baseValues;
    String[] dbNames;
    /**
     * Stays null until onViewCreated looks it up, so calling showEmptyHint before then throws
     * inside its try block and only prints the stack trace.
     */
    RelativeLayout emptyHintLayout = null;
    String[] topChips;
    private NavController navController;

    /**
     * Only "Offline" changes anything: it fills in the hint's image and texts, makes the layout
     * visible and logs an analytics event. Any other string falls through to the default branch
     * and does nothing. A null type makes the string switch throw NullPointerException, which the
     * outer catch only prints.
     */
    public void showEmptyHint(String type) {
        try {
            switch (type) {
                case "Offline":
                    ((ImageView) emptyHintLayout.findViewById(R.id.imageEmptyCategory))
                            .setImageResource(R.drawable.gallery_empty);
                    ((TextView) emptyHintLayout.findViewById(R.id.textEmptyCategory))
                            .setText(R.string.empty_miss_home);
                    ((TextView) emptyHintLayout
                            .findViewById(R.id.textEmptyCategorySmaller))
                            .setText(R.string.empty_miss_home_subtext);
                    // The "tell me more" link is set up only for English. For every other language
                    // the visibility and click handling of viewMoreDetails are left as the layout
                    // has them.
                    if (BaseValues.selected_language.equals("en")) {
                        emptyHintLayout.findViewById(R.id.viewMoreDetails).setVisibility(View.VISIBLE);
                        ((TextView) emptyHintLayout.findViewById(R.id.viewMoreOptions))
                                .setText(R.string.tell_me_more);
                        emptyHintLayout.findViewById(R.id.viewMoreDetails).
                                setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // BaseValues.newTransition picks the route: a Navigation
                                    // component destination with fade animations, or a manual
                                    // transaction through MainActivity.replaceFragment.
                                    if(BaseValues.newTransition) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", "http://publisher.example/stories/offline-walkthrough");
                                        bundle.putString("title", "Collections tutorial");
                                        NavOptions.Builder navBuilder = new NavOptions.Builder();
                                        navBuilder.setEnterAnim(android.R.anim.fade_in);
                                        navBuilder.setExitAnim(android.R.anim.fade_out);
                                        // navController is the one stored in onCreateView, and the
                                        // url and title go to the destination as arguments.
                                        navController.navigate(R.id.webViewFragment, bundle, navBuilder.build());
                                    }
                                    else {
                                        Fragment webViewFragment = new WebViewFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", "http://publisher.example/stories/offline-walkthrough");
                                        webViewFragment.setArguments(bundle);
                                        // These keys go into the same Bundle object that was
                                        // already passed to setArguments a line earlier.
                                        bundle.putBoolean("params", false);
                                        bundle.putString("title", "Tutorial");
                                        MainActivity.replaceFragment(webViewFragment, "Tutorial",
                                                (getActivity()).getSupportFragmentManager(),
                                                false);
                                        // start the fragment with given data
                                    }
                                    // Logged after either route succeeds; if navigation throws,
                                    // the catch skips this event.
                                    BaseValues.logAnalytics("Tutorials",
                                            "Offline cats tutorials webview opened",
                                            BaseValues.selected_language,false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Shown only after all texts are set, followed by its own analytics event.
                    emptyHintLayout.setVisibility(View.VISIBLE);
                    BaseValues.logAnalytics("Tutorials",
                            "Offline cats empty hint shown",
                            BaseValues.selected_language,false);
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
            // Registered with this fragment as the lifecycle owner, so the dispatcher uses it only
            // while the fragment is at least started and drops it when the fragment is destroyed.
            // A host that is not MainActivity makes the cast throw, and the back press is
            // swallowed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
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
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_offline_categories, container, false);
        // Kept in a field so the empty-hint click handler and CategoryAdapter can navigate later.
        navController = NavHostFragment.findNavController(this);
        return v;

    }

    GridView gridView;

    @Override
    public void onResume() {
        // Hides MainActivity's header and subheader, sets the title and expands the app bar
        // without animation. The inner try lets a failed expand still keep the title change.
        try {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);

            getActivity().setTitle(getString(R.string.saved_pages));
            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(
                        true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so a failure above doesn't skip resetting the bars.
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
            // Reallocated on every view creation, so coming back to this fragment never keeps
            // values from a previous list.
            recipeLists = new String[500];
            dbNames = new String[500];
            topChips = new String[500];
            displayNames = new String[500];
            Category c = null;
            try {
                // Borrows the activity's shared BaseValues when hosted by MainActivity. Any other
                // host, or a failed cast, builds a fresh instance with null extra arguments.
                if (getActivity() instanceof MainActivity) {
                    baseValues = ((MainActivity) getActivity()).baseValues;
                }
                else {
                    baseValues = new BaseValues(getActivity(), null, null);
                }
            } catch (Exception e) {
                baseValues = new BaseValues(getActivity(), null, null);
            }
            progressWheel = view.findViewById(R.id.progress_wheel_offline);

            try {
                emptyHintLayout = view.findViewById(R.id.containerEmptyCategory);
                // Hidden until the list turns out to be null or empty.
                emptyHintLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gridView = view.findViewById(R.id.gridOfflineViews);

            // The database is opened for reading before the offline categories are queried.
            baseValues.db_sqlite_operations_logs.openReadable();
            // saved categories available offline
            List<Category> categoryList = baseValues.db_sqlite_operations_logs.selectALLOfflineCats();
            if (categoryList != null) {
                if (categoryList.size() > 0) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        try {
                            c = categoryList.get(i);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            String displayName = c.getName();
                            // Upper-cases only the first character, e.g. "soups" becomes "Soups".
                            // An empty name throws StringIndexOutOfBoundsException, which is
                            // caught, and that slot stays null.
                            displayName = displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
                            displayNames[i] = displayName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            dbNames[i] = c.getDbname();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            recipeLists[i] = c.getRecipelist_extended();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            topChips[i] = c.getTopChips();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // If categoryList is null, size() throws here and the event is skipped without
            // affecting the rest.
            try {
                BaseValues.logAnalytics("Offline Categories", "Offline Categories Pages",
                        "number of plans= " + categoryList.size(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // View.setOnScrollChangeListener exists only from API 23 (M), so older devices get
                // no scroll-driven bar toggling.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gridView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            try {
                                // Compares the new vertical scroll with the old one. A downward
                                // move passes true; an upward move or no change passes false.
                                if (scrollY > oldScrollY) {
                                    ((MainActivity) getActivity()).setBarsHidden(
                                            true, false, true);
                                } else {
                                    ((MainActivity) getActivity()).setBarsHidden(
                                            false, false, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The adapter is told categoryList.size() items, so it reads only the filled
                // prefix of the 500-slot arrays.
                if (categoryList != null && categoryList.size() != 0) {
                    CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(),
                            1, displayNames, displayNames, recipeLists, null,
                            baseValues, categoryList.size(),
                            getActivity(), dbNames,topChips, null,
                            ((MainActivity) getActivity()),
                            baseValues.db_sqlite_operations_logs, navController);

                    gridView.setAdapter(categoryAdapter);
                }
                else{
                    // A null or empty query result goes here; the grid is left without an adapter.
                    showEmptyHint("Offline");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
