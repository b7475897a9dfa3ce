/*
 * Robolectric tests of where the splash screen sends the user and how it looks during a festival.
 * Each launch builds SplashScreen through setup, advances the paused main looper so its delayed
 * work runs, and reads the intent it started from its shadow. Launches within one test share the
 * same application and its stored state, so the first launch changes what a later one does. The
 * festival test writes its preferences before the activity is built, so they are present when it
 * is set up.
 */
package com.garrivia.chickenfree.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.garrivia.chickenfree.OtherFragments.MealPlannerFragment;
import com.garrivia.chickenfree.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Returns null if nothing was started within the simulated second, and the callers would then
     * throw on getComponent.
     */
    private Intent launchAndWaitForSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Only tasks due within one second of simulated time run; anything posted with a longer
        // delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensLanguageChoiceAndLaterLaunchesOnboarding() {
        Intent first = launchAndWaitForSplash();
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("http://www.app.example/changelanguage", first.getStringExtra("deeplinkURL"));

        // Same application as the first launch, so whatever that launch stored is still present,
        // and this launch goes to onboarding with target "none".
        Intent later = launchAndWaitForSplash();
        assertEquals(OnBoardingMainActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("none", later.getStringExtra("target"));
    }

    @Test
    public void laterLaunchWithATargetOpensItsScreen() {
        // Uses up the first-launch routing, so the launch below is treated as a later one and
        // keeps its target.
        launchAndWaitForSplash();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("target", "http://www.app.example/mealplan");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The splash's started intent is handed to a real OnBoardingMainActivity, and the intent
        // that activity starts in turn is launched through the MainActivityTest helpers to check
        // which fragment ends up shown.
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(MainActivityTest.shown(MainActivityTest.launch(shadowOf(onboarding).getNextStartedActivity())) instanceof MealPlannerFragment);
    }

    @Test
    public void festivalSplashShowsTextImageAndColourWithinItsDates() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The dates run from two days back to two days ahead in yyyy-MM-dd form, so today falls
        // inside the range whatever the hour.
        long now = System.currentTimeMillis(), twoDays = 2L * 24 * 60 * 60 * 1000;
        RuntimeEnvironment.getApplication().getSharedPreferences("com.garrivia.chickenfree", Context.MODE_PRIVATE).edit()
                .putBoolean("festivalSplash", true).putString("festivalText", "Happy New Year")
                .putString("festivalImg", "http://images.example/festival.png").putString("festivalColor", "#FF8800")
                .putString("startDate", day.format(new Date(now - twoDays))).putString("endDate", day.format(new Date(now + twoDays))).apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView text = splash.findViewById(R.id.festivalText);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Happy New Year", text.getText().toString());
        ImageView image = splash.findViewById(R.id.festivalImg);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith("http://images.example/festival.png"));
        // "#FF8800" has no alpha part, so it parses as fully opaque, 0xFFFF8800.
        assertEquals(0xFFFF8800, ((ColorDrawable) splash.findViewById(R.id.relativeLayout3).getBackground()).getColor());
        // While the festival content is visible, the usual splash view is gone.
        assertEquals(View.GONE, splash.findViewById(R.id.splash).getVisibility());
    }
}
