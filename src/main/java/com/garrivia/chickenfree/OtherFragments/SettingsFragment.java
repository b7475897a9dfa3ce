/*
 * Builds the settings screen and wires each row to its action. onCreateView applies the saved
 * language, gets a BaseValues instance from the host MainActivity, reads the app's private
 * SharedPreferences and attaches a click listener to each row. Most rows either call into
 * MainActivity (login, URLs, messages), start an external activity or chooser, or swap the
 * R.id.container fragment with a back-stack entry while hiding the activity's header layouts. The
 * push row flips the stored "push_toggle" flag and starts a PushToggleTask, which reports the new
 * state over HTTP off the main thread. Nearly every step has its own try/catch, so a failing view
 * or cast is only logged.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.loopj.android.http.HttpGet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.LanguageFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts or settings page Fragment
 */
public class SettingsFragment extends Fragment {
    /**
     * Taken from MainActivity or built fresh in onCreateView; the terms, privacy and feedback
     * listeners and PushToggleTask read URL parameter strings from it.
     */
    BaseValues baseValues;
    /**
     * In-memory copy of the "push_toggle" preference, read by the push row listener to decide
     * which way to flip.
     */
    Boolean pushToggle;
    /**
     * Taps on the version row since the view was last created; onCreateView resets it to zero.
     */
    int clickCount = 0;
    /**
     * The package-named preferences file, assigned in onCreateView; the push listener and the
     * feedback email read it later, so it stays null if that assignment is never reached.
     */
    SharedPreferences prefs;

    /**
     * Public no-argument constructor, which the Fragment framework needs to recreate the fragment.
     */
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stays null if the lookup in onCreateView throws; the terms and privacy listeners pass it to
     * openUrl as it is.
     */
    private NavController navController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The locale is applied only when the stored code is not "en". For example, "de" calls
        // setLocale with new Locale("de"), while "en" or a missing key leaves it unchanged. This
        // runs before the layout is inflated.
        try {
            final String lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                    .getString("lang", "en");
            Locale locale = new Locale(lang);
            if (!lang.equals("en"))
                MainActivity.setLocale(getActivity(), locale);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final View view = inflater.inflate(R.layout.fragment_settings_page, container, false);

        try {
            // findNavController throws when the fragment is not inside a NavHostFragment; the
            // catch keeps navController null instead of stopping view creation.
            navController = NavHostFragment.findNavController(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cast throws ClassCastException under any other host activity. That case and a null
        // field both fall back to a new BaseValues built with two null arguments.
        try {
            baseValues = ((MainActivity) getActivity()).baseValues;
            if (baseValues == null)
                baseValues = new BaseValues(getActivity(), null, null);
        } catch (Exception e) {
            baseValues = new BaseValues(getActivity(), null, null);
        }

        try {
            // Records the screen load with the current language and country.
            BaseValues.logAnalytics("Settings", "Settings loaded", "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Same preferences file as the language lookup above. Later listeners reuse the prefs
            // field, not a new lookup.
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // The default of true means push counts as on until the user switches it off.
            pushToggle = prefs.getBoolean("push_toggle", true);
            Boolean unitsPref = prefs.getBoolean("units", true);
            TextView feedbackView = view.findViewById(R.id.feedback);
            TextView loginView = view.findViewById(R.id.log_in);
            TextView privacyView = view.findViewById(R.id.privacy);
            TextView termsView = view.findViewById(R.id.terms);


            TextView shareView = view.findViewById(R.id.share);
            TextView versionView = view.findViewById(R.id.version);
            TextView cacheView = view.findViewById(R.id.cache);
            TextView emailView = view.findViewById(R.id.email);
            TextView hiddenView = view.findViewById(R.id.hidden);
            View languageView = view.findViewById(R.id.language_button);
            View pushView = view.findViewById(R.id.push);
            final TextView pushStateView = view.findViewById(R.id.pushstate);

            final TextView langView = view.findViewById(R.id.langname);

            // Shows R.string.login when BaseValues.logged_in is true, otherwise
            // R.string.loginoradd.
            loginView.setText(baseValues != null && BaseValues.logged_in ? getString(R.string.login) : getString(R.string.loginoradd));
            try {
                hiddenView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            hiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The feedback row label joins the feedback and in-app notifications strings with " /
            // ".
            feedbackView.setText(getString(R.string.feedback) + " / " + getString(R.string.inappnotifs));
            try {
                // The ads row starts OnBoardingMainActivity with the "fromCardView" extra set.
                final TextView adsView = (TextView) view.findViewById(R.id.breakfast);
                adsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent4 = new Intent(getActivity(), OnBoardingMainActivity.class);
                            intent4.putExtra("fromCardView", "fromCardView");
                            getActivity().startActivity(intent4);
                            Log.d("clickedcard", " is " + "ads");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Hides the ads row when the remove-ads price is null, empty or exactly "0". For
                // example, "0" hides it and "0.99" keeps it.
                if (BaseValues.priceIAP_removeads == null || BaseValues.priceIAP_removeads.isEmpty() || BaseValues.priceIAP_removeads.equals("0"))
                    adsView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            shareView.setText(getString(R.string.share) + " " + getString(R.string.appname) + " ");
            // Each newly created view starts counting version taps from zero.
            clickCount = 0;
            versionView.setText(getString(R.string.version) + " " + BaseValues.version);
            // Tapping the version more than five times opens the developer options for listed accounts
            versionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        clickCount++;
                        // The count increases before this check, so the sixth tap is the first
                        // where clickCount > 5. An empty user_email ignores every tap. The
                        // developer_emails check is a substring test on the resource text.
                        if (!BaseValues.user_email.isEmpty()) {
                            if (clickCount > 5 && getString(R.string.developer_emails).contains(BaseValues.user_email)) {
                                // The else branch below runs only when the tap threshold is passed
                                // and the email is listed but logged_in is false; it shows a login
                                // prompt.
                                if (BaseValues.logged_in && getString(R.string.developer_emails).contains(BaseValues.user_email) && !BaseValues.user_email.isEmpty())
                                    try {
                                        DeveloperFragment developerFragment = new DeveloperFragment();


                                        // Replaces the content of R.id.container and adds a
                                        // back-stack entry, so Back returns to this screen.
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.container, developerFragment, "Developer options");
                                        transaction.addToBackStack("Developer options");
                                        transaction.commit();

                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                        ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
                                        ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);

                                        // The action bar can be null, so the up arrow and title
                                        // are set only when it exists.
                                        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Developer options");


                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                else {
                                    ((MainActivity) getActivity()).showMessage("Please login with proper email", false, null, "", "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });

            // Clears only ImageLoader's disk cache, then confirms through
            // MainActivity.showMessage.
            cacheView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        ImageLoader.getInstance().clearDiskCache();
                        ((MainActivity) getActivity()).showMessage("Cache cleared", false, null, "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The message/rfc822 type limits the chooser to apps that handle that MIME
                        // type, which normally means email clients.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");

                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        // Inner try: if building the subject or body fails, the intent still goes
                        // out with only the recipient.
                        try {
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appname) + " Feedback");

                            String osVersion = System.getProperty("os.version");
                            String androidVersion = Build.VERSION.RELEASE;
                            int sdk = Build.VERSION.SDK_INT;
                            String device = Build.DEVICE;
                            String model = Build.MODEL;
                            String product = Build.PRODUCT;
                            String manufacturer = Build.MANUFACTURER;
                            String appVersionName = "";
                            String appVersionCode = "";
                            // If the package lookup fails, the version name and code stay empty
                            // strings in the body.
                            try {
                                PackageInfo packageInfo = null;
                                packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                appVersionName = packageInfo.versionName;
                                appVersionCode = String.valueOf(packageInfo.versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The diagnostic block comes first and the "Feedback" label last, so
                            // the user writes below the device data. GCM_ID is the stored
                            // "fcm_token", or empty if missing.
                            String message = "\nDo not delete the below information. \n\n"
                                    + "App Version: " + appVersionName + "\n"
                                    + "DevID: " + BaseValues.devid + "\n"
                                    + "_ID: " + BaseValues.cookBkId + "\n"
                                    + "GCM_ID: " + prefs.getString("fcm_token", "") + "\n"
                                    + "App VersionCode: " + appVersionCode + "\n"
                                    + "Android Version: " + androidVersion + "\n"
                                    + "API Level : " + sdk + "\n"
                                    + "Manufacturer : " + manufacturer + "\n"
                                    + "Device : " + device + "\n"
                                    + "Device Model : " + model + "\n"
                                    + "\n"
                                    + "\n Feedback :- \n\n";
                            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Shows a toast instead of crashing when no app can handle the
                            // chooser.
                            startActivity(Intent.createChooser(emailIntent, "Email developer"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(),
                                    "There are no email clients installed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // The label starts from the stored flag: ON unless "push_toggle" was saved as
                // false.
                pushStateView.setText(pushToggle ? "ON" : "OFF");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pushView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap flips the field and the label, starts a task with the new state
                        // and saves it with apply(). For example, ON becomes OFF: the task sends
                        // "off" and the preference becomes false.
                        if (pushToggle) {
                            pushToggle = false;
                            pushStateView.setText("OFF");
                            // The task's onPreExecute shows the enabled or disabled toast before
                            // the request runs.
                            new PushToggleTask(false).execute();
                            prefs.edit().putBoolean("push_toggle", false).apply();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("state", "OFF");
                            try {
                                BaseValues.logAnalytics("Settings", "Push notifications turned OFF",
                                        "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            pushToggle = true;
                            pushStateView.setText("ON");
                            new PushToggleTask(true).execute();
                            prefs.edit().putBoolean("push_toggle", true).apply();
                            try {
                                BaseValues.logAnalytics("Settings", "Push notifications turned back ON",
                                        "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("state", "ON");
                        }
                        // apply() updates the in-memory preferences at once, so this re-read
                        // returns the value just written.
                        pushToggle = prefs.getBoolean("push_toggle", true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // Shows the stored code in upper case, for example "de" as "DE"; a missing key
                // shows "EN".
                langView.setText(prefs.getString("lang", "en").toUpperCase());

            } catch (Exception e) {
                e.printStackTrace();
            }
            loginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the NavController again here instead of using the field.
                    try {
                        ((MainActivity) getActivity()).openLogin(NavHostFragment.findNavController(SettingsFragment.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        BaseValues.logAnalytics("Settings", "Login from settings",
                                "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            termsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String title;

                        title = getString(R.string.termsheading);

                        // The terms URL is a fixed prefix followed by getUrlParameters(); a null
                        // baseValues throws here and is caught.
                        final String url = "http://site.example/openurl/http://site.example/terms.php" + baseValues.getUrlParameters();

                        ((MainActivity) getActivity()).openUrl(url, title, false, navController);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            privacyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String title;

                        // The privacy row uses the same pattern as terms, with only the title and
                        // page changed.
                        title = getString(R.string.privacy);

                        final String url = "http://site.example/openurl/http://site.example/privacy.php" + baseValues.getUrlParameters();

                        ((MainActivity) getActivity()).openUrl(url, title, false, navController);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The share text is download_text followed directly by the referral id,
                        // with no separator.
                        MainActivity.shareText(getActivity(), getString(R.string.download_text) + BaseValues.referalId);

                        try {
                            BaseValues.logAnalytics("Settings", "Share from settings",
                                    "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A second, separate analytics event records the share under the app's
                            // title.
                            BaseValues.logAnalytics("App shared", "App shared from settings", BaseValues.appnameTitle, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BaseValues.logAnalytics("Settings", "Feedback from settings",
                                "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        // WebViewFragment takes the "url" and "title" arguments set below.
                        WebViewFragment feedbackFragment = new WebViewFragment();
                        Bundle args = new Bundle();
                        // The base address is stored Base64-encoded and decoded on each click. The
                        // possible email and append_UrlParameters() are then appended in that
                        // order.
                        args.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9", Base64.DEFAULT)) + BaseValues.possibleEmail + baseValues.append_UrlParameters());
                        args.putString("title", BaseValues.feedbackTitle);
                        feedbackFragment.setArguments(args);

                        // The same tag string goes to the transaction calls and, when the action
                        // bar is non-null, to its title.
                        String tag = getString(R.string.feedback_title);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, feedbackFragment, tag);
                        transaction.addToBackStack(tag);
                        transaction.commit();

                        Log.e("fragmenttransaction", "fragmenttransaction");
                        ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
                        ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);

                        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            try {
                // Reads the static BaseValues.prefs, not the prefs field. When "nolanguages" is
                // true the row is hidden, but its listener is still attached below.
                if (BaseValues.prefs.getBoolean("nolanguages", false)) {
                    languageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            languageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BaseValues.logAnalytics("Settings", "Change language from settings",
                                "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        // Opens the language picker the same way as the feedback page: replace
                        // R.id.container, add to the back stack, hide the headers and title the
                        // action bar.
                        LanguageFragment languageFragment = new LanguageFragment();

                        String tag = getString(R.string.actionbar_changelang);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, languageFragment, tag);
                        transaction.addToBackStack(tag);
                        transaction.commit();

                        Log.e("fragmenttransaction", "fragmenttransaction");
                        ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
                        ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);

                        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // An exception anywhere in the block above stops wiring at that point, so later rows
            // get no listener; the inflated view is still returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Runs each time the fragment becomes visible, including on return from fragments pushed
        // above it. It hides the headers again and restores the settings title.
        try {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);
            getActivity().setTitle(getString(R.string.settings));
            // Expands the app bar without animation, since the second argument of setExpanded is
            // the animate flag.
            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * An inner class rather than a static one, so it can use the fragment's getActivity() and
     * baseValues field.
     */
    public class PushToggleTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set once per task; it selects both the toast text and the "on"/"off" switch value.
         */
        final Boolean enabled;

        public PushToggleTask(Boolean enable) {
            enabled = enable;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the toast appears before the
            // request is sent.
            Toast.makeText(getActivity(), enabled ? getActivity().getString(R.string.push_enabled) : getActivity().getString(R.string.push_disabled), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // The base address is decoded from Base64 at run time. The "&switch=on" or
                // "&switch=off" value and append_UrlParameters() are added to it below.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9cHVzaF90b2dnbGVfdXJs", Base64.DEFAULT));
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet request = enabled ? new HttpGet(url + "&switch=on" + baseValues.append_UrlParameters()) : new HttpGet(url + "&switch=off" + baseValues.append_UrlParameters());
                // The response is not read; the client's connections are released once it comes.
                // Every failure is only logged, and the task always returns null.
                httpclient.execute(request);
                httpclient.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Nothing is done after the request.
         */
        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
