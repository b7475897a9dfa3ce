/*
 * Robolectric tests for ImportActivity. Each test builds the activity through start(), then reads
 * the URL the WebView last loaded, the shown dialog, and whether the activity is finishing. They
 * cover three kinds of launch, the offline retry path, offline handling that applies only to the
 * main frame, and closing when there is no url or the user presses Up. assertImports checks only
 * the tail of the loaded URL, so the base import address is not pinned.
 */
package com.garrivia.chickenfree.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import com.garrivia.chickenfree.AnalyticsApplication;
import com.garrivia.chickenfree.R;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    private static Intent importIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class);
    }

    private static ImportActivity start(Intent intent) {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        // Draining the main looper lets posted work such as the first load or the dialog run
        // before assertions read state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loadedUrl(ImportActivity activity) {
        // Null when the WebView was never asked to load, which the offline and no-url tests rely
        // on.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The import URL ends with the encoded target, the shared parameters and the source; the title is shown. */
    private static void assertImports(ImportActivity activity, String target, String source, String title) {
        String url = loadedUrl(activity);
        // Uri.encode also encodes & and =, so for the fork launch the tail is AB12%26isnative%3D1,
        // then the shared parameters, then &source=nativeImport.
        String tail = Uri.encode(target) + activity.baseValues.append_UrlParameters() + source;
        // The length check requires something before the tail, so a loaded URL made only of the
        // tail fails.
        assertTrue(url.endsWith(tail) && url.length() > tail.length());
        assertEquals(title, activity.getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sharedTextOpenedLinkAndForkEachLoadTheImportUrl() {
        String importing = RuntimeEnvironment.getApplication().getString(R.string.importing);

        ImportActivity shared = start(importIntent().setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "http://recipes.example/cake?x=1"));
        assertImports(shared, "http://recipes.example/cake?x=1", "&source=browserShare", importing);
        // The logged target is the shared text, not the whole import URL.
        List<Map<String, String>> hits = ((AnalyticsApplication) shared.getApplication()).getDefaultTracker().getHits();
        // &el is the event label of the last tracker hit; it must start with the shared text,
        // unencoded, followed by &lang=.
        assertTrue(hits.get(hits.size() - 1).get("&el").startsWith("http://recipes.example/cake?x=1&lang="));

        // An opened link keeps only its scheme, host and path.
        ImportActivity viewed = start(importIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://www.thecookbk.com/recipe/AB12?ref=mail#top")));
        assertImports(viewed, "https://www.thecookbk.com/recipe/AB12", "&source=deepLink", importing);

        // The recipe screen's fork button.
        ImportActivity fork = start(importIntent().putExtra("title", "Fork it").putExtra("source", "nativeImport")
                .putExtra("url", "AB12&isnative=1"));
        assertImports(fork, "AB12&isnative=1", "&source=nativeImport", "Fork it");
    }

    @Test
    public void offlineShowsRetryDialogAndRetryLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity's connectivity check report offline before it
        // starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ImportActivity activity = start(importIntent().putExtra("url", "AB12"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.dialog_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Nothing is loaded while offline.
        assertTrue(loadedUrl(activity) == null);

        // Connectivity is restored before retry is clicked, so the retry's online check passes and
        // the URL is loaded.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty source matches a launch that had no source extra.
        assertImports(activity, "AB12", "", activity.getString(R.string.importing));
    }

    // Slip: a resource of the import page that failed hid the page behind the offline dialog.
    @Test
    public void onlyTheImportPageFailingShowsTheOfflineDialog() {
        ImportActivity activity = start(importIntent().putExtra("url", "AB12"));
        WebView webView = activity.findViewById(R.id.webView);
        // A failed subresource, with isForMainFrame false, must leave the page visible.
        MainActivityTest.hostLookupFails(webView, "http://images.example/a.png", false);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Reporting the failure for the page's own URL as the main frame shows the dialog and
        // hides the WebView.
        MainActivityTest.hostLookupFails(webView, loadedUrl(activity), true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void intentWithoutUrlClosesWithoutLoading() {
        // A source without a url must finish the activity and load nothing.
        ImportActivity activity = start(importIntent().putExtra("source", "nativeImport"));
        assertTrue(activity.isFinishing());
        assertTrue(loadedUrl(activity) == null);
    }

    @Test
    public void upClosesTheImport() {
        ImportActivity activity = start(importIntent().putExtra("url", "AB12"));
        // android.R.id.home is the action bar's Up item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
