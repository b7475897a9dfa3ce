/*
 * Drives the recipe detail screen inside a real MainActivity under Robolectric, with a FakeServer
 * put in place of both HTTP clients so it can return canned answers and record the request URLs it
 * is asked for. Each test builds the activity and a sample recipe with start(), may change that
 * recipe, then navigates to the recipe destination with show(). It then finds rows of the detail
 * RecyclerView by adapter position and clicks views in them through tap() and press(), each of
 * which runs the main looper afterwards. Results are read back from the views, the shopping list
 * and favourites databases, started intents, dialogs and posted notifications. Static sign-in,
 * login and related-recipe state is reset after each test, and two shadow classes stand in for PDF
 * writing and the print service.
 */
package com.garrivia.chickenfree.MainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.FakeServer;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.stubs.SignIn;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recipe screen as the shopping list and the meal planner open it: MainActivity navigates to
 * recipeFragment with a "recipe" of three ingredients and two steps.
 * Rows: 0 image, 1 info, 2 cooking/fork, 3 actions, 5-7 ingredients, 9 directions, 10 calories, 11 share,
 * 13 related recipes, 14 explore, 15 report.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeFragmentTest {

    /**
     * Used as the recipe's name, as the recipe key of every shopping-list lookup in
     * inShoppingList() and as the base name of the saved PDF.
     */
    private static final String NAME = "Soda bread";
    /**
     * A test instance holds its own fake server; start() wires it into both clients of the new
     * activity, and asked() searches the URLs it recorded.
     */
    private final FakeServer server = new FakeServer();
    private MainActivity activity;
    private NavController navController;
    /**
     * Must be looked up again after any navigation that recreates the recipe screen's view, as the
     * related-recipe test does after popBackStack() and after opening a related recipe.
     */
    private RecyclerView list;
    /**
     * Built by start() and read by show() when it navigates, so a test can change fields such as
     * servings or the info JSON between the two calls.
     */
    private Recipe recipe;

    /** background work runs on a thread of its own, as on a phone, and is waited for */
    @Before
    public void setUp() {
        // Each AsyncTask's background work runs on a new thread, and the calling thread blocks in
        // join() until that work ends; whatever the task posts back to the main looper then runs
        // at the next idle().
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Executor.execute cannot throw a checked exception, so an interrupted wait is
                // rethrown unchecked and fails the test.
                throw new RuntimeException(e);
            }
        });
    }

    @After
    public void tearDown() {
        // These values are static and outlive the activity, so a signed-in or logged-in test would
        // otherwise carry over into the next one.
        SignIn.setEmail("");
        BaseValues.logged_in = false;
        // Filled directly by aRelatedRecipeAndAnExploreCategoryOpen before the activity starts;
        // cleared so other tests see no related recipes.
        MainActivity.relatedRecipeList.clear();
    }

    private void open() {
        // Opens the screen with start()'s default recipe unchanged: three ingredients at rows 5-7,
        // two steps at row 9, calories at row 10.
        start();
        show();
    }

    /** the app started, with the recipe the screen will be opened with */
    private void start() {
        // setup() takes the activity through create, start and resume; the HTTP clients are
        // swapped only afterwards, so only requests made by later steps reach the fake server.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        activity.baseValues.asyncHttpClient = server;
        activity.baseValues.syncHttpClient = server;
        recipe = new Recipe();
        recipe.setRecipeName(NAME);
        recipe.setShortCode("sb12");
        recipe.setImgUrl("assets://soda-bread.jpg");
        recipe.setServings("2");
        recipe.setDuration("40 mins");
        recipe.setCalValue("250 kcal");
        // The ingredients are a JSON array in a string; each element becomes one row, so these
        // three fill rows 5, 6 and 7.
        recipe.setIngredients("[\"500 g flour\", \"7 g baker's yeast\", \"300 ml water\"]");
        recipe.setDirectionsArrayList(new ArrayList<>(Arrays.asList("Mix everything.", "Bake for 30 minutes.")));
    }

    /** the recipe screen opened as the shopping list and the meal planner open it */
    private void show() {
        // "recipe" is the argument key the recipe destination is navigated with here, as the
        // shopping list and meal planner open it.
        Bundle args = new Bundle();
        args.putSerializable("recipe", recipe);
        // The container holds the NavHostFragment, whose controller takes the test to the recipe
        // destination.
        navController = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getNavController();
        navController.navigate(R.id.recipeFragment, args);
        // The fragment transaction and view creation only run when the looper runs, so the list
        // can be looked up only after idle().
        idle();
        list = activity.findViewById(R.id.recipe_detail_list);
    }

    /** the screen the navigation graph shows */
    private Fragment shown() {
        // The nav host's child manager marks the current destination as its primary navigation
        // fragment, so this returns whatever screen the last navigation showed.
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** runs what is due, the 200 ms fade of a two-tap gate included */
    private void idle() {
        // Advances the paused main looper's clock by 500 ms, which runs every message due within
        // that time; 500 ms is more than the 200 ms fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View row(int position) {
        // An exact 1080 by 20000 pixel size gives the RecyclerView room to bind every row from 0
        // to 15 at once; a row that is not laid out has no view holder, and
        // findViewHolderForAdapterPosition would return null here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        // Clicks a child view of the row rather than the row itself, since the handlers sit on
        // those children.
        row(position).findViewById(id).performClick();
        idle();
    }

    private void press(int button) {
        // Works on whichever AlertDialog was shown last, so consecutive press() calls walk through
        // a chain of dialogs in the order they open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private boolean asked(String part) {
        // A plain substring test against every recorded URL, so a part such as "favstatus=1"
        // matches wherever it appears in a request.
        for (String url : server.requests)
            if (url.contains(part))
                return true;
        return false;
    }

    private int drawableOf(ImageView view) {
        // Icons are compared by the drawable resource they were created from, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean inShoppingList(String ingredient) {
        CommentsDataSource shoppingList = new CommentsDataSource(activity);
        shoppingList.open();
        // A null ingredient asks whether the shopping list holds anything for the recipe at all;
        // otherwise it asks whether that exact ingredient text is stored under NAME.
        boolean found = ingredient == null ? shoppingList.checkRecipeInShoppingList(NAME) : shoppingList.checkDuplicate(ingredient, NAME);
        shoppingList.close();
        return found;
    }

    private boolean favourited() {
        DB_Sqlite_Operations favourites = new DB_Sqlite_Operations(activity);
        // Checks the favourites table directly rather than the heart icon.
        return favourites.isFavourited(recipe);
    }

    private ArrayList<String> listed(Category collection) {
        Bundle args = new Bundle();
        args.putSerializable("category", collection);
        // Opens the collection screen as a listing of the given collection, so its list shows the
        // recipes stored in it.
        args.putString("type", "collections");
        navController.navigate(R.id.collectionFragment, args);
        idle();
        ListView shown = activity.findViewById(R.id.collection_recipes_list);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++)
            names.add((String) shown.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void showsImageNameIngredientsStepsAndCalories() {
        open();
        View image = row(0);
        assertEquals(NAME, ((TextView) image.findViewById(R.id.rating_title)).getText().toString());
        // The caption joins the duration and the servings: "40 mins" and "2" give "40 mins |
        // Serves 2".
        assertEquals("40 mins | Serves 2", ((TextView) image.findViewById(R.id.captionTextView)).getText().toString());
        // The image view carries its URL as its tag, which is what the test compares instead of
        // the loaded picture.
        assertEquals("assets://soda-bread.jpg", image.findViewById(R.id.imageView2).getTag());
        assertEquals("500 g flour", ((TextView) row(5).findViewById(R.id.title_subtitle_textView)).getText().toString());
        assertEquals("7 g baker's yeast", ((TextView) row(6).findViewById(R.id.title_subtitle_textView)).getText().toString());
        assertEquals("300 ml water", ((TextView) row(7).findViewById(R.id.title_subtitle_textView)).getText().toString());
        ViewGroup steps = row(9).findViewById(R.id.direction_detail_container);
        assertEquals(2, steps.getChildCount());
        // Step numbers shown are one-based: the second child, index 1, reads "2".
        assertEquals("2", ((TextView) steps.getChildAt(1).findViewById(R.id.tv_direction_stepnumber)).getText().toString());
        assertEquals("Bake for 30 minutes.", ((TextView) steps.getChildAt(1).findViewById(R.id.tv_direction_header)).getText().toString());
        assertEquals("250 kcal", ((TextView) row(10).findViewById(R.id.value_text_view)).getText().toString());
    }

    @Test
    public void aRecipeHandedByItsCodeIsLoadedFromTheServerWithItsTicks() {
        start();
        // The canned answer is returned for requests containing page=sb12&type=recipe; it has two
        // ingredients, so the directions move up to row 8 and the calories to row 9.
        server.answer("?page=sb12&type=recipe", "{\"name\": \"Soda bread\", \"image\": \"assets://soda-bread.jpg\", "
                + "\"ingredients\": [\"500 g flour\", \"300 ml water\"], \"directions\": [\"Mix.\", \"Bake.\"], \"calories\": \"250 kcal\"}");
        CommentsDataSource shoppingList = new CommentsDataSource(activity);
        shoppingList.open();
        // Stores "300 ml water" before the screen opens, so its row, row 6, must come up ticked
        // while row 5, the flour, stays unticked.
        shoppingList.createComment("300 ml water", NAME, "sb12");
        shoppingList.close();
        // A recipe with only a code and a name, so the screen's content can only come from the
        // server's answer.
        recipe = new Recipe();
        recipe.setShortCode("sb12");
        recipe.setRecipeName(NAME);
        show();
        assertEquals("assets://soda-bread.jpg", row(0).findViewById(R.id.imageView2).getTag());
        assertEquals("500 g flour", ((TextView) row(5).findViewById(R.id.title_subtitle_textView)).getText().toString());
        assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, drawableOf(row(5).findViewById(R.id.titleIcon)));
        assertEquals(R.drawable.ic_check_box_black_24dp, drawableOf(row(6).findViewById(R.id.titleIcon)));
        assertEquals(2, ((ViewGroup) row(8).findViewById(R.id.direction_detail_container)).getChildCount());
        assertEquals("250 kcal", ((TextView) row(9).findViewById(R.id.value_text_view)).getText().toString());
    }

    @Test
    public void favouriteFillsTheHeartAndIsStoredThenUnfavouriteIsStored() {
        open();
        // The heart sits at divider_mid1 of row 0; one tap fills it, stores the favourite, tells
        // the server with favstatus=1 and opens the collections sheet.
        tap(0, R.id.divider_mid1);
        assertEquals(R.drawable.fav_filled, drawableOf(row(0).findViewById(R.id.icon_view)));
        assertTrue(favourited());
        assertTrue(asked("type=setFavourite&page=sb12&favstatus=1"));
        assertEquals(View.VISIBLE, activity.collectionsSheet.getVisibility());

        // a second tap offers the removal at the sheet's end; the server does not answer it
        tap(0, R.id.divider_mid1);
        // The removal at the sheet's end asks for confirmation, which the positive button gives;
        // the heart then empties and favstatus=0 is sent.
        activity.findViewById(R.id.rl_coll_end_added).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.fav_unfilled, drawableOf(row(0).findViewById(R.id.icon_view)));
        assertFalse(favourited());
        assertTrue(asked("type=setFavourite&page=sb12&favstatus=0"));
    }

    @Test
    public void newCollectionHoldsTheRecipeAndIsListed() {
        SignIn.setEmail("cook@mail.example");
        open();
        tap(0, R.id.divider_mid1);
        ((ViewGroup) activity.findViewById(R.id.linear_collections)).getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.collectionsModifyView.getVisibility());
        ((EditText) activity.findViewById(R.id.collection_name_mod_edit_text)).setText("Breads");
        // Saving with the floating button hides the naming view again.
        activity.findViewById(R.id.fab_modify_collections).performClick();
        idle();
        assertEquals(View.GONE, activity.collectionsModifyView.getVisibility());

        // Only name and dbname are set, as the collection screen needs to find the new "Breads"
        // collection's recipes.
        Category breads = new Category();
        breads.setName("Breads");
        breads.setDbname("Breads");
        assertEquals(Arrays.asList(NAME), listed(breads));
    }

    @Test
    public void ingredientsGoIntoTheShoppingListOneThenAllThenAreRemoved() {
        open();
        // Tapping one ingredient row adds only that ingredient and ticks its box.
        tap(5, R.id.internal_layout);
        assertTrue(inShoppingList("500 g flour"));
        assertEquals(R.drawable.ic_check_box_black_24dp, drawableOf(row(5).findViewById(R.id.titleIcon)));

        // The checkbox on row 3 offers to add all ingredients; confirming adds the two still
        // missing and changes the row's text to the all-added message.
        tap(3, R.id.add_ingredients_cb);
        press(DialogInterface.BUTTON_POSITIVE);
        // The yeast is looked up by its text without the apostrophe; the assertion expects it
        // stored in that form.
        assertTrue(inShoppingList("7 g bakers yeast"));
        assertTrue(inShoppingList("300 ml water"));
        assertEquals(R.drawable.ic_check_box_black_24dp, drawableOf(row(7).findViewById(R.id.titleIcon)));
        assertEquals(activity.getString(R.string.all_ingredients_added), ((TextView) row(3).findViewById(R.id.shopping_tv)).getText().toString());

        // The same checkbox with every ingredient added offers removal; confirming leaves nothing
        // of the recipe in the list and unticks the rows.
        tap(3, R.id.add_ingredients_cb);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(inShoppingList(null));
        assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, drawableOf(row(5).findViewById(R.id.titleIcon)));
    }

    @Test
    public void ingredientWithAnApostropheShowsTickedWhenAddedAndIsNotAddedTwice() {
        open();
        tap(6, R.id.internal_layout);
        // Opening again builds a new activity and screen, so the tick on row 6 has to come from
        // the stored shopping list.
        open();
        assertEquals(R.drawable.ic_check_box_black_24dp, drawableOf(row(6).findViewById(R.id.titleIcon)));
        // A tap on the ticked row removes the ingredient; afterwards nothing of the recipe may
        // remain.
        tap(6, R.id.internal_layout);
        assertFalse(inShoppingList(null));
    }

    @Test
    public void servingsChangeToFourFromTheServersAnswer() {
        // The answer's ingredients field is a string that itself holds a JSON array of the doubled
        // quantities.
        server.answer("adjust=4", "{\"ingredients\": \"[\\\"1 kg flour\\\", \\\"14 g bakers yeast\\\", \\\"600 ml water\\\"]\"}");
        open();
        // divider_mid on row 0 opens the servings dialog with its number picker.
        tap(0, R.id.divider_mid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.shawnlin.numberpicker.NumberPicker) dialog.findViewById(R.id.number_picker_servings)).setValue(4);
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        // Confirming with 4 sends adjust=4 with the recipe's code, then shows the four-serving
        // caption and the answer's ingredients.
        idle();
        assertTrue(asked("&adjust=4&code=sb12"));
        assertEquals("40 mins | Serves 4", ((TextView) row(0).findViewById(R.id.captionTextView)).getText().toString());
        assertEquals("1 kg flour", ((TextView) row(5).findViewById(R.id.title_subtitle_textView)).getText().toString());
    }

    // Slip: servings given as a range, "2-3", started the picker at 23.
    @Test
    public void servingsGivenAsARangeStartThePickerAtTheirFirstNumber() {
        start();
        // Servings given as "2-3" must start the picker at 2.
        recipe.setServings("2-3");
        show();
        tap(0, R.id.divider_mid);
        assertEquals(2, ((com.shawnlin.numberpicker.NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_servings)).getValue());
    }

    /**
     * Robolectric has no native PDF writer: this stands in for PdfDocument's native side, pages
     * drawn on bitmaps and a file that names the page count.
     */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * The shadowed PdfDocument itself, used to read its page list and to set its current page.
         */
        @RealObject
        PdfDocument real;

        @Implementation
        protected long nativeCreateDocument() {
            // Any non-zero handle is returned; the other native methods here ignore it.
            return 1;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws Exception {
            // Page's constructor is not public, so it is reached by reflection; its canvas draws
            // on a bitmap the size of the page, so the fragment's drawing calls have a real
            // target.
            Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            page.setAccessible(true);
            PdfDocument.Page started = page.newInstance(new Canvas(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888)), pageInfo);
            // Sets the field the real class keeps its open page in, so the later finishPage call
            // accepts this page as the one in progress.
            ReflectionHelpers.setField(real, "mCurrentPage", started);
            return started;
        }

        @Implementation
        protected void nativeFinishPage(long document) {
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // The file holds only a header and the page count, so one page gives exactly "%PDF-1.4
            // pages 1", which the tests compare against the whole file.
            out.write(("%PDF-1.4 pages " + real.getPages().size()).getBytes());
        }

        @Implementation
        protected void nativeClose(long document) {
        }
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void savePdfUsesATrialAndWritesThePdf() throws Exception {
        open();
        // The stored count has not been set yet, so three print trials remain at the start.
        assertEquals(3, BaseValues.trialLeftPrint);
        // dinner_layout on row 3 opens the print dialog; its negative button picks saving, and the
        // next dialog's positive button spends a trial.
        tap(3, R.id.dinner_layout);
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // The PDF is written to the app's external Downloads directory under the recipe's name.
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), NAME + ".pdf");
        assertEquals("%PDF-1.4 pages 1", new String(Files.readAllBytes(pdf.toPath())));
        assertEquals(2, BaseValues.trialLeftPrint);
        // The decremented count is kept both in memory and in the preferences, so it survives a
        // restart.
        assertEquals(2, BaseValues.prefs.getInt("trialLeftPrint", 3));
        // Slip: saving added every ingredient to the shopping list instead of offering to open the file.
        CommentsDataSource shoppingList = new CommentsDataSource(activity);
        shoppingList.open();
        assertTrue(shoppingList.getAllComments().isEmpty());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a content URI from the app's own provider, whose authority is the
        // package name plus ".provider".
        assertEquals(activity.getPackageName() + ".provider", viewer.getData().getAuthority());
    }

    // Slip: a wrapped last step starting near the page's end ran on over the footer.
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void aLongLastStepNearThePageEndGoesOnANewPage() throws Exception {
        start();
        StringBuilder ingredients = new StringBuilder("[\"1 egg\"");
        // Twelve ingredients, "1 egg" and "2 eggs" through "12 eggs", push the directions towards
        // the end of the first page.
        for (int i = 2; i <= 12; i++)
            ingredients.append(", \"").append(i).append(" eggs\"");
        recipe.setIngredients(ingredients.append("]").toString());
        // One step of 60 repeated words wraps over several lines; the PDF must end up with two
        // pages.
        recipe.setDirectionsArrayList(new ArrayList<>(Collections.singletonList(String.join(" ", Collections.nCopies(60, "stir")))));
        show();
        tap(3, R.id.dinner_layout);
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), NAME + ".pdf");
        assertEquals("%PDF-1.4 pages 2", new String(Files.readAllBytes(pdf.toPath())));
    }

    /** Robolectric has no print service: this keeps the document a print job is started with. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static so the test can reach the adapter the fragment handed over after print() returns.
         */
        static PrintDocumentAdapter printed;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            printed = documentAdapter;
            // No print job is returned.
            return null;
        }
    }

    // Slip: a copy that failed was not reported, so the print job waited for ever.
    @Test
    @Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class})
    public void printHandsThePdfOnAndReportsACopyThatFailed() throws Exception {
        open();
        tap(3, R.id.dinner_layout);
        // Here the positive button picks printing instead of saving, and the second positive
        // spends a trial.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        File printer = File.createTempFile("printer", ".pdf");
        // A one-element array lets the anonymous callback record which method was called.
        String[] result = new String[1];
        PrintDocumentAdapter.WriteResultCallback callback = new PrintDocumentAdapter.WriteResultCallback() {
            public void onWriteFinished(PageRange[] pages) { result[0] = "finished"; }
            public void onWriteFailed(CharSequence error) { result[0] = "failed"; }
        };
        // Asks the adapter to write all pages into a temporary file, as a print service would; it
        // copies the saved PDF and reports success.
        ShadowPrintManager.printed.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printer, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(), callback);
        assertEquals("finished", result[0]);
        assertEquals("%PDF-1.4 pages 1", new String(Files.readAllBytes(printer.toPath())));

        // With the saved PDF gone, the copy cannot be made and the same call must end in
        // onWriteFailed.
        new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), NAME + ".pdf").delete();
        ShadowPrintManager.printed.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printer, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(), callback);
        assertEquals("failed", result[0]);
    }

    @Test
    public void usedUpTrialsDisableTheTrialAndPrintWritesNothing() {
        // The count is stored as 0 in the app's preferences before the activity starts, so it is
        // read as used up.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putInt("trialLeftPrint", 0).commit();
        open();
        tap(3, R.id.dinner_layout);
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        // With no trials left the trial dialog's positive button is disabled.
        assertFalse(trial.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Pressing it anyway must write no PDF and leave the count at 0.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), NAME + ".pdf").exists());
        assertEquals(0, BaseValues.trialLeftPrint);
    }

    @Test
    public void shareOpensTheChooser() {
        open();
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat.example";
        chat.activityInfo.name = "com.chat.example.Share";
        chat.nonLocalizedLabel = "Chat";
        // Registers one app that handles plain-text ACTION_SEND, so the share chooser has a target
        // to offer.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        tap(11, R.id.share_text_btn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which names the registered app's package and carries
        // a link to /recipe/sb12.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.chat.example", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/recipe/sb12"));
    }

    @Test
    public void forkOpensTheTutorialFirstAndThenStartsTheImport() {
        open();
        // card_right on row 2 is the fork; the first confirmed fork starts the tutorial.
        tap(2, R.id.card_right);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Tutorial_Slider.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second fork goes straight to the import with the recipe code and native flag.
        tap(2, R.id.card_right);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent fork = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), fork.getComponent().getClassName());
        assertEquals("sb12&isnative=1", fork.getStringExtra("url"));
        assertEquals("nativeImport", fork.getStringExtra("source"));
    }

    @Test
    public void mealPlannerOpensForASignedInUser() {
        SignIn.setEmail("cook@mail.example");
        open();
        // first on row 0 adds the recipe to the meal planner; a signed-in user is taken to that
        // destination.
        tap(0, R.id.first);
        assertEquals(R.id.addToMealPlannerFragment, navController.getCurrentDestination().getId());
    }

    @Test
    public void mealPlannerAsksOthersToSignIn() {
        open();
        tap(0, R.id.first);
        // The onboarding fragment sits in the container itself while the nav controller still
        // reports the recipe destination, so it was shown outside the navigation graph.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof OnboardingSlideFragment);
        assertEquals("true", shown.getArguments().getString("signUp"));
        assertEquals(R.id.recipeFragment, navController.getCurrentDestination().getId());
    }

    @Test
    public void wearNotificationPagesTheStepsFromOne() {
        open();
        // lunch_layout on row 3 starts the wear notification after two confirmations.
        tap(3, R.id.lunch_layout);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // The notification is posted under id 1 on the "Others" channel with the recipe's name as
        // its title.
        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Others", posted.getChannelId());
        assertEquals(NAME, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Slip: the pages said "Step 0 of 2" and "Step 1 of 2".
        List<Notification> pages = new NotificationCompat.WearableExtender(posted).getPages();
        assertEquals("Step 1 of 2", pages.get(0).extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Bake for 30 minutes.", pages.get(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Step 2 of 2", pages.get(1).extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
    }

    @Test
    public void anIngredientOfTheDialogOpensItsConversions() throws Exception {
        open();
        // last on row 0 opens a dialog listing the ingredients.
        tap(0, R.id.last);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView ingredients = dialog.findViewById(R.id.shopListView);
        // The ListView's rows only exist once populated, so the shadow builds them before child 1
        // is read.
        shadowOf(ingredients).populateItems();
        View yeast = ingredients.getChildAt(1);
        assertEquals("7 g baker's yeast", ((TextView) yeast.findViewById(R.id.text_view)).getText().toString());
        yeast.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(shown() instanceof WebViewFragment);
        // The dialog closes and a web view opens with the ingredient URL-encoded in the
        // conversions link, followed by the recipe code.
        assertTrue(shown().getArguments().getString("url").contains("&ing=" + URLEncoder.encode("7 g baker's yeast", "UTF-8") + "&code=sb12"));
        assertEquals(activity.getString(R.string.conversions), shown().getArguments().getString("title"));
    }

    @Test
    public void startCookingOpensCookingMode() {
        open();
        // On row 2, divider_mid1 starts cooking mode, a web view flagged with "cookingmode".
        tap(2, R.id.divider_mid1);
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(shown().getArguments().getBoolean("cookingmode"));
        assertTrue(shown().getArguments().getString("url").contains("?code=sb12&"));
    }

    @Test
    public void reportOpensTheReportPage() {
        open();
        // Row 15's report container opens the report page for this recipe's code.
        tap(15, R.id.dmca_container);
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(shown().getArguments().getString("url").contains("?code=sb12"));
    }

    @Test
    public void aRelatedRecipeAndAnExploreCategoryOpen() {
        for (String name : new String[]{"Scones", "Irish stew", "Barmbrack"}) {
            Recipe related = new Recipe();
            related.setRecipeName(name);
            // Codes come from the names' first two letters, so "Irish stew" gets "ir34".
            related.setShortCode(name.substring(0, 2).toLowerCase() + "34");
            MainActivity.relatedRecipeList.add(related);
        }
        start();
        // The explore categories are replaced after start() and before show(), so the screen is
        // built from these three.
        activity.exploreCategories = new ArrayList<>();
        for (String name : new String[]{"Breads", "Soups", "Cakes"}) {
            Category category = new Category();
            category.setName(name);
            category.setDbname(name.toLowerCase());
            activity.exploreCategories.add(category);
        }
        show();
        RecyclerView categories = row(14).findViewById(R.id.inner_list);
        // Position 1 is "Soups"; clicking it opens the grid screen with that category's dbname.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(shown() instanceof GridFragment);
        assertEquals("soups", ((Category) shown().getArguments().getSerializable("category")).getDbname());

        // Going back recreates the recipe screen's view, so the list is looked up again before row
        // 13 is read.
        navController.popBackStack();
        idle();
        list = activity.findViewById(R.id.recipe_detail_list);
        RecyclerView related = row(13).findViewById(R.id.inner_list);
        assertEquals("Irish stew", ((TextView) related.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relrectextView)).getText().toString());
        // The second related recipe opens as a new recipe screen showing its name at the top.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(shown() instanceof RecipeFragment);
        list = activity.findViewById(R.id.recipe_detail_list);
        assertEquals("Irish stew", ((TextView) row(0).findViewById(R.id.rating_title)).getText().toString());
    }

    @Test
    public void theInfoRowOpensItsLink() {
        start();
        // The info JSON gives the row's title, shown name and the link it opens.
        recipe.setInfoJson("{\"title\": \"From\", \"name\": \"Irish Kitchen\", \"deeplink\": \"https://info.example/irish-kitchen\"}");
        show();
        assertEquals("Irish Kitchen", ((TextView) row(1).findViewById(R.id.info_name)).getText().toString());
        // Tapping the info row opens the deeplink unchanged in a web view.
        tap(1, R.id.info_container);
        assertTrue(shown() instanceof WebViewFragment);
        assertEquals("https://info.example/irish-kitchen", shown().getArguments().getString("url"));
    }
}
