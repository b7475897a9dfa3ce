package com.garrivia.chickenfree.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent launchAndWaitForSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensLanguageChoiceAndLaterLaunchesOnboarding() {
        Intent first = launchAndWaitForSplash();
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("http://www.app.example/changelanguage", first.getStringExtra("deeplinkURL"));

        Intent later = launchAndWaitForSplash();
        assertEquals(OnBoardingMainActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("none", later.getStringExtra("target"));
    }
}
