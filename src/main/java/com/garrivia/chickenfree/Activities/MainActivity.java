/*
 * MainActivity builds the shared BaseValues and analytics when it is created, finds the bars,
 * sheets and voice view, and opens links in one of two ways: through the navigation graph, or by
 * putting a fragment over R.id.container on the fragment back stack. openUrl chooses the screen by
 * substring tests on the link, and handleBack undoes fragment transactions before it pops the
 * graph. The load and get methods turn favourites, meal plans, followed categories and the
 * shopping list into JSON strings. For favourites and meal plans, a load call must come before its
 * get, because get returns only the last loaded string, or null. The static fields are shared by
 * every MainActivity instance, including a second one.
 */
package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.AnalyticsApplication;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.Comment;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.Data.mealplanner_Comment;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.LanguageFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.MealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.chickenfree.OtherFragments.RecipeDiscoverFragment;
import com.garrivia.chickenfree.OtherFragments.SettingsFragment;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.OtherFragments.privacyPolicy;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.stubs.SignIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Hosts every screen: the navigation graph in R.id.container, the bars, the collections sheet and
 * the links that open the screens.
 */
public class MainActivity extends AppCompatActivity {
    // storedJsonPending drops once the stored JSON has gone into a page; none of the change flags
    // is read yet.
    public static boolean storedJsonPending = true, mealPlanChanged, favouritesChanged, collectionsChanged;
    /**
     * Static, so a second MainActivity sees and changes the same list as the first.
     */
    public static ArrayList<Recipe> relatedRecipeList = new ArrayList<>();

    /**
     * Made in onCreate and null before it; the load and get methods reach the SQLite helpers
     * through it.
     */
    public BaseValues baseValues;
    public FirebaseAnalytics analytics;
    // injectStoredJsonOnFinish: finished pages get the stored JSON; while it is set, the listed
    // app links also open in a second MainActivity.
    public boolean injectStoredJsonOnFinish = true, linksInSecondActivity;
    /**
     * Comes from the "secondmainactivity" intent extra; when it is set, back finishes this
     * activity instead of popping the graph.
     */
    boolean secondMainActivity;
    public View headerLayout, subHeaderLayout;
    public View bottomNavigation, snackbarParent, collectionsSheet, collectionsModifyView;
    public AppBarLayout appBarLayout;
    public VoiceSearchView voiceSearchView;
    public ArrayList<Category> exploreCategories;
    public int relatedSkipCount, relatedRecipeIndex;
    /**
     * Comes from the NavHostFragment in R.id.container; openUrl uses this field, not its
     * controller argument.
     */
    NavController navController;
    /**
     * Each is null until its load method runs, and then holds that moment's snapshot; later
     * database changes do not update it.
     */
    String favouritesJSON, mealPlanJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialises the shared image loader only when nothing has done so yet, so a second
        // MainActivity does not initialise it again.
        if (!ImageLoader.getInstance().isInited()) SplashScreen.initImageLoader(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Tracker tracker = null;
        // If either call throws, tracker stays null and analytics may stay null; BaseValues then
        // keeps whatever an earlier constructor was given.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The constructor also overwrites BaseValues' static language, country, account and
        // purchase fields.
        baseValues = new BaseValues(this, tracker, analytics);
        appBarLayout = findViewById(R.id.appBarLayout);
        headerLayout = findViewById(R.id.headerLayout);
        subHeaderLayout = findViewById(R.id.subHeaderLayout);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        snackbarParent = findViewById(R.id.snackbarParent);
        collectionsSheet = findViewById(R.id.collectionsSheet);
        collectionsModifyView = findViewById(R.id.collectionsModifyView);
        voiceSearchView = findViewById(R.id.t);
        // The view is its own listener, so a tap on bt_voice runs VoiceSearchView.onClick.
        voiceSearchView.findViewById(R.id.bt_voice).setOnClickListener(voiceSearchView);
        // This cast requires R.id.container to hold a NavHostFragment.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getNavController();
        // Screens put over the container in place of the graph find the controller here.
        Navigation.setViewNavController(snackbarParent, navController);
        secondMainActivity = getIntent().getBooleanExtra("secondmainactivity", false);
        // Back here leaves, past the graph: added with this activity, after the screens it starts with.
        if (secondMainActivity) getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
        // The action is the tag and the id joined by a space: tag "promo" with notifyID 7 gives
        // "promo 7", and a missing notifyID gives 0.
        if (getIntent().hasExtra("message"))
            BaseValues.logAnalytics("Notification opened", getIntent().getStringExtra("tag") + " " + getIntent().getIntExtra("notifyID", 0), getIntent().getStringExtra("message"), false);
        // A link, or a target other than "none", opens its screen; otherwise the graph's start shows.
        String link = getIntent().getStringExtra("deeplinkURL"), target = getIntent().getStringExtra("target");
        // Example: with no deeplinkURL and a target whose path contains "/mealplan", the target
        // becomes the link and the meal planner opens.
        if (link == null && target != null && !target.equals("none")) link = target;
        // Skipped on recreation, so the restored screens do not get the same link opened a second
        // time on top of them.
        if (savedInstanceState == null && link != null && !link.isEmpty()) openUrl(link, "", false, navController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes through the dispatcher so that, in a second MainActivity, the registered
            // callback and handleBack handle the up arrow as well.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen the link's path names; openurl/<url> and openurl2/<url> open <url>, and any
     * other link opens in WebViewFragment. params: the page gets the shared URL parameters.
     */
    public void openUrl(String url, String title, boolean params, NavController controller) {
        try {
            Bundle args = new Bundle();
            Fragment fragment;
            int navId = 0;
            String last = Uri.parse(url).getLastPathSegment();
            // Tested first, so an embedded address that contains "/recipe/" or "/category" still
            // opens in WebViewFragment.
            if (url.contains("openurl/") || url.contains("openurl2/")) {
                url = url.replaceFirst("^.*?openurl2?/", "");
                fragment = new WebViewFragment();
                navId = R.id.webViewFragment;
            } else if (url.contains("/shoppinglist")) {
                fragment = new ShoppingList();
                navId = R.id.shoppingListFragment;
            } else if (url.contains("/mealplan")) {
                fragment = new MealPlannerFragment();
                navId = R.id.mealPlannerFragment;
            } else if (url.contains("/viewofflinecats")) {
                fragment = new OfflineCategoriesFragment();
                navId = R.id.categoryFragment;
            } else if (url.contains("/settings")) {
                // This branch and the next three leave navId at 0, so these screens are always put
                // over the container and never reached through the graph.
                fragment = new SettingsFragment();
            } else if (url.contains("/changelanguage")) {
                fragment = new LanguageFragment();
            } else if (url.contains("/search")) {
                fragment = new RecipeDiscoverFragment();
            } else if (url.contains("/privacy")) {
                fragment = new privacyPolicy();
            } else if (url.contains("/favourites") || url.contains("/viewCollections")) {
                // The collections screen opens on Favourites, as the recipe screen opens it.
                Category favourites = new Category();
                favourites.setName(getString(R.string.favourites));
                favourites.setDbname(getString(R.string.favourites));
                args.putSerializable("category", favourites);
                args.putString("type", "collections");
                fragment = new CollectionsFragment();
                navId = R.id.collectionFragment;
            } else if (url.contains("/recipe/")) {
                Recipe recipe = new Recipe();
                // The link supplies only the short code, so the code also serves as the recipe
                // name.
                recipe.setShortCode(last);
                recipe.setRecipeName(last);
                args.putSerializable("recipe", recipe);
                fragment = new RecipeFragment();
                navId = R.id.recipeFragment;
            } else if (url.contains("/category") || url.contains("/recipecategory")) {
                Category category = new Category();
                category.setName(last);
                category.setDbname(last);
                args.putSerializable("category", category);
                args.putString("type", "category");
                fragment = new GridFragment();
                navId = R.id.gridFragment;
            } else {
                fragment = new WebViewFragment();
                navId = R.id.webViewFragment;
            }
            // Stored after any rewrite, so openurl links pass the inner address to the page.
            args.putString("url", url);
            args.putString("title", title);
            args.putBoolean("params", params);
            // The graph can navigate only while no screen has been put over it.
            if (navId != 0 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // The graph builds its own destination from navId and passes args to it; the
                // fragment created above is used only in the else branch.
                navController.navigate(navId, args);
            } else {
                fragment.setArguments(args);
                replaceFragment(fragment, title, getSupportFragmentManager(), false);
            }
        } catch (Exception e) {
            // Any failure is printed, and the link then opens nothing.
            e.printStackTrace();
        }
    }

    /**
     * Puts the fragment over the container, on the back stack.
     */
    public static void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager, boolean clearBackStack) {
        // With a null name and POP_BACK_STACK_INCLUSIVE, every fragment back-stack entry is
        // popped.
        if (clearBackStack) fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The tag is both the fragment tag and the back-stack entry name; commit runs
        // asynchronously, so the new screen appears after this method returns.
        fragmentManager.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Back: a screen put over the container, else the graph's last screen; from the start screen,
     * or in a MainActivity opened for one link, it leaves.
     */
    public void handleBack() {
        // Screens put over the container cover the graph, so they are undone first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (secondMainActivity || !navController.popBackStack()) {
            finish();
        }
    }

    public void setBarsHidden(boolean hideBottomBar, boolean hideToolbar, boolean animate) {
        // GONE also removes the bar's space from the layout.
        bottomNavigation.setVisibility(hideBottomBar ? View.GONE : View.VISIBLE);
        // Passing false collapses the app bar, which scrolls the toolbar out of view.
        appBarLayout.setExpanded(!hideToolbar, animate);
    }

    public void showMessage(String message, boolean longDuration, View.OnClickListener action, String actionText, String tag) {
        // Snackbar shows no action button when actionText is empty or action is null, as in
        // showLoginPrompt.
        Snackbar.make(snackbarParent, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).setAction(actionText, action).show();
    }

    public static void setLocale(Activity activity, Locale locale) {
        SplashScreen.applyLocale(activity, locale);
    }

    public static void shareText(Activity activity, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is titled with R.string.share.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
    }

    public void logScreen(String screen) {
        // The label reads like "Language- en Country- us", built from the static values the last
        // BaseValues constructor set.
        BaseValues.logAnalytics("Screen", screen, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, true);
    }

    public void toggleCollectionsSheet(boolean close) {
        // true hides the sheet and false shows it; the same rule holds for toggleCollectionsView.
        collectionsSheet.setVisibility(close ? View.GONE : View.VISIBLE);
    }

    public void toggleCollectionsView(boolean close) {
        collectionsModifyView.setVisibility(close ? View.GONE : View.VISIBLE);
    }

    /**
     * The sign-up page.
     */
    public void openLogin(NavController controller) {
        // The sign-up page always goes on the fragment back stack under the tag "signUp",
        // whichever controller is passed, with the string argument "signUp" set to "true".
        Fragment signUp = new OnboardingSlideFragment();
        Bundle args = new Bundle();
        args.putString("signUp", "true");
        signUp.setArguments(args);
        replaceFragment(signUp, "signUp", getSupportFragmentManager(), false);
    }

    public void showLoginPrompt() {
        showMessage(getString(R.string.loginoradd), true, null, "", "");
    }

    public void signInWithGoogle() {
        // One sign-in result sets both the static logged_in flag and this instance's
        // google_logged_in.
        BaseValues.logged_in = baseValues.google_logged_in = SignIn.signInWithGoogle(this);
    }

    public void manageGoogleAccount() {
        SignIn.manageGoogleAccount(this);
    }

    /* The stored JSON DeepLinkWebViewClient puts into a page: the load methods read it, the get methods give it; null where the app keeps none. */

    public void loadFavouritesJSON() throws Exception {
        JSONArray favourites = new JSONArray();
        // Each favourite becomes {code, name, img}; with no favourites the string is "[]".
        for (Recipe recipe : baseValues.db_sqlite_operations.readAllFavourites())
            favourites.put(new JSONObject().put("code", recipe.getShortCode()).put("name", recipe.getRecipeName()).put("img", recipe.getImgUrl()));
        favouritesJSON = favourites.toString();
    }

    public String getFavouritesJSON() {
        return favouritesJSON;
    }

    public void loadMealPlanJSON() throws Exception {
        // The planner database is opened for this read and closed after it.
        mealplanner_SqlOperations planner = new mealplanner_SqlOperations(this);
        planner.open();
        JSONArray plans = new JSONArray();
        for (mealplanner_Comment plan : planner.getAllMealPlans())
            plans.put(new JSONObject().put("title", plan.getPlanner_title()).put("name", plan.getRecipe_name()).put("code", plan.geturl()).put("date", plan.getDate()).put("time", plan.getTime()).put("img", plan.getImgurl()));
        planner.close();
        mealPlanJSON = plans.toString();
    }

    public String getMealPlanJSON() {
        return mealPlanJSON;
    }

    // Recent recipes and featured recipes are kept nowhere.
    public void loadRecentRecipeJSON() {
    }

    public String getRecentRecipeJSON() {
        // Always null, and so is getFeaturedJSON.
        return null;
    }

    public String getFeaturedJSON() {
        return null;
    }

    public String getFollowedCategoriesJSON() throws Exception {
        JSONArray followed = new JSONArray();
        // Read from the clearables helper on every call, not cached as favourites and meal plans
        // are.
        for (Category category : baseValues.db_sqlite_operations_clearables.readAllFollowing())
            followed.put(new JSONObject().put("category", category.getDbname()).put("name", category.getName()));
        return followed.toString();
    }

    public String getShoppingListJSON() throws Exception {
        CommentsDataSource shoppingList = new CommentsDataSource(this);
        shoppingList.open();
        JSONArray list = new JSONArray();
        for (Comment entry : shoppingList.getAllComments())
            list.put(new JSONObject().put("recipe", entry.getCat()).put("code", entry.geturl()).put("ingredients", entry.getComment()).put("checks", entry.getCheck()));
        shoppingList.close();
        return list.toString();
    }

    /**
     * The voice-search view: its bt_voice button asks for speech input.
     */
    public static class VoiceSearchView extends LinearLayout implements View.OnClickListener {
        /**
         * This two-argument constructor lets the layout inflate the view.
         */
        public VoiceSearchView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onClick(View view) {
            try {
                // The catch covers devices with no speech-recognition activity, where
                // startActivity throws ActivityNotFoundException.
                getContext().startActivity(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
