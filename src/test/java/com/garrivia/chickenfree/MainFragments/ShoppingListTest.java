/*
 * Exercises the shopping list screen, which MainActivity opens from a deep link, over entries
 * stored beforehand through CommentsDataSource. Tests seed the database, launch the activity with
 * the walkthrough preference set or not, then read the ListView of the current navigation
 * destination: a header row per recipe with a title view, ingredient rows with a timeText view,
 * and row 0 also carrying the remaining count and the share and erase buttons. Results are checked
 * through strike-through and shading of rows, the stored entries, shared intents and the requests
 * the FakeServer records. Premium flags are static and reset after each test.
 */
package com.garrivia.chickenfree.MainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.Comment;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.FakeServer;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;
import com.garrivia.chickenfree.stubs.Billing;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    /**
     * The application context reaches the same database and preferences as the activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Created in open(), after the activity is built, and wired into both HTTP clients.
     */
    private FakeServer server;

    @After
    public void resetPremium() {
        Billing.setPaid(false);
        // Both static flags are cleared alongside the billing stub, so a premium test does not
        // leak into the next one.
        BaseValues.premium = BaseValues.removeads_IAP = false;
    }

    /** Cake: "2 eggs", "1 cup flour" (checked); Soup: "salt". */
    private void storeTwoRecipes() {
        CommentsDataSource source = new CommentsDataSource(context);
        source.open();
        source.createComment("2 eggs", "Cake", "cake1");
        source.createComment("1 cup flour", "Cake", "cake1");
        // Marks "1 cup flour" as checked, so Cake shows one struck and one unstruck ingredient.
        source.UpdateComment("Cake", "1 cup flour", "1");
        source.createComment("salt", "Soup", "soup1");
        source.close();
    }

    private List<Comment> stored() {
        CommentsDataSource source = new CommentsDataSource(context);
        source.open();
        List<Comment> comments = source.getAllComments();
        source.close();
        return comments;
    }

    private void open(boolean walkthroughSeen) {
        // The flag decides whether the walkthrough opens; it is committed before the activity
        // exists so the screen reads it on its first load.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("shoppingtutorial", walkthroughSeen).commit();
        // The deeplinkURL extra makes MainActivity open the shopping list.
        Intent intent = new Intent(context, MainActivity.class).putExtra("deeplinkURL", "http://www.app.example/shoppinglist");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        server = new FakeServer();
        activity.baseValues.asyncHttpClient = server;
        activity.baseValues.syncHttpClient = server;
        idle();
    }

    private FakeServer openWithServer() {
        open(true);
        return server;
    }

    private void idle() {
        // Runs only the messages due now; the clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private ListView list() {
        return (ListView) screen().getView().findViewById(R.id.list);
    }

    /** the row the list shows now */
    private View row(int position) {
        // Runs pending work first, so the list reflects the last click before its children are
        // read.
        idle();
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible one; a row scrolled off screen gives null.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = row(i);
            // Header rows have a title view and ingredient rows a timeText view, so each row's
            // label is taken from whichever it has.
            TextView text = row.findViewById(R.id.title) != null ? row.findViewById(R.id.title) : row.findViewById(R.id.timeText);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private String remaining() {
        return ((TextView) row(0).findViewById(R.id.remaining)).getText().toString();
    }

    private boolean struck(int position) {
        // A checked ingredient is drawn with the strike-through flag on its text paint.
        return (((TextView) row(position).findViewById(R.id.timeText)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private boolean shaded(View view) {
        // A view counts as shaded only when its background is a plain colour equal to old_solid5.
        return view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == context.getResources().getColor(R.color.old_solid5);
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** taps a recipe title and picks an option (R.id.share, delete or view) of its dialog */
    private void recipeOption(int position, int option) {
        // Tapping a recipe's title opens its options dialog.
        row(position).findViewById(R.id.title).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(option).performClick();
        idle();
    }

    private String sharedText() {
        // getNextStartedActivity takes the intent off the queue, so each share can be read only
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void showsBothRecipesWithTheirIngredientsAndRemainingCount() {
        storeTwoRecipes();
        open(true);

        // Cake's header, its two ingredients, Soup's header and salt; 2 remain because flour is
        // checked and eggs and salt are not.
        assertEquals(List.of("Cake", "2 eggs", "1 cup flour", "Soup", "salt"), rowTexts());
        assertEquals("2", remaining());
        assertTrue(struck(2));
        assertTrue(!struck(1) && !struck(4));
    }

    @Test
    public void tapChecksIngredient() {
        storeTwoRecipes();
        open(true);

        row(1).performClick();

        assertTrue(struck(1));
        assertEquals("1", remaining());
        // The assertions read one stored entry per recipe here: Cake's check string now marks both
        // its ingredients checked.
        assertEquals("1,1", stored().get(0).getCheck());
    }

    @Test
    public void tapOnCheckedIngredientUnchecksIt() {
        storeTwoRecipes();
        open(true);

        row(2).performClick();

        assertTrue(!struck(2));
        // Unchecking flour leaves eggs, flour and salt unchecked, so 3 remain.
        assertEquals("3", remaining());
        assertEquals("0,0", stored().get(0).getCheck());
    }

    @Test
    public void longPressDeletesIngredientAfterConfirm() {
        storeTwoRecipes();
        open(true);

        // handled, so lifting the finger does not tick the row as well
        assertTrue(row(1).performLongClick());
        idle();
        confirm();

        assertEquals(List.of("Cake", "1 cup flour", "Soup", "salt"), rowTexts());
        // Cake's stored entry keeps only the ingredient that was not deleted.
        assertEquals("1 cup flour", stored().get(0).getComment());
    }

    @Test
    public void recipeDeleteRemovesItAfterConfirm() {
        storeTwoRecipes();
        open(true);

        recipeOption(0, R.id.delete);
        confirm();

        assertEquals(List.of("Soup", "salt"), rowTexts());
        // Deleting Cake through its header leaves only Soup's rows and its one stored entry.
        assertEquals(1, stored().size());
    }

    @Test
    public void recipeShareSendsThatRecipesIngredients() {
        storeTwoRecipes();
        open(true);

        // Row 3 is Soup's header, so only its ingredients are shared.
        recipeOption(3, R.id.share);

        String text = sharedText();
        assertTrue(text, text.contains("Recipe: Soup") && text.contains("1. salt"));
        assertTrue(text, !text.contains("Cake"));
    }

    @Test
    public void firstRowSharesWholeList() {
        storeTwoRecipes();
        open(true);

        // The disk button on row 0 shares every recipe, each with its ingredients numbered from 1.
        row(0).findViewById(R.id.disk).performClick();

        String text = sharedText();
        assertTrue(text, text.contains("Recipe: Cake") && text.contains("1. 2 eggs") && text.contains("2. 1 cup flour"));
        assertTrue(text, text.contains("Recipe: Soup") && text.contains("1. salt"));
    }

    @Test
    public void recipeViewOpensThatRecipe() {
        storeTwoRecipes();
        open(true);

        // Viewing from Soup's header opens the recipe screen with Soup's code and name.
        recipeOption(3, R.id.view);

        assertTrue(screen() instanceof RecipeFragment);
        Recipe recipe = (Recipe) screen().getArguments().getSerializable("recipe");
        assertEquals("soup1", recipe.getShortCode());
        assertEquals("Soup", recipe.getRecipeName());
    }

    @Test
    public void eraseOffersUpgradeToNonPremiumUser() {
        storeTwoRecipes();
        open(true);

        row(0).findViewById(R.id.erase).performClick();
        idle();
        // A user without premium is sent to the upgrade screen instead, and both stored entries
        // remain.
        confirm();

        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("fromCardView", upgrade.getStringExtra("fromCardView"));
        assertEquals(2, stored().size());
    }

    @Test
    public void eraseClearsWholeListForPremiumUser() {
        // Set before the activity starts, so the screen sees a paid user.
        Billing.setPaid(true);
        storeTwoRecipes();
        open(true);

        row(0).findViewById(R.id.erase).performClick();
        idle();
        confirm();

        assertEquals(0, stored().size());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void emptyListOffersSample() {
        open(true);

        // An empty list offers a sample list at once; accepting it fills six rows, the first a
        // recipe header marked as coming from the meal plan.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.sample_list), shadowOf(offer).getTitle().toString());
        confirm();

        assertEquals("Banana Cake (" + context.getString(R.string.source_mealplan) + ")", rowTexts().get(0));
        assertEquals(6, rowTexts().size());
        assertEquals("2", remaining());
    }

    @Test
    public void firstVisitOpensWalkthrough() {
        storeTwoRecipes();
        // Without the flag the walkthrough page opens instead of the list, and the flag is then
        // stored so it opens only once.
        open(false);

        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("http://recipes.example/stories/shoppinglist-walkthrough", screen().getArguments().getString("url"));
        assertTrue(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("shoppingtutorial", false));
    }

    // Slips: deleting used to rebuild the rows first and tell the server of the next row's recipe
    // or ingredient.
    @Test
    public void serverIsToldOfTheDeletedRecipeAndIngredient() {
        storeTwoRecipes();
        FakeServer server = openWithServer();

        // The long press deletes eggs from Cake; the recipe deletion that follows removes Cake
        // itself.
        row(1).performLongClick();
        idle();
        confirm();
        recipeOption(0, R.id.delete);
        confirm();

        // Exactly two requests are made, one per deletion, both carrying Cake's code and the
        // deleted item.
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(0), server.requests.get(0).contains("&code=cake1&ingredients=2%20eggs&"));
        assertTrue(server.requests.get(1), server.requests.get(1).contains("&code=cake1&ingredients=1&"));
    }

    // Slip: a rebuild appended to the old shading flags, so Soup's rows took a Cake row's flag.
    @Test
    public void rebuildShadesRowsFromFreshFlags() {
        storeTwoRecipes();
        open(true);

        // After the deletion and the rebuild that follows, Cake's rows stay unshaded and Soup's
        // header and ingredient are shaded.
        row(1).performLongClick();
        idle();
        confirm();

        assertEquals(List.of("Cake", "1 cup flour", "Soup", "salt"), rowTexts());
        assertTrue(!shaded(row(0).findViewById(R.id.title)) && !shaded(row(1).findViewById(R.id.timeText)));
        assertTrue(shaded(row(2).findViewById(R.id.title)) && shaded(row(3).findViewById(R.id.timeText)));
    }

    // Slip: an ingredient with no stored check (a comma in its text gives two rows, one check) was
    // left out of the remaining count, so checking it drove the count down to 0.
    @Test
    public void ingredientWithoutStoredCheckCountsAsRemaining() {
        CommentsDataSource source = new CommentsDataSource(context);
        source.open();
        // The comma splits this one stored ingredient into two rows, while only one check is
        // stored for it.
        source.createComment("1 onion, chopped", "Soup", "soup1");
        source.close();
        open(true);

        assertEquals(List.of("Soup", "1 onion", " chopped"), rowTexts());
        // Both rows count as remaining, and checking the second lowers the count by one to 1.
        assertEquals("2", remaining());
        row(2).performClick();
        assertEquals("1", remaining());
    }
}
