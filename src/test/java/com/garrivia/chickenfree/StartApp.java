/*
 * Replays the app's start: each launch builds the activity named by the launch intent, lets two
 * seconds of main looper time pass, then builds whichever activity that one started, for at most
 * five hops. After the last launch it prints the visible fragment tree and every shown text or
 * hint of the last activity built. All launches run in one application within one test, so later
 * launches see the preferences and static values earlier ones left.
 */
package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a phone does, under Robolectric (see README): the manifest's launcher activity, with
 * the optional system property "link" as its deeplinkURL extra, "launches" times on one device (default 1); it
 * follows each screen that opens the next and prints the one it lands on. Not a test: run it by name,
 * mvn test -Dtest=StartApp [-Dlink=URL] [-Dlaunches=2].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Activity activity = null;
        // Integer.getInteger reads the launches property and falls back to 1 when it is absent or
        // not a number.
        for (int launch = Integer.getInteger("launches", 1); launch > 0; launch--) {
            // A fresh launch intent each time, so the link extra is added once per launch.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (System.getProperty("link") != null) {
                intent.putExtra("deeplinkURL", System.getProperty("link"));
            }
            // Stops when an activity starts nothing or after five hops, so screens that open each
            // other can't loop forever.
            for (int hop = 0; intent != null && hop < 5; hop++) {
                // The intent's component class is loaded and run through the full lifecycle by
                // setup(), with the intent as its starting intent.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("screen: " + activity.getClass().getSimpleName());
                // Two seconds of looper time lets delayed posts run before checking what the
                // screen started.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Null when nothing was started, which ends the hop loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        // Only a FragmentActivity has a support fragment manager to walk.
        if (activity instanceof FragmentActivity) {
            printFragments(((FragmentActivity) activity).getSupportFragmentManager(), "  ");
        }
        System.out.println("texts:");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printFragments(FragmentManager manager, String indent) {
        for (Fragment fragment : manager.getFragments()) {
            // Fragments that aren't visible are skipped together with their children.
            if (fragment.isVisible()) {
                System.out.println(indent + "fragment: " + fragment.getClass().getSimpleName());
                printFragments(fragment.getChildFragmentManager(), indent + "  ");
            }
        }
    }

    private static void printTexts(View view) {
        // An unshown view hides its whole subtree, so the recursion stops here.
        if (!view.isShown()) {
            return;
        }
        // Non-empty text is printed as is; an empty text view falls through to its hint, printed
        // in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
