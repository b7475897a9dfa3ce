/*
 * Robolectric tests of the meal planner: adding a plan through its form, storage in SQLite via
 * mealplanner_SqlOperations, the request sent to a FakeServer, the dated grid list, reminder
 * alarms and their notification, opening and deleting a plan, and the empty state. Each test opens
 * MainActivity on the meal-plan deep link and swaps both HTTP clients for the fake server before
 * idling, so requests from later steps are recorded in server.requests. Every date and time the
 * tests expect derives from the single planned instant, which is fixed two days ahead at 19:05.
 * Helpers read the database directly and build grid rows through the adapter, so checks do not
 * depend on the layout.
 */
package com.garrivia.chickenfree.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.mealplanner_Comment;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.FakeServer;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.garrivia.chickenfree.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MealPlannerTest {

    /**
     * JUnit makes a new test instance per test, so each test starts with its own empty list of
     * recorded requests.
     */
    private final FakeServer server = new FakeServer();
    // two days ahead at 19:05, so the plan is upcoming and both reminders lie ahead
    private final Calendar planned = Calendar.getInstance();

    {
        // The day is moved before the time is set, so the plan is always more than a day away. Run
        // at 23:59, it lands two days on at 19:05, about 43 hours ahead, which leaves the reminder
        // a day before still in the future.
        planned.add(Calendar.DAY_OF_MONTH, 2);
        planned.set(Calendar.HOUR_OF_DAY, 19);
        planned.set(Calendar.MINUTE, 5);
        // Zeroing seconds and milliseconds puts the plan exactly on a minute, so the alarm test
        // can compare whole minutes.
        planned.set(Calendar.SECOND, 0);
        planned.set(Calendar.MILLISECOND, 0);
    }

    private String plannedDate() {
        // Two-digit day, month and year, in the same shape the planner stores and sends.
        return new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(planned.getTime());
    }

    private static void idle() {
        // Fragment transactions and posted work run on the main looper, so every click or
        // navigation is followed by this before its result is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity openMealPlan() {
        SettingsFragmentTest.forgetEarlierSnackbars();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("deeplinkURL", "http://www.app.example/mealplan");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Both clients are swapped before the looper is idled, so queued work and every later step
        // talk to the fake server.
        activity.baseValues.asyncHttpClient = server;
        activity.baseValues.syncHttpClient = server;
        idle();
        return activity;
    }

    private static NavController nav(MainActivity activity) {
        // The nav host sits in R.id.container. Its controller drives navigation and holds the back
        // stack that the delete test inspects.
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getNavController();
    }

    private static Fragment current(MainActivity activity) {
        // The nav host's primary navigation fragment is the destination shown right now.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static Recipe recipe(String name, String code) {
        Recipe recipe = new Recipe();
        recipe.setRecipeName(name);
        recipe.setShortCode(code);
        // A bundled drawable URI, so showing the recipe image needs no network.
        recipe.setImgUrl("drawable://" + R.drawable.ic_dinner);
        return recipe;
    }

    /** the recipe screen's meal-plan button: the planner form for the recipe, then title, date, time and Save */
    private void addPlan(MainActivity activity, String title) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("recipe", recipe("Roast potatoes", "rp1"));
        // Goes straight to the form with the recipe under the key "recipe", the same way the
        // recipe screen's button does.
        nav(activity).navigate(R.id.addToMealPlannerFragment, bundle);
        idle();
        View form = current(activity).getView();
        ((EditText) form.findViewById(R.id.meal_plannerTitle)).setText(title);
        form.findViewById(R.id.selectDateTime).performClick();
        idle();
        // The date picker is a fragment in the activity's own manager, found by type once the
        // date-and-time control was clicked.
        DatePickerDialog datePicker = picker(activity, DatePickerDialog.class);
        // each picker's OK: its listener gets the choice and the picker closes
        datePicker.getOnDateSetListener().onDateSet(datePicker, planned.get(Calendar.YEAR), planned.get(Calendar.MONTH), planned.get(Calendar.DAY_OF_MONTH));
        datePicker.dismiss();
        // Idling after the date picker closes lets the time picker appear.
        idle();
        TimePickerDialog timePicker = picker(activity, TimePickerDialog.class);
        // Hour 19 and minute 5 match the planned instant, so stored, sent and scheduled times all
        // agree with it.
        timePicker.getOnTimeSetListener().onTimeSet(timePicker, 19, 5, 0);
        timePicker.dismiss();
        // Save either returns to the planner list or, for an empty or repeated title, leaves the
        // form open with a message.
        form.findViewById(R.id.SaveMealPlan).performClick();
        idle();
    }

    /**
     * Searches only the activity's top-level fragments and returns the first one of the type. It
     * throws an AssertionError when no such fragment is there.
     */
    private static <T> T picker(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static List<mealplanner_Comment> storedPlans() {
        // A separate connection is opened and closed here, so the check sees what the app
        // committed.
        mealplanner_SqlOperations db = new mealplanner_SqlOperations(RuntimeEnvironment.getApplication());
        db.open();
        List<mealplanner_Comment> plans = db.getAllMealPlans();
        db.close();
        return plans;
    }

    private static void storePlan(String title, String recipeName, String code, String date) {
        mealplanner_SqlOperations db = new mealplanner_SqlOperations(RuntimeEnvironment.getApplication());
        db.open();
        // The time is fixed at 19:05 and the lunch drawable serves as the image, so only title,
        // recipe, code and date vary between calls.
        db.insert_mealplan(title, recipeName, code, date, "19:05", "drawable://" + R.drawable.ic_lunch);
        db.close();
    }

    /** each row of the planner's list: its texts joined */
    private static List<String> rows(MainActivity activity) {
        GridView grid = current(activity).getView().findViewById(R.id.grid);
        List<String> rows = new ArrayList<>();
        // When the grid has no adapter yet, the loop never runs and the result is an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // Joined as date|title|recipe name, for example the planned date, then Sunday lunch,
            // then Roast potatoes.
            rows.add(((TextView) row.findViewById(R.id.noteView)).getText() + "|" + ((TextView) row.findViewById(R.id.subtitleView)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.titleView)).getText());
        }
        return rows;
    }

    private static View rowCard(MainActivity activity, int position) {
        GridView grid = current(activity).getView().findViewById(R.id.grid);
        // Builds a fresh row from the adapter and returns its card, whose click opens the row's
        // options dialog.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.card_view);
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text, so a message is
     * found wherever the window shows it.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void addingAPlanStoresItSendsItAndListsItUnderItsDate() {
        MainActivity activity = openMealPlan();
        addPlan(activity, "Sunday lunch");

        List<mealplanner_Comment> plans = storedPlans();
        assertEquals(1, plans.size());
        assertEquals(plannedDate(), plans.get(0).getDate());
        assertEquals("19:05", plans.get(0).getTime());
        // Only the first word of the title is matched, so the check does not depend on how the
        // space is encoded.
        assertTrue(server.requests.get(0).contains("&mealplanner&event=Sunday"));
        assertTrue(server.requests.get(0).contains("&eventdate=" + plannedDate() + "&eventtime=19:05&code=rp1"));
        // saving returns to the planner, which lists the plan under its date
        assertTrue(current(activity) instanceof MealPlannerFragment);
        assertEquals(List.of(plannedDate() + "|Sunday lunch|Roast potatoes"), rows(activity));
    }

    @Test
    public void anEmptyTitleIsRefused() {
        MainActivity activity = openMealPlan();
        // The empty title must block saving: nothing is stored and the form stays on screen with
        // its message.
        addPlan(activity, "");

        assertEquals(0, storedPlans().size());
        assertTrue(current(activity) instanceof AddToMealPlannerFragment);
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.enter_planner_name)));
    }

    @Test
    public void theSameTitleTwiceIsRefusedEvenWithAnApostrophe() {
        MainActivity activity = openMealPlan();
        // The second save uses the identical title, apostrophe included. Only one row may result,
        // and the form must report that the plan exists.
        addPlan(activity, "Mom's dinner");
        addPlan(activity, "Mom's dinner");

        assertEquals(1, storedPlans().size());
        assertTrue(current(activity) instanceof AddToMealPlannerFragment);
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.plan_already_exists)));
    }

    @Test
    public void theReminderIsScheduledAndWhenFiredShowsItsNotificationThatOpensTheMealPlan() {
        MainActivity activity = openMealPlan();
        addPlan(activity, "Sunday lunch");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // a day and an hour before the planned minute
        List<Long> minutes = new ArrayList<>();
        // Each trigger time is cut to whole minutes by dividing by 60000, in the order the alarms
        // were scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) minutes.add(alarm.getTriggerAtMs() / 60000);
        long plannedMinute = planned.getTimeInMillis() / 60000;
        // Exactly two alarms, at plannedMinute minus 1440 (a day) and minus 60 (an hour), in that
        // order.
        assertEquals(List.of(plannedMinute - 24 * 60, plannedMinute - 60), minutes);

        // The first alarm's saved intent is handed straight to the receiver, the way the alarm
        // would deliver it when it fires.
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        new NotificationPublisher().onReceive(activity, fired);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sunday lunch", notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's tap intent targets MainActivity, and starting the activity from it
        // must land on the planner.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertTrue(current(opened) instanceof MealPlannerFragment);
    }

    @Test
    public void tappingAPlanOpensItsRecipe() {
        // The plan is stored before the activity opens, so the planner lists it when it first
        // shows.
        storePlan("Sunday lunch", "Roast potatoes", "rp1", plannedDate());
        MainActivity activity = openMealPlan();

        rowCard(activity, 0).performClick();
        // The options dialog's open entry navigates to the recipe screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.menuview).performClick();
        idle();

        assertTrue(current(activity) instanceof RecipeFragment);
        // The recipe screen gets the plan's recipe under "recipe", identified by its short code.
        assertEquals("rp1", ((Recipe) current(activity).getArguments().getSerializable("recipe")).getShortCode());
    }

    @Test
    public void deletingAPlanRemovesItAndBackDoesNotBringItBack() {
        storePlan("Sunday lunch", "Roast potatoes", "rp1", plannedDate());
        storePlan("Tea", "Scones", "sc1", plannedDate());
        MainActivity activity = openMealPlan();

        // Row 0 is Sunday lunch, so deleting it must leave only the Tea row, both in the table and
        // in the grid.
        rowCard(activity, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menudelete).performClick();
        idle();

        assertEquals(1, storedPlans().size());
        assertEquals(List.of(plannedDate() + "|Tea|Scones"), rows(activity));
        // Back after the delete must go to the graph's start screen, not to a copy of the planner.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Back leaves the planner for the screen under it, not for the list from before the delete
        assertEquals(nav(activity).getGraph().getStartDestination(), nav(activity).getCurrentDestination().getId());
    }

    @Test
    public void anEmptyPlannerShowsTheHintAndTheTutorialLink() {
        MainActivity activity = openMealPlan();
        View view = current(activity).getView();

        // No plans are stored, so the empty hint is visible with the prompt to try the planner.
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptyHint_layout).getVisibility());
        assertEquals(activity.getString(R.string.try_mealplanner), ((TextView) view.findViewById(R.id.status_text_bold)).getText().toString());
        // The tutorial link opens a web view fragment whose url argument is the walkthrough page.
        view.findViewById(R.id.show_tutorial_OuterLayout).performClick();
        idle();
        assertTrue(current(activity) instanceof WebViewFragment);
        assertEquals("http://tutorials.example/stories/meal-planner-walkthrough", current(activity).getArguments().getString("url"));
    }
}
