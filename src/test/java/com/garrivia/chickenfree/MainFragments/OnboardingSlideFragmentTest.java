/*
 * Robolectric tests that drive the onboarding slides inside MainActivity. A first launch with the
 * change-language deep link is followed by a tap on the first language, which leads to a
 * three-page pager: intro, topic chips and sign-up. A FakeServer replaces the activity's HTTP
 * clients after setup and before that tap. It gives canned answers keyed by URL parts and records
 * every request in order. AsyncTask work runs inline and the main looper advances only when idle()
 * is called, so each helper idles after it clicks. Pages are found by a view id they contain, not
 * by their position.
 */
package com.garrivia.chickenfree.MainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.FakeServer;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardingSlideFragmentTest {

    /**
     * Created fresh for each test in setUp, so the recorded requests and answers never carry over
     * between tests.
     */
    private FakeServer server;

    @Before
    public void setUp() {
        // AsyncTask background work runs directly on the calling thread instead of a pool, so the
        // idle() calls alone decide when the results show up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The slides' images would be fetched by the image loader: it gets a downloader that fetches nothing.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // ImageLoader is a process-wide singleton that outlives single tests, so any earlier
        // instance is destroyed first and this configuration is the one in force.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDownloader((uri, extra) -> { throw new IOException("no network in tests"); }).build());
        server = new FakeServer();
    }

    /**
     * Runs the main-looper tasks that fall due within the given simulated time, including delayed
     * posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Two sections of chips named "Diets 1".., "Cuisines 1".., each with its lower-case name as category. */
    private static String chips(int diets, int cuisines) {
        // Wraps the two sections as {"home":{"topChips":[...]}}; chips(3, 4) gives "Diets
        // 1".."Diets 3" with categories diets1..diets3 and four Cuisines chips.
        return "{\"home\":{\"topChips\":[" + section("Diets", diets) + "," + section("Cuisines", cuisines) + "]}}";
    }

    private static String section(String name, int count) {
        StringBuilder children = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // The comma goes only before entries after the first; section("Diets", 2) yields
            // children [{"name":"Diets 1","category":"diets1"},{"name":"Diets
            // 2","category":"diets2"}], where the name has a space and the category has none.
            children.append(i > 1 ? "," : "").append("{\"name\":\"").append(name).append(' ').append(i)
                    .append("\",\"category\":\"").append(name.toLowerCase()).append(i).append("\"}");
        }
        return "{\"name\":\"" + name + "\",\"children\":[" + children + "]}";
    }

    /** A new user's first launch: MainActivity opens the language page, the user picks the first language. */
    private MainActivity firstLanguageChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deeplinkURL", "http://www.app.example/changelanguage");
        // The deep link makes the activity open the language page, and the idle lets that page
        // build before its list is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(500);
        // Swapped in after setup but before the language tap, so requests made during setup would
        // still use the activity's own clients, while the chip load and follow calls reach the
        // fake.
        activity.baseValues.asyncHttpClient = server;
        activity.baseValues.syncHttpClient = server;
        ListView languages = activity.findViewById(R.id.language_list);
        // A null view at position 0 picks the first language in the list.
        languages.performItemClick(null, 0, 0);
        idle(500);
        return activity;
    }

    private static OnboardingSlideFragment slides(MainActivity activity) {
        // The cast throws if some other fragment holds the container at that moment.
        return (OnboardingSlideFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The shown page of the pager that holds the view with this id. */
    private static View page(OnboardingSlideFragment slides, int id) {
        // The ViewPager keeps only pages near the current one as children, so the page being
        // searched for must already be loaded; otherwise this throws.
        for (int i = 0; i < slides.viewPager.getChildCount(); i++) {
            View page = slides.viewPager.getChildAt(i);
            if (page.findViewById(id) != null) return page;
        }
        throw new AssertionError("no page holds " + id);
    }

    private static OnboardingSlideFragment toChipSlide(MainActivity activity) {
        OnboardingSlideFragment slides = slides(activity);
        // The subHeader sits on the first page, and its next button moves to the chip slide; 1000
        // ms covers the page change and the chip load.
        page(slides, R.id.subHeader).findViewById(R.id.next).performClick();
        idle(1000);
        assertEquals(1, slides.viewPager.getCurrentItem());
        return slides;
    }

    private static View chip(OnboardingSlideFragment slides, String name) {
        // The holder has one child per section, and each section keeps its chips in a
        // flexBoxLayout; a match on the expTitle text returns the whole chip view, not just its
        // title.
        ViewGroup holder = page(slides, R.id.chip_holder).findViewById(R.id.chip_holder);
        for (int s = 0; s < holder.getChildCount(); s++) {
            ViewGroup flex = holder.getChildAt(s).findViewById(R.id.flexBoxLayout);
            for (int c = 0; c < flex.getChildCount(); c++) {
                if (((TextView) flex.getChildAt(c).findViewById(R.id.expTitle)).getText().toString().equals(name)) return flex.getChildAt(c);
            }
        }
        throw new AssertionError("no chip " + name);
    }

    private static void tapNextOnChipSlide(OnboardingSlideFragment slides) {
        page(slides, R.id.chip_holder).findViewById(R.id.next).performClick();
        idle(1000);
    }

    private static String pickCount(OnboardingSlideFragment slides) {
        return ((TextView) page(slides, R.id.chip_holder).findViewById(R.id.numberPicked)).getText().toString();
    }

    @Test
    public void firstLanguageChoiceShowsTheThreeSlides() {
        server.answer("type=onboard", chips(3, 4));
        OnboardingSlideFragment slides = slides(firstLanguageChoice());
        assertEquals(3, slides.viewPager.getAdapter().getCount());
        assertEquals(0, slides.viewPager.getCurrentItem());
        assertTrue(page(slides, R.id.subHeader).isShown());
    }

    @Test
    public void chipsShowUnderSectionHeadersAndPickCountAsksFor3Under16ChipsElse5() {
        server.answer("type=onboard", chips(3, 4));
        OnboardingSlideFragment slides = toChipSlide(firstLanguageChoice());
        ViewGroup holder = page(slides, R.id.chip_holder).findViewById(R.id.chip_holder);
        assertEquals(2, holder.getChildCount());
        assertEquals("Diets", ((TextView) holder.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("Cuisines", ((TextView) holder.getChildAt(1).findViewById(R.id.header)).getText().toString());
        ViewGroup cuisines = holder.getChildAt(1).findViewById(R.id.flexBoxLayout);
        assertEquals(4, cuisines.getChildCount());
        assertEquals("Cuisines 4", ((TextView) cuisines.getChildAt(3).findViewById(R.id.expTitle)).getText().toString());
        // 3 + 4 = 7 chips, which is under 16, so the target is 3; the 8 + 8 = 16 case below falls
        // to the else branch and asks for 5.
        assertEquals("Pick 3 topics to find recipes you will like", pickCount(slides));

        // The answers map keeps one value per key, so this replaces the chip body for
        // "type=onboard"; newUserOnThisPhone then runs the first-launch flow again and builds new
        // slides that load it.
        server.answer("type=onboard", chips(8, 8));
        slides = toChipSlide(newUserOnThisPhone());
        assertEquals("Pick 5 topics to find recipes you will like", pickCount(slides));
    }

    @Test
    public void nextIsRefusedUntilEnoughChipsArePicked() {
        // The keys are tried in insertion order, so the chip load is matched by "type=onboard"
        // first, and each follow request gets a 200 with body "true".
        server.answer("type=onboard", chips(3, 4)).answer("followCat", "true");
        OnboardingSlideFragment slides = toChipSlide(firstLanguageChoice());
        chip(slides, "Diets 1").performClick();
        chip(slides, "Cuisines 2").performClick();
        // Two picks out of a target of 3 leave one more, and the refused next shows that same text
        // as a toast while the pager stays on page 1.
        assertEquals("Pick 1 more topics", pickCount(slides));
        tapNextOnChipSlide(slides);
        assertEquals("Pick 1 more topics", ShadowToast.getTextOfLatestToast());
        assertEquals(1, slides.viewPager.getCurrentItem());

        chip(slides, "Cuisines 3").performClick();
        tapNextOnChipSlide(slides);
        // The third pick reaches the target of 3, so next moves on to page 2.
        assertEquals(2, slides.viewPager.getCurrentItem());
    }

    @Test
    public void chipTapSendsFollowAndTrueAnswerStoresItAndPreselectsTheChipNextTime() {
        // The trailing "&" makes each key match only its own category parameter; only the diets1
        // answer carries {"status":true}, and the check below expects only that category to be
        // stored as followed.
        server.answer("type=onboard", chips(3, 4)).answer("category=diets1&", "{\"status\":true}").answer("category=diets2&", "failed");
        MainActivity activity = firstLanguageChoice();
        OnboardingSlideFragment slides = toChipSlide(activity);
        chip(slides, "Diets 1").performClick();
        chip(slides, "Diets 2").performClick();
        // The two chip taps are the last two requests, in tap order, so size - 2 is the Diets 1
        // follow call.
        String follow = server.requests.get(server.requests.size() - 2);
        assertTrue(follow.contains("?followCat=true&category=diets1&follow=true" + activity.baseValues.append_UrlParameters()));
        assertTrue(activity.baseValues.db_sqlite_operations_clearables.isFollowing("diets1"));
        assertFalse(activity.baseValues.db_sqlite_operations_clearables.isFollowing("diets2"));

        // On the new slides, Diets 1 comes back already picked, with a #FD525A background, and it
        // counts toward the target of 3, leaving 2.
        slides = toChipSlide(newUserOnThisPhone());
        TextView followed = chip(slides, "Diets 1").findViewById(R.id.expTitle);
        assertEquals(Color.parseColor("#FD525A"), ((ColorDrawable) followed.getBackground()).getColor());
        assertEquals("Pick 2 more topics", pickCount(slides));
    }

    @Test
    public void withoutConnectionTheNoInternetDialogShows() {
        // A null active network makes the app see no connection; the test expects the error dialog
        // and not a single recorded request.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = firstLanguageChoice();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_connection_error), shadowOf(dialog).getMessage().toString());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void finishingLandsOnMainActivity() {
        server.answer("type=onboard", chips(3, 4)).answer("followCat", "true");
        MainActivity activity = firstLanguageChoice();
        OnboardingSlideFragment slides = toChipSlide(activity);
        // Three picks meet the target of 3 that applies to 7 chips.
        for (String name : new String[] {"Diets 1", "Diets 2", "Diets 3"}) chip(slides, name).performClick();
        tapNextOnChipSlide(slides);
        page(slides, R.id.google_signup_card).findViewById(R.id.nextText).performClick();
        // The positive button of the dialog raised by nextText is what completes onboarding here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("none", next.getStringExtra("target"));
        // Besides finishing and starting MainActivity with target "none", onboarding is recorded
        // as done in the shared preferences.
        assertTrue(BaseValues.prefs.getBoolean("onboarding", false));
    }

    // Slip: with no chips in the answer, next on the first slide waited forever.
    @Test
    public void anAnswerWithNoChipsEndsOnboardingAtNextAsAFailedLoadDoes() {
        // An empty topChips list is expected to end onboarding when next is tapped on the first
        // slide, with the same outcome as a failed load.
        server.answer("type=onboard", "{\"home\":{\"topChips\":[]}}");
        MainActivity activity = firstLanguageChoice();
        page(slides(activity), R.id.subHeader).findViewById(R.id.next).performClick();
        idle(1000);

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BaseValues.prefs.getBoolean("onboarding", false));
    }

    @Test
    public void signUpPageShowsBothCardsAndTheLoginPromptOnce() {
        // No deep link here; openLogin(null) opens the sign-up page directly, without the language
        // and chip steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        activity.openLogin(null);
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_signup_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_signup_card).getVisibility());
        String prompt = activity.getString(R.string.loginoradd);
        assertTrue(shows(activity.getWindow().getDecorView(), prompt));

        // After five simulated seconds the prompt text must be gone from the view tree, not just
        // hidden, because shows() ignores visibility.
        idle(5000);
        assertFalse(shows(activity.getWindow().getDecorView(), prompt));
        // The page is built again (as after a sign-in): the prompt does not come back.
        ((OnboardingSlideFragment) activity.getSupportFragmentManager().findFragmentByTag("signUp")).refreshSignUpPage();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_signup_card).getVisibility());
        assertFalse(shows(activity.getWindow().getDecorView(), prompt));
        assertTrue(server.requests.isEmpty());
    }

    /**
     * A depth-first search for any TextView whose text equals the given text exactly; it does not
     * look at visibility.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Another first launch on this phone (no language stored), for the slides built anew. */
    private MainActivity newUserOnThisPhone() {
        Context app = RuntimeEnvironment.getApplication();
        // Removing the stored "lang" makes the next launch take the language choice again; commit
        // writes it before the activity is built.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().remove("lang").commit();
        return firstLanguageChoice();
    }

    // Slip: the terms handler sat on Skip, so the Terms link did nothing.
    @Test
    public void termsLinkOnTheFirstSlideOpensTheTermsPage() {
        server.answer("type=onboard", chips(3, 4));
        MainActivity activity = firstLanguageChoice();
        // The Terms link is on the first page, and tapping it should put a WebViewFragment in the
        // container, with a "url" argument pointing at the terms page.
        page(slides(activity), R.id.termsLink).findViewById(R.id.termsLink).performClick();
        idle(500);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebViewFragment);
        assertTrue(shown.getArguments().getString("url").startsWith("http://app.example/terms.php"));
    }
}
