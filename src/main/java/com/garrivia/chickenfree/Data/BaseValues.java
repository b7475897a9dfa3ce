/*
 * BaseValues fills app-wide static fields from preferences, telephony, package info, Billing and
 * SignIn whenever it is constructed, so the most recent construction wins. Each instance has its
 * own SQLite helpers and http clients. The static prefs field is null until the first
 * construction, and the preference-writing static methods require it to be set. logAnalytics sends
 * events through the static tracker and FirebaseAnalytics that a constructor stored; before that
 * it sends nothing.
 */
package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_LOGS;
import com.garrivia.chickenfree.stubs.Billing;
import com.garrivia.chickenfree.stubs.SignIn;

import java.util.HashMap;
import java.util.Locale;

/**
 * The app-wide values: preferences, language and country, account and purchase flags, the
 * SQLite helpers, the two http clients and analytics.
 */
public class BaseValues {
    /**
     * Static and replaced only when a constructor receives a non-null value, so later
     * constructions that pass nulls keep the earlier value.
     */
    static Tracker tracker;
    static FirebaseAnalytics firebaseAnalytics;

    /**
     * The file is named after the package and opened in private mode.
     */
    public static SharedPreferences prefs;
    public static String selected_language = "en", simcountry = "", version = "", priceIAP_removeads, user_email = "", possibleEmail = "", devid = "", cookBkId = "", referalId = "", appnameTitle, feedbackTitle, sheduleMealTitle, shoppingListTitle;
    public static boolean logged_in, newTransition = true, premium, removeads_IAP, premiumOptionAvailable = true, first_fork, firstWearNotification, refresh_favourites, isPhone, debugging;
    public static int trialLeftPrint, favcount;

    public boolean mealPlanCreated, google_logged_in, fb_logged_in;
    /**
     * Three separate helper instances of the same class.
     */
    public DB_Sqlite_Operations db_sqlite_operations, db_sqlite_operations_collections, db_sqlite_operations_others;
    public DB_Sqlite_Operations_LOGS db_sqlite_operations_logs, db_sqlite_operations_clearables;
    // Fields, so that a test can swap them.
    public AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    public SyncHttpClient syncHttpClient = new SyncHttpClient();

    public BaseValues(Context context, Tracker mTracker, FirebaseAnalytics analytics) {
        // Callers without analytics pass nulls; they keep what an earlier caller gave.
        if (mTracker != null) tracker = mTracker;
        if (analytics != null) firebaseAnalytics = analytics;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Falls back to "en" when no "lang" preference is stored.
        selected_language = prefs.getString("lang", "en");
        try {
            // Can be empty without a SIM, and the catch handles a missing or failing telephony
            // service.
            simcountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: with no SIM and a default locale of en_US, the country becomes "us".
        if (simcountry == null || simcountry.isEmpty()) simcountry = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        // The developer options store a chosen country under simcountry101.
        simcountry = prefs.getString("simcountry101", simcountry);
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device's ANDROID_ID, from Settings.Secure.
        devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appnameTitle = context.getString(R.string.app_name);
        feedbackTitle = context.getString(R.string.feedback_title);
        sheduleMealTitle = context.getString(R.string.week_planner);
        shoppingListTitle = context.getString(R.string.shoppinglist_title);
        // Both flags get the same Billing result.
        premium = removeads_IAP = Billing.isPaid();
        logged_in = google_logged_in = SignIn.isSignedIn();
        user_email = SignIn.getEmail();
        // Starts at 3 when nothing is stored.
        trialLeftPrint = prefs.getInt("trialLeftPrint", 3);
        favcount = prefs.getInt("favcount", 0);
        first_fork = prefs.getBoolean("first_fork", true);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        // Example: a smallest width of 411dp counts as a phone, and 800dp does not.
        isPhone = context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        // True only when the app's manifest flags mark it debuggable.
        debugging = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        db_sqlite_operations = new DB_Sqlite_Operations(context);
        db_sqlite_operations_collections = new DB_Sqlite_Operations(context);
        db_sqlite_operations_others = new DB_Sqlite_Operations(context);
        db_sqlite_operations_logs = new DB_Sqlite_Operations_LOGS(context);
        db_sqlite_operations_clearables = new DB_Sqlite_Operations_LOGS(context);
    }

    /**
     * Sends an event to the Tracker and FirebaseAnalytics given to a constructor; never throws.
     */
    public static void logAnalytics(String category, String action, String label, boolean nonInteraction) {
        try {
            HashMap<String, String> hit = new HashMap<>();
            // The keys are Analytics hit parameters for hit type, event category, action and
            // label; "&ni" marks the event as non-interaction.
            hit.put("&t", "event");
            hit.put("&ec", category);
            hit.put("&ea", action);
            hit.put("&el", label);
            if (nonInteraction) hit.put("&ni", "1");
            if (tracker != null) tracker.send(hit);
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("action", action);
                params.putString("label", label);
                // Firebase event names allow only letters, digits and underscores, so each other
                // character becomes "_": "Notification opened" becomes "Notification_opened".
                firebaseAnalytics.logEvent(category.replaceAll("\\W", "_"), params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * connected true asks for a connected network, false also takes one that is connecting.
     */
    public static boolean isOnline(Context context, boolean connected) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // If there is no active network, or the lookup throws, the result is false.
            return info != null && (connected ? info.isConnected() : info.isConnectedOrConnecting());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String append_UrlParameters() {
        // Only the version is URL-encoded, giving something like
        // "&lang=en&country=us&version=1.2".
        return "&lang=" + selected_language + "&country=" + simcountry + "&version=" + Uri.encode(version);
    }

    public String getUrlParameters() {
        // Drops the leading "&" and prefixes "?", giving "?lang=en&country=us&version=1.2".
        return "?" + append_UrlParameters().substring(1);
    }

    /**
     * Tells the server of a shopping-list change: ingredient "1" stands for the whole recipe.
     */
    public void sendShoppingListData(Context context, String shortCode, String ingredient, boolean added) {
        // The base address is Base64-decoded on every call, and the short code and ingredient are
        // encoded; added appears as "true" or "false".
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT))
                + "&shoppinglist&code=" + Uri.encode(shortCode) + "&ingredients=" + Uri.encode(ingredient) + "&added=" + added + append_UrlParameters();
        // BlackholeHttpResponseHandler discards the response, so callers never learn whether the
        // request succeeded.
        asyncHttpClient.get(context, url, new BlackholeHttpResponseHandler());
    }

    public void sendMealPlannerData(String url) {
        // The url is sent exactly as given, with no parameters appended.
        asyncHttpClient.get(url, new BlackholeHttpResponseHandler());
    }

    public static void DecrementTrialsCountPrint() {
        // Pre-decrement changes the field and the stored value together: 3 becomes 2.
        prefs.edit().putInt("trialLeftPrint", --trialLeftPrint).apply();
    }

    public static void IncrFavCount() {
        prefs.edit().putInt("favcount", ++favcount).apply();
    }

    public static void setFirstFork(boolean firstFork) {
        // The field and the preference are updated together, so a later construction reads the
        // same value back.
        first_fork = firstFork;
        prefs.edit().putBoolean("first_fork", firstFork).apply();
    }
}
