/*
 * Robolectric tests that open the settings screen through MainActivity by its /settings link, tap
 * one row each and check what follows: the fragment on top, a loaded page, a started intent, a
 * stored preference, a toast or a snackbar. The MainActivityTest helpers launch the activity, idle
 * the main looper and return the shown fragment, and tap, snackbarText and chosen build on them.
 * The tests share static state (SignIn's email, BaseValues fields, the AsyncTask executor, the
 * default Locale), which reset puts back after each test.
 */
package com.garrivia.chickenfree.OtherFragments;

import static com.garrivia.chickenfree.Activities.MainActivityTest.idle;
import static com.garrivia.chickenfree.Activities.MainActivityTest.launch;
import static com.garrivia.chickenfree.Activities.MainActivityTest.shown;
import static com.garrivia.chickenfree.Activities.MainActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.LanguageFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;
import com.garrivia.chickenfree.stubs.SignIn;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The version-row tests use this email: signed in through SignIn it reaches DeveloperFragment,
     * while set only as BaseValues.user_email it gets the login snackbar.
     */
    static final String DEVELOPER = "dev@mail.example";
    /**
     * Captured when the test instance is built, before the test body runs, so reset can put back
     * the default if a test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void reset() {
        // An empty email makes SignIn.isSignedIn false again, so the next test starts signed out.
        SignIn.setEmail("");
        BaseValues.logged_in = false;
        BaseValues.user_email = "";
        // A null price hides the breakfast row again for later tests.
        BaseValues.priceIAP_removeads = null;
        // Drops the executor override that pushRowTogglesStoresAndSendsRequest installs, along
        // with its queued tasks.
        ShadowPausedAsyncTask.reset();
        Locale.setDefault(locale);
    }

    /** The settings screen as the /settings link opens it; images stay off the network. */
    static MainActivity openSettings() {
        // This runs before launch, so a snackbar from this test's screen finds a fresh manager.
        forgetEarlierSnackbars();
        MainActivity activity = launch("http://www.app.example/settings");
        ImageLoader.getInstance().denyNetworkDownloads(true);
        return activity;
    }

    /**
     * Material's SnackbarManager is one for the whole test JVM and holds each snackbar only weakly. A snackbar that
     * an earlier test showed still counts as showing there (its timeout went with that test's looper), so this
     * test's snackbar would wait behind it, and a garbage collection during that wait would lose it. A new manager
     * knows no earlier snackbar.
     */
    static void forgetEarlierSnackbars() {
        // Loads SnackbarManager by name through the test class loader and nulls its static
        // singleton field, so a new manager takes its place the next time one is asked for.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(SettingsFragmentTest.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    static void tap(MainActivity activity, int row) {
        // Clicks the view with the given id inside the fragment shown on top; idle then lets the
        // click's fragment changes, toasts and snackbars take effect before the caller checks.
        shown(activity).getView().findViewById(row).performClick();
        idle();
    }

    static String snackbarText(MainActivity activity) {
        // Idles first so a snackbar posted by the last tap is on screen; the Material snackbar
        // text view is searched in the whole activity, and a missing snackbar ends in a
        // NullPointerException.
        idle();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** An entry in the image loader's disk cache, as a shown image leaves it. */
    static String cacheImage() throws Exception {
        String uri = "http://images.example/cached.png";
        // Three bytes saved straight under a fixed uri; the assert below proves the entry exists,
        // so a later null read can only mean the cache was emptied.
        ImageLoader.getInstance().getDiskCache().save(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertNotNull(ImageLoader.getInstance().getDiskCache().get(uri));
        return uri;
    }

    private static Intent chosen(MainActivity activity) {
        // Takes the next activity start Robolectric recorded, requires it to be a chooser and
        // returns the wrapped intent a target would receive; with nothing started the getAction
        // call throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void loginRowOpensSignUpPage() {
        MainActivity activity = openSettings();
        tap(activity, R.id.log_in);
        assertTrue(shown(activity) instanceof OnboardingSlideFragment);
        // The signUp argument is checked as the string "true", not a boolean.
        assertEquals("true", shown(activity).getArguments().getString("signUp"));
    }

    @Test
    public void termsAndPrivacyRowsOpenTheirPages() {
        MainActivity activity = openSettings();
        tap(activity, R.id.terms);
        // The expected url is the page followed by baseValues.getUrlParameters(), so the check
        // follows whatever parameters the activity adds.
        assertEquals("http://site.example/terms.php" + activity.baseValues.getUrlParameters(), shadowOf(webView(shown(activity))).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.termsheading), activity.getTitle().toString());
        // Back returns to settings so the privacy row can be tapped on the same activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        tap(activity, R.id.privacy);
        assertEquals("http://site.example/privacy.php" + activity.baseValues.getUrlParameters(), shadowOf(webView(shown(activity))).getLastLoadedUrl());
    }

    @Test
    public void shareRowOpensChooserWithDownloadText() {
        MainActivity activity = openSettings();
        tap(activity, R.id.share);
        // The share text is download_text with BaseValues.referalId appended directly, with no
        // separator.
        assertEquals(activity.getString(R.string.download_text) + BaseValues.referalId, chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackRowOpensFeedbackPageWithUpArrowAndTitle() {
        MainActivity activity = openSettings();
        tap(activity, R.id.feedback);
        assertTrue(shown(activity) instanceof WebViewFragment);
        // Only the end of the url is checked: possibleEmail followed by append_UrlParameters().
        assertTrue(shadowOf(webView(shown(activity))).getLastLoadedUrl().endsWith(BaseValues.possibleEmail + activity.baseValues.append_UrlParameters()));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(activity.getString(R.string.feedback_title), activity.getSupportActionBar().getTitle().toString());
        // The home item is the up arrow; it must pop back to SettingsFragment.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(shown(activity) instanceof SettingsFragment);
    }

    @Test
    public void languageRowStoresAndAppliesPickedLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores "en" before launch so picking French is a real change from the starting language.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("lang", "en").apply();
        MainActivity activity = openSettings();
        tap(activity, R.id.language_button);
        // LanguageFragment's root view is the ListView itself.
        ListView languages = (ListView) shown(activity).getView();
        assertTrue(shown(activity) instanceof LanguageFragment);
        // Position 2 with id 2 is the row the test expects to be French; a null view still reaches
        // the item click listener.
        languages.performItemClick(null, 2, 2);
        idle();
        assertEquals("fr", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("lang", ""));
        assertEquals("fr", BaseValues.selected_language);
        // The activity's resources must carry the new locale, not only the stored preference.
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(shown(activity) instanceof SettingsFragment);
        // After the pick, settings is back on top and its language row shows the code in capitals.
        assertEquals("FR", ((TextView) shown(activity).getView().findViewById(R.id.langname)).getText().toString());
    }

    @Test
    public void pushRowTogglesStoresAndSendsRequest() {
        // Collects each task handed to the AsyncTask executor instead of running it.
        List<Runnable> requests = new ArrayList<>();
        // The request runs in the background task through its own DefaultHttpClient: it is kept, never run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        MainActivity activity = openSettings();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        TextView state = shown(activity).getView().findViewById(R.id.pushstate);
        // A fresh preferences file, with no push_toggle stored, starts the row at ON.
        assertEquals("ON", state.getText().toString());
        tap(activity, R.id.push);
        assertEquals("OFF", state.getText().toString());
        // Reading with default true means this passes only if false was actually written.
        assertFalse(prefs.getBoolean("push_toggle", true));
        assertEquals(activity.getString(R.string.push_disabled), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.push);
        assertEquals("ON", state.getText().toString());
        // Reading with default false means this passes only if true was actually written.
        assertTrue(prefs.getBoolean("push_toggle", false));
        assertEquals(activity.getString(R.string.push_enabled), ShadowToast.getTextOfLatestToast());
        // One request is queued per toggle, two in all, and neither has run.
        assertEquals(2, requests.size());
    }

    @Test
    public void emailRowOpensMailChooserWithDeviceDetails() {
        MainActivity activity = openSettings();
        tap(activity, R.id.email);
        Intent mail = chosen(activity);
        // The message/rfc822 type limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.getType());
        // The DevID line must end in a newline, so the next detail starts on its own line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("DevID: " + BaseValues.devid + "\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("API Level : " + android.os.Build.VERSION.SDK_INT));
    }

    @Test
    public void clearCacheRowEmptiesDiskCache() throws Exception {
        MainActivity activity = openSettings();
        String image = cacheImage();
        tap(activity, R.id.cache);
        assertNull(ImageLoader.getInstance().getDiskCache().get(image));
        assertEquals("Cache cleared", snackbarText(activity));
    }

    @Test
    public void removeAdsRowShowsOnlyWithPriceAndOpensPurchase() {
        MainActivity activity = openSettings();
        // With no price set, the breakfast row is hidden.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.breakfast).getVisibility());
        BaseValues.priceIAP_removeads = "1.99";
        // A second launch is needed for the new price to show; the first screen stays as it was
        // built.
        activity = openSettings();
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.breakfast).getVisibility());
        tap(activity, R.id.breakfast);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), purchase.getComponent().getClassName());
        // This extra's value is the same string as its key.
        assertEquals("fromCardView", purchase.getStringExtra("fromCardView"));
    }

    /** Taps the version row as often as given. */
    static void tapVersion(MainActivity activity, int times) {
        for (int i = 0; i < times; i++) tap(activity, R.id.version);
    }

    @Test
    public void versionTappedSixTimesBySignedInDeveloperOpensDeveloperOptions() {
        // Signed in before launch, so the settings screen sees the developer email from the first
        // tap.
        SignIn.setEmail(DEVELOPER);
        MainActivity activity = openSettings();
        // Five taps leave settings on top; the sixth opens DeveloperFragment.
        tapVersion(activity, 5);
        assertTrue(shown(activity) instanceof SettingsFragment);
        tapVersion(activity, 1);
        assertTrue(shown(activity) instanceof DeveloperFragment);
    }

    @Test
    public void developerEmailNotSignedInIsAskedToLogin() {
        MainActivity activity = openSettings();
        // Set after launch and without SignIn, so the email is known but no one is signed in; six
        // taps then only bring the login snackbar.
        BaseValues.user_email = DEVELOPER;
        tapVersion(activity, 6);
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals("Please login with proper email", snackbarText(activity));
    }
}
