/*
 * Robolectric tests of the developer options screen, which a user signed in as the developer
 * address reaches by tapping the version entry six times in settings. Each test reopens the screen
 * through openDeveloperOptions, taps one control, and checks where that control's effect lands:
 * shared preferences, the static BaseValues fields, a dialog, the push-message list read from
 * logs.db, or the image loader's disk cache. Tapping, idling and snackbar reading come from the
 * settings and main activity tests. The reset after each test clears the sign-in email and the
 * static BaseValues fields that these tests change.
 */
package com.garrivia.chickenfree.OtherFragments;

import static com.garrivia.chickenfree.Activities.MainActivityTest.idle;
import static com.garrivia.chickenfree.Activities.MainActivityTest.shown;
import static com.garrivia.chickenfree.Activities.MainActivityTest.webView;
import static com.garrivia.chickenfree.OtherFragments.SettingsFragmentTest.cacheImage;
import static com.garrivia.chickenfree.OtherFragments.SettingsFragmentTest.openSettings;
import static com.garrivia.chickenfree.OtherFragments.SettingsFragmentTest.snackbarText;
import static com.garrivia.chickenfree.OtherFragments.SettingsFragmentTest.tap;
import static com.garrivia.chickenfree.OtherFragments.SettingsFragmentTest.tapVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.stubs.SignIn;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeveloperFragmentTest {

    /**
     * BaseValues fields are static, so a test that signs in or picks a SIM country would otherwise
     * leave those values set for whichever test runs next.
     */
    @After
    public void reset() {
        SignIn.setEmail("");
        BaseValues.logged_in = false;
        BaseValues.user_email = "";
        BaseValues.simcountry = "";
    }

    /** The developer options as a signed-in developer reaches them from the settings screen. */
    private static MainActivity openDeveloperOptions() {
        SignIn.setEmail(SettingsFragmentTest.DEVELOPER);
        MainActivity activity = openSettings();
        // Six taps unlock the developer screen. The assertion stops the test here if they did not,
        // rather than letting it fail on a missing view later.
        tapVersion(activity, 6);
        assertTrue(shown(activity) instanceof DeveloperFragment);
        return activity;
    }

    /**
     * Looks the id up in the view of whichever fragment is shown now, so it reads the developer
     * screen only while that screen is on top.
     */
    private static TextView text(MainActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    @Test
    public void testServerToggleFlipsAndStores() {
        MainActivity activity = openDeveloperOptions();
        // The toggle's state is read back from the private preferences file named after the
        // package.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        tap(activity, R.id.toggle_test_server);
        // The default passed here is false and the one passed below is true, so each assertion
        // holds only if the toggle really wrote a value, not because of the default.
        assertTrue(prefs.getBoolean("testServer", false));
        assertEquals("ON", text(activity, R.id.test_server_status).getText().toString());
        tap(activity, R.id.toggle_test_server);
        assertFalse(prefs.getBoolean("testServer", true));
        assertEquals("OFF", text(activity, R.id.test_server_status).getText().toString());
    }

    @Test
    public void simCountryTakesExactlyTwoLetters() {
        MainActivity activity = openDeveloperOptions();
        // Kept so the test can show that a rejected code leaves the field exactly as it was.
        String before = BaseValues.simcountry;
        tap(activity, R.id.change_sim_country);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.editText);
        code.setText("deu");
        dialog.findViewById(R.id.append_button).performClick();
        // A three-letter code is refused: the dialog stays open and the country is unchanged.
        assertTrue(dialog.isShowing());
        assertEquals(before, BaseValues.simcountry);
        code.setText("de");
        dialog.findViewById(R.id.append_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("de", BaseValues.simcountry);
        assertEquals("de", text(activity, R.id.sim_country_status).getText().toString());
        assertEquals("Sim country changed", snackbarText(activity));
        // The chosen country outlives the screen: later starts keep it.
        new BaseValues(activity, null, null);
        assertEquals("de", BaseValues.simcountry);
    }

    @Test
    public void pushMessagesListShowsStoredMessagesElseSampleRowThatOpensItsLink() {
        MainActivity activity = openDeveloperOptions();
        tap(activity, R.id.push_button);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list3);
        // With nothing stored in push_messages, the list still holds exactly one row, a sample
        // entry.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View sample = list.getAdapter().getView(0, null, list);
        assertEquals("Dummy - No push recieved yet.", ((TextView) sample.findViewById(R.id.category_name)).getText().toString());
        sample.performClick();
        // Idling runs the queued navigation, so the web view fragment is on screen before it is
        // checked.
        idle();
        assertTrue(shown(activity) instanceof WebViewFragment);
        assertTrue(shadowOf(webView(shown(activity))).getLastLoadedUrl().startsWith("http://festivals.example/loopy/festivals.php?backstack=true"));

        ContentValues message = new ContentValues();
        message.put("name", "Weekend soups");
        message.put("url", "http://www.app.example/openurl/http://pages.example/soups.php");
        // A message row is written straight into the push_messages table of logs.db with its name
        // and url columns.
        activity.openOrCreateDatabase("logs.db", Context.MODE_PRIVATE, null).insert("push_messages", null, message);
        // The screen is reopened so the list is built again from the table. The count stays 1
        // because the stored message replaces the sample row rather than being added beside it.
        activity = openDeveloperOptions();
        tap(activity, R.id.push_button);
        list = ShadowDialog.getLatestDialog().findViewById(R.id.list3);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Weekend soups", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void clearButtonEmptiesDiskCache() throws Exception {
        MainActivity activity = openDeveloperOptions();
        // cacheImage puts an image into the disk cache and returns its key. The button's click
        // must then remove it, so the lookup returns null.
        String image = cacheImage();
        tap(activity, R.id.fullscreen_button);
        assertNull(ImageLoader.getInstance().getDiskCache().get(image));
    }
}
