/*
 * Robolectric tests of MainActivity's routing and its embedded WebView, with static helpers that
 * ImportActivityTest also uses. launch builds the activity with an optional deeplinkURL extra and
 * then runs 500 ms of looper time. shown finds the visible fragment, and hostLookupFails feeds a
 * fake host lookup error to the WebView client. Links handed to the page are judged by
 * shouldOverrideUrlLoading's return value and by the next started activity. The static
 * MainActivity.storedJsonPending is shared across tests, and resetStatics sets it back after each
 * one.
 */
package com.garrivia.chickenfree.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.LanguageFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.MealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.chickenfree.OtherFragments.RecipeDiscoverFragment;
import com.garrivia.chickenfree.OtherFragments.SettingsFragment;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.OtherFragments.privacyPolicy;
import com.garrivia.chickenfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void resetStatics() {
        // finishedPageGetsStoredJsonAndStartTimeline leaves this false, and building a new
        // activity does not reset statics, so it is set back to true here.
        MainActivity.storedJsonPending = true;
    }

    /** Starts MainActivity as SplashScreen and the pages do, with the link as its deeplinkURL extra (null: none). */
    public static MainActivity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (link != null) intent.putExtra("deeplinkURL", link);
        return launch(intent);
    }

    /**
     * Also used on intents captured from started activities, so a screen's follow-up launch runs
     * the way the system would start it.
     */
    public static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Posts delayed up to 500 ms run; anything delayed longer stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The screen the user sees: the fragment over the container, else the navigation graph's current one. */
    public static Fragment shown(MainActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // top must be non-null or this throws, so every launch has to put a fragment in
        // R.id.container.
        Fragment nav = top.getChildFragmentManager().getPrimaryNavigationFragment();
        return nav != null ? nav : top;
    }

    public static WebView webView(Fragment page) {
        // The page's view must exist, so call this after launch has idled.
        return page.getView().findViewById(R.id.webView);
    }

    private static boolean inPage(WebView webView, String link) {
        // True means the client handled the link itself and the WebView will not load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void firstLaunchLandsOnLanguageChoice() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // One second of looper time lets the splash screen's delayed start fire before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(launch(shadowOf(splash).getNextStartedActivity())) instanceof LanguageFragment);
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // shoppingtutorial is set to true before the shopping-list launch, so that screen is
        // reached with this flag already set.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.garrivia.chickenfree", Context.MODE_PRIVATE)
                .edit().putBoolean("shoppingtutorial", true).apply();
        // A launch with no link lands on the discover screen.
        assertTrue(shown(launch((String) null)) instanceof RecipeDiscoverFragment);
        assertTrue(shown(launch("http://www.app.example/shoppinglist")) instanceof ShoppingList);
        assertTrue(shown(launch("http://www.app.example/mealplan")) instanceof MealPlannerFragment);
        assertTrue(shown(launch("http://www.app.example/settings")) instanceof SettingsFragment);
        assertTrue(shown(launch("http://www.app.example/viewofflinecats")) instanceof OfflineCategoriesFragment);
        assertTrue(shown(launch("http://www.app.example/viewCollections")) instanceof CollectionsFragment);
        // Everything after openurl/ is the page address, and its query is kept.
        Fragment page = shown(launch("http://www.app.example/openurl/http://pages.example/a.php?x=1"));
        assertTrue(page instanceof WebViewFragment);
        assertEquals("http://pages.example/a.php?x=1", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void appLinkInPageOpensItsScreen() {
        MainActivity activity = launch("http://www.app.example/openurl/http://pages.example/a.php");
        // A thecookbk.com mealplan link is consumed by the client, which starts a new MainActivity
        // with secondmainactivity set instead of loading it.
        assertTrue(inPage(webView(shown(activity)), "http://www.thecookbk.com/mealplan"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("secondmainactivity", false));
        assertTrue(shown(launch(next)) instanceof MealPlannerFragment);
    }

    @Test
    public void voiceSearchLinkClicksVoiceButton() {
        MainActivity activity = launch("http://www.app.example/openurl/http://pages.example/a.php");
        // activateVoiceSearch starts the speech recognizer instead of loading a page.
        assertTrue(inPage(webView(shown(activity)), "http://www.thecookbk.com/activateVoiceSearch"));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void datePickerLinkShowsPicker() {
        MainActivity activity = launch("http://www.app.example/openurl/http://pages.example/a.php");
        Fragment page = shown(activity);
        assertTrue(inPage(webView(page), "http://www.thecookbk.com/showDatePicker"));
        // Idling lets the date picker's fragment commit run before its visibility is checked.
        idle();
        assertTrue(page.getParentFragmentManager().findFragmentByTag("Datepickerdialog").isVisible());
    }

    @Test
    public void offlineLinkShowsRetryAndAbort() {
        MainActivity activity = launch("http://www.app.example/openurl/http://pages.example/a.php");
        WebView webView = webView(shown(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before retry.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // While offline, the client blocks the load and returns true.
        assertTrue(inPage(webView, "http://pages.example/b.php"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(activity.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Here the negative button reads abort, while the import screen uses the dialog_cancel
        // string.
        assertEquals(activity.getString(R.string.abort), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Retry, back online, loads the link.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Retry loads b.php, the link that was blocked.
        assertEquals("http://pages.example/b.php", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** the WebView's report that the host of this link, the page itself or one of its resources, was not found */
    static void hostLookupFails(WebView webView, String link, boolean page) {
        // The client reads only the URL and whether the request is for the main frame; the other
        // members return fixed values.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            // ERROR_HOST_LOOKUP is the code a client in this app, RecipeWebViewClient, treats as
            // offline when it comes for the main frame.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Calls the installed client's callback directly, as the WebView would on a failed lookup.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    }

    // Slips: a resource that failed hid the page behind the offline dialog, and retry loaded the
    // last app link the page had handed on instead of the page.
    @Test
    public void onlyThePageFailingShowsTheDialogAndRetryLoadsThePage() {
        MainActivity activity = launch("http://www.app.example/openurl/http://pages.example/a.php");
        WebView webView = webView(shown(activity));
        hostLookupFails(webView, "http://images.example/a.png", false);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The failed resource showed no dialog at all.
        assertTrue(ShadowAlertDialog.getLatestDialog() == null);

        // An app link is handed on before the page fails, so the retry that follows must still
        // reload a.php and not this link.
        assertTrue(inPage(webView, "http://www.thecookbk.com/activateVoiceSearch"));
        hostLookupFails(webView, "http://pages.example/a.php", true);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://pages.example/a.php", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void finishedPageGetsStoredJsonAndStartTimeline() {
        MainActivity activity = launch("http://www.app.example/openurl/http://pages.example/a.php");
        // Only the code and name are set, so the other columns are stored as null.
        Recipe recipe = new Recipe();
        recipe.setShortCode("abc12");
        recipe.setRecipeName("Rice bowl");
        // Stored with favourite 1 and synced 0, so it belongs in favouriteJSON.
        activity.baseValues.db_sqlite_operations.insertFavourite(recipe, 1, 0);
        // The follow goes through db_sqlite_operations_clearables and must come back in
        // followedCategories.
        activity.baseValues.db_sqlite_operations_clearables.insertFollowing("soups", "Soups", true);
        CommentsDataSource shoppingList = new CommentsDataSource(activity);
        shoppingList.open();
        // Expected back in shoppingListJSON as ingredients "2 eggs" for recipe Rice bowl with code
        // abc12.
        shoppingList.createComment("2 eggs", "Rice bowl", "abc12");
        shoppingList.close();
        WebView webView = webView(shown(activity));
        // onPageFinished is called for the last loaded URL, then the looper is idled so posted
        // injections run.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle();
        // startTimeline(true) must be the last script evaluated, so it runs after the JSON values
        // are injected.
        assertEquals("javascript:startTimeline(true);", shadowOf(webView).getLastEvaluatedJavascript());
        // false shows the stored values were sent; resetStatics sets it back after the test.
        assertFalse(MainActivity.storedJsonPending);
        // Each injected value is logged with the text given to the page.
        StringBuilder injected = new StringBuilder();
        // The event category Webview Json marks injected values, and &ea carries the text given to
        // the page.
        for (Map<String, String> hit : ((com.garrivia.chickenfree.AnalyticsApplication) activity.getApplication()).getDefaultTracker().getHits())
            if ("Webview Json".equals(hit.get("&ec"))) injected.append(hit.get("&ea"));
        assertTrue(injected.toString(), injected.toString().contains("favouriteJSON= [{\"code\":\"abc12\",\"name\":\"Rice bowl\""));
        assertTrue(injected.toString(), injected.toString().contains("mealPlanJSON= []"));
        assertTrue(injected.toString(), injected.toString().contains("followedCategories= [{\"category\":\"soups\",\"name\":\"Soups\"}]"));
        assertTrue(injected.toString(), injected.toString().contains("shoppingListJSON= [{\"recipe\":\"Rice bowl\",\"code\":\"abc12\",\"ingredients\":\"2 eggs\""));
        // No recent recipes were stored, and recentRecipeJSON must then be left out entirely
        // rather than sent as an empty list.
        assertFalse(injected.toString().contains("recentRecipeJSON"));
    }

    @Test
    public void backReturnsThenLeaves() {
        MainActivity activity = launch("http://www.app.example/mealplan");
        // The first back from meal plan returns to discover; the second back, from discover,
        // finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof RecipeDiscoverFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        // A MainActivity opened for one link leaves from it.
        Intent second = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deeplinkURL", "http://www.app.example/mealplan").putExtra("secondmainactivity", true);
        activity = launch(second);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneBackLeavesAMainActivityOpenedForOneLink() {
        // Covers a category link and an openurl page, both with secondmainactivity set; a single
        // back must finish each one.
        for (String link : new String[]{"http://www.app.example/category/Curries", "http://www.app.example/openurl/http://pages.example/a.php"}) {
            MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("deeplinkURL", link).putExtra("secondmainactivity", true));
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(link, activity.isFinishing());
        }
    }

    @Test
    public void chatScreenShowsUpArrowThatLeadsToMain() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The DISPLAY_HOME_AS_UP bit being set means the action bar shows the Up arrow.
        assertTrue((chat.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent intent names MainActivity, which is where Up leads.
        assertEquals(MainActivity.class.getName(), chat.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void privacyPageShowsAndCloses() {
        MainActivity activity = launch("http://www.app.example/privacy");
        assertTrue(shown(activity) instanceof privacyPolicy);
        assertEquals(activity.getString(R.string.privacy), activity.getTitle().toString());
        // The privacy page's R.id.button returns to the discover screen.
        shown(activity).getView().findViewById(R.id.button).performClick();
        idle();
        assertTrue(shown(activity) instanceof RecipeDiscoverFragment);
    }

    @Test
    public void discoverSearchOpensAssetPageWithIngredients() {
        MainActivity activity = launch((String) null);
        View screen = shown(activity).getView();
        // The first field gets egg and the second gets rice padded with spaces; type presses Enter
        // after each.
        type(screen.findViewById(R.id.edittextquerydiscover), "egg");
        type(screen.findViewById(R.id.editText2querydiscover), " rice ");
        screen.findViewById(R.id.searchButtonDiscover).performClick();
        Fragment page = shown(launch(shadowOf(activity).getNextStartedActivity()));
        assertTrue(page instanceof WebViewFragment);
        // q must be egg%2Crice: the second field's spaces are trimmed and the two terms are joined
        // by an encoded comma.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl(),
                shadowOf(webView(page)).getLastLoadedUrl().startsWith("file:///android_asset/play/searchStandalone.html?ingredients&q=egg%2Crice&lang="));
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // Only the ACTION_DOWN event for Enter is dispatched; no key-up follows.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
