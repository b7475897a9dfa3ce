/*
 * Robolectric tests of the saved-categories screen, opened through its deep link. Rows are written
 * straight into the offline_cats table of logs.db before the activity starts. The tests then check
 * the grid's shown names, counts and image URIs, that a tap opens the category, and that a long
 * press asks before deleting, reading the table back through DB_Sqlite_Operations_LOGS. One test
 * pauses the shared image loader, and the method run after each test resumes it.
 */
package com.garrivia.chickenfree.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_LOGS;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineCategoriesTest {

    /**
     * One drawable URI per category, so the image check can tell the two rows apart.
     */
    private static final String PASTA_IMAGE = "drawable://" + R.drawable.ic_dinner, SOUP_IMAGE = "drawable://" + R.drawable.ic_lunch;

    @After
    public void resumeImages() {
        // Runs after every test, so a failing assertion in the image test cannot leave the shared
        // loader paused for later tests.
        ImageLoader.getInstance().resume();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the app has no writer of saved categories: the rows go in with SQL */
    private static void saveCategories() {
        Context context = RuntimeEnvironment.getApplication();
        DB_Sqlite_Operations_LOGS logs = new DB_Sqlite_Operations_LOGS(context);
        // Opening the helper writable and closing it again lets it prepare logs.db before the raw
        // INSERTs below write into it.
        logs.openWritable();
        logs.close();
        SQLiteDatabase db = context.openOrCreateDatabase("logs.db", Context.MODE_PRIVATE, null);
        // Name and dbname are both stored in lower case, and topChips holds the count as text: 12
        // for pasta bake, 7 for soups.
        db.execSQL("INSERT INTO offline_cats (name, dbname, recipelist_extended, topChips) VALUES (?, ?, ?, ?)", new Object[]{"pasta bake", "pasta bake", PASTA_IMAGE, "12"});
        db.execSQL("INSERT INTO offline_cats (name, dbname, recipelist_extended, topChips) VALUES (?, ?, ?, ?)", new Object[]{"soups", "soups", SOUP_IMAGE, "7"});
        db.close();
    }

    private static List<String> storedNames() {
        DB_Sqlite_Operations_LOGS logs = new DB_Sqlite_Operations_LOGS(RuntimeEnvironment.getApplication());
        logs.openReadable();
        List<String> names = new ArrayList<>();
        // Names come back exactly as stored, in lower case, unlike the upper-case text on screen.
        for (Category category : logs.selectALLOfflineCats()) names.add(category.getName());
        logs.close();
        return names;
    }

    private static MainActivity openOfflineCategories() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("deeplinkURL", "http://www.app.example/viewofflinecats");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static GridView grid(MainActivity activity) {
        return current(activity).getView().findViewById(R.id.gridOfflineViews);
    }

    /** the rows on screen: the shown name and count */
    private static List<String> rows(MainActivity activity) {
        GridView grid = grid(activity);
        List<String> rows = new ArrayList<>();
        // Reads the grid's laid-out children rather than the adapter, so only rows actually on
        // screen are counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            rows.add(((TextView) grid.getChildAt(i).findViewById(R.id.titleView)).getText() + "|" + ((TextView) grid.getChildAt(i).findViewById(R.id.countView)).getText());
        }
        return rows;
    }

    private static View card(MainActivity activity, int position) {
        // Takes the card from the on-screen child, so clicks reach the listeners the grid really
        // attached.
        return grid(activity).getChildAt(position).findViewById(R.id.card_view);
    }

    /** a finger held on the row until the long press, then lifted */
    private static void longPressAndRelease(View view) {
        long down = SystemClock.uptimeMillis();
        // Press at (5,5), then advance the clock past the tap timeout plus the long-press timeout
        // plus 100 ms, so the long press fires while the finger is still down.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The release comes after the long press, so the test can check that lifting the finger
        // opens nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void bothSavedCategoriesShowWithNamesImagesAndCounts() {
        saveCategories();
        MainActivity activity = openOfflineCategories();

        // Names are shown upper-cased and counts with a trailing space, in table order.
        assertEquals(List.of("PASTA BAKE|12 ", "SOUPS|7 "), rows(activity));
        // each row's image view is handed its category's image
        ImageLoader.getInstance().pause();
        ImageLoader.getInstance().clearMemoryCache();
        GridView grid = grid(activity);
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Fresh row views from the adapter, so each one makes a new load request.
            String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView));
            images.add(loading.substring(0, loading.lastIndexOf('_'))); // the loader's key: the URL and "_<size>"
        }
        assertEquals(List.of(PASTA_IMAGE, SOUP_IMAGE), images);
    }

    @Test
    public void aTapOpensTheCategory() {
        saveCategories();
        MainActivity activity = openOfflineCategories();

        // Card 1 is soups. Its tap must open the category grid titled Soups with the count 7, with
        // no trailing space there.
        card(activity, 1).performClick();
        idle();

        assertTrue(current(activity) instanceof GridFragment);
        View view = current(activity).getView();
        assertEquals("Soups", ((TextView) view.findViewById(R.id.grid_name)).getText().toString());
        assertEquals("7", ((TextView) view.findViewById(R.id.grid_count)).getText().toString());
    }

    @Test
    public void aLongPressAsksAndReleasingItOpensNothingAndNoKeepsTheCategory() {
        saveCategories();
        MainActivity activity = openOfflineCategories();

        // After the long press and release, the saved-categories screen is still shown and only
        // the confirmation dialog has opened.
        longPressAndRelease(card(activity, 0));
        assertTrue(current(activity) instanceof OfflineCategoriesFragment);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative answer must leave both rows in the table and on screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(List.of("pasta bake", "soups"), storedNames());
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void yesDeletesTheCategoryStoredInLowerCaseFromTheTableAndTheList() {
        saveCategories();
        MainActivity activity = openOfflineCategories();

        // The long press is performed directly here, and the positive answer confirms the delete.
        card(activity, 0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The row stored in lower case as pasta bake is removed even though the screen showed it
        // upper-cased, and the grid drops it too.
        assertEquals(List.of("soups"), storedNames());
        assertEquals(List.of("SOUPS|7 "), rows(activity));
    }

    @Test
    public void withNoneSavedTheEmptyHintAndItsTutorialLinkShow() {
        // Nothing is saved first, so the table is empty and the screen shows its empty hint.
        MainActivity activity = openOfflineCategories();
        View view = current(activity).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.containerEmptyCategory).getVisibility());
        assertEquals(activity.getString(R.string.empty_miss_home), ((TextView) view.findViewById(R.id.textEmptyCategory)).getText().toString());
        view.findViewById(R.id.viewMoreDetails).performClick();
        idle();
        assertTrue(current(activity) instanceof WebViewFragment);
        assertEquals("http://publisher.example/stories/offline-walkthrough", current(activity).getArguments().getString("url"));
    }
}
