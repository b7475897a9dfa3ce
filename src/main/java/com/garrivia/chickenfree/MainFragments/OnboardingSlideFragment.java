/*
 * Runs the first-launch flow as a ViewPager with swiping turned off, so only code moves between
 * pages: a welcome slide, a slide of topic chips to follow, and a sign-in slide; when the "signUp"
 * argument is "true" it shows a single sign-in page instead. A background TopChipsLoader fetches
 * the chip sections into categories and records the outcome in loadState. The welcome slide's next
 * button polls loadState every 500 ms before advancing. Chip taps update selectedCategories at
 * once and send follow or unfollow requests, and confirmed follows are saved to a local database.
 * finishOnboarding ends the flow: in sign-up mode it goes back, otherwise it stores the
 * "onboarding" flag and restarts MainActivity.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.widget.LoginButton;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.CatList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.util.CustomViewPager;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects MainActivity as its host. The UI steps cast getActivity() to MainActivity inside try
 * blocks, so under another host those steps print a stack trace and are skipped.
 */
public class OnboardingSlideFragment extends Fragment {
    /**
     * Set in onViewCreated from the "signUp" argument. It picks which adapter is used, skips the
     * chip load, and makes finishOnboarding go back instead of restarting the activity.
     */
    public boolean signUpMode = false;
    /**
     * Paging is turned off in onViewCreated, so the page changes only through setCurrentItem: from
     * the poll in scheduleSlideAdvance and from the chip slide's next button.
     */
    public CustomViewPager viewPager;
    /**
     * An indefinite "get started" bar. Each poll that finds the chips still loading shows it, and
     * it is dismissed once loading ends either way.
     */
    Snackbar snackbar;
    /**
     * Taken from MainActivity when it has one, otherwise built fresh. It supplies the HTTP
     * clients, URL parameters, login flags and the following database used throughout.
     */
    BaseValues baseValues;
    /**
     * The shared loader singleton. It is fetched in onViewCreated before setAdapter, so it is
     * ready when the adapters call displayImage while building pages.
     */
    ImageLoader imageLoader;
    /**
     * The three-page adapter. It is also created in sign-up mode so it can stand in if building
     * the sign-up adapter fails.
     */
    OnboardingPagerAdapter slideAdapter;
    /**
     * Created only in sign-up mode. refreshSignUpPage checks signUpMode before touching it.
     */
    SignUpPagerAdapter signUpAdapter;
    /**
     * Built once in onViewCreated and shared by every header image on every page.
     */
    DisplayImageOptions imageOptions;
    // 0 = top chips still loading, 1 = loaded, 2 = loading failed
    int loadState = 0;
    /**
     * Limits MainActivity.showLoginPrompt to one call per fragment instance, whether it is reached
     * from the third slide or from the sign-up page.
     */
    boolean loginPromptShown = false;
    /**
     * chipTotal is recounted from the loaded sections. When fewer than 16 chips arrive, the loader
     * lowers minChipSelections from 5 to 3. For example, sections of 4, 5 and 6 chips give 15, so
     * 3 picks unlock the next button.
     */
    int chipTotal = 10, minChipSelections=5;
    /**
     * Stays null until a successful load replaces it. The chip slide shows its progress wheel
     * while this is null or empty.
     */
    ArrayList<CatList> categories = null;
    /**
     * Holds chip dbnames. It lives on the fragment rather than on the page, so picks survive the
     * page being rebuilt by notifyDataSetChanged. Its size drives the counter text and the next
     * button.
     */
    ArrayList<String> selectedCategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Forwards the system back press to MainActivity.handleBack instead of letting the
            // dispatcher pop this fragment by default.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBack();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                // Registering with this fragment as lifecycle owner makes the dispatcher enable
                // the callback only while the fragment is started and remove it when the fragment
                // is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            }catch (Exception e){e.printStackTrace();}
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        try {
            // Reads the stored language code, defaulting to "en", and applies any other code
            // before inflation, so the layout's strings resolve in that locale. For "en" the
            // current configuration is left unchanged.
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String languageToLoad = prefs.getString("lang", "en");
            Locale locale = new Locale(languageToLoad);
            if (!languageToLoad.equals("en")){
                MainActivity.setLocale(getActivity(), locale);
            }
        } catch (Exception e){e.printStackTrace();}
        return inflater.inflate(R.layout.fragment_onboarding_slide, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides MainActivity's header and sub-header, collapses the app bar without animation and
        // removes the up arrow so the slides fill the screen. This runs on every resume, so
        // returning to this screen hides them again.
        try {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);
            // The collapse has its own try, so a failure there does not stop the up arrow from
            // being turned off.
            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(false, false);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).setBarsHidden(true, true, true);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Looked up only when still unset. The adapters call displayImage on it, so it must be
            // ready before setAdapter below.
            if ( imageLoader == null ) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        try {
            try {
                // Created here but not shown. scheduleSlideAdvance shows it while the chip load is
                // still running.
                snackbar = Snackbar.make(((MainActivity) getActivity()).snackbarParent, R.string.get_started, Snackbar.LENGTH_INDEFINITE);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            try {
                // Reuses the activity's BaseValues so the HTTP clients and login state match the
                // rest of the app. A new instance is the fallback when the activity has none or
                // the cast fails.
                if ( ((MainActivity) getActivity()).baseValues != null ) {
                    baseValues = ((MainActivity) getActivity()).baseValues;
                } else {
                    baseValues = new BaseValues(getActivity(),null,null);
                }
            } catch ( Exception e ) {
                baseValues = new BaseValues(getActivity(),null,null);
            }
            try {
                // Caches on disk and in memory, fades each image in over 800 ms, and clears the
                // ImageView before each load.
                imageOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                        .resetViewBeforeLoading(true)
                        .build();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            try {
                // Sign-up mode turns on only when the argument is the exact string "true". A
                // missing bundle throws into the empty catch and leaves the mode off.
                if ( getArguments().containsKey("signUp") && getArguments().getString("signUp") != null
                        && getArguments().getString("signUp").equals("true") ) {
                    signUpMode = true;
                }
            } catch ( Exception e ) {
            }
            // Sign-up mode needs no chip data, so the loader runs only in the onboarding flow.
            // When offline, the no-internet dialog lets the user retry the load instead.
            if ( signUpMode ) {
            } else {
                try {

                    if ( BaseValues.isOnline(getContext(), true) ) {
                        new TopChipsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        createNoInternetDialog().show();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            try {
                // Built in both modes because the sign-up branch falls back to it when its own
                // adapter cannot be set up.
                slideAdapter = new OnboardingPagerAdapter(getContext());
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            try {
                BaseValues.logAnalytics("On boarding", "On boarding page shown", BaseValues.selected_language,true);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            viewPager = view.findViewById(R.id.view_pager);
            // In the onboarding flow the login prompt is tied to reaching slide 2. In the sign-up
            // flow it is shown when the single page is built.
            if ( !signUpMode ) {
                viewPager.setAdapter(slideAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

                    }

                    @Override
                    public void onPageSelected( int position ) {
                        try {
                            // Reaching the third slide shows the login prompt once, and only for a
                            // user who is not logged in. loginPromptShown stops later visits from
                            // repeating it.
                            if ( position == 2 ) {
                                if ( !loginPromptShown && !BaseValues.logged_in ) {
                                    ((MainActivity) getActivity()).showLoginPrompt();
                                    loginPromptShown = true;
                                }
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged( int state ) {

                    }
                });
            } else {
                try {
                    signUpAdapter = new SignUpPagerAdapter(getContext());
                    viewPager.setAdapter(signUpAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

                        }

                        @Override
                        public void onPageSelected( int position ) {

                        }

                        @Override
                        public void onPageScrollStateChanged( int state ) {

                        }
                    });
                } catch ( Exception e ) {
                    // If creating or setting the sign-up adapter throws, the pager falls back to
                    // the three onboarding slides.
                    e.printStackTrace();
                    viewPager.setAdapter(slideAdapter);
                }
            }
            try {
                // With paging off, a swipe cannot skip the chip minimum or the wait for the chip
                // load.
                viewPager.setPagingEnabled(false);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on each call. Retry checks connectivity again and either opens a new
     * copy of this dialog or starts another TopChipsLoader. Cancel finishes the activity, and
     * dismissing with back or an outside touch sends a back press to the activity.
     */
    public AlertDialog createNoInternetDialog() {

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.error_header))
                .setMessage(getString(R.string.error_connection_error))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        try {
                            if ( !BaseValues.isOnline(getActivity(), true) ) {
                                createNoInternetDialog().show();
                            } else {
                                // A new task object is needed for each attempt because an
                                // AsyncTask instance can be executed only once.
                                new TopChipsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }

                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        try {
                            getActivity().finish();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        try {
                            getActivity().onBackPressed();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * skipped chooses between two endings. With skipped false, sign-up mode goes back, and the
     * onboarding flow first asks the follow-me prompt. With skipped true, sign-up mode goes back,
     * and the onboarding flow closes at once, logging completion only when signedUp is true.
     */
    public void finishOnboarding( boolean skipped, boolean signedUp ) {
        try {
            // refreshSignUpPage acts only in sign-up mode, where it rebuilds the page before the
            // back press below.
            refreshSignUpPage();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        try {
            if ( !skipped ) {
                if ( signUpMode ) {
                    try {
                        getActivity().onBackPressed();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else {
                    // The positive button marks onboarding done and restarts MainActivity. The
                    // negative button only closes the dialog, leaving the user on the current
                    // slide.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.follow_me_prompt)
                            .setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    try {
                                        // apply() updates the in-memory preferences at once and
                                        // writes to disk later, so reads later in this process
                                        // already see the flag.
                                        BaseValues.prefs.edit().putBoolean("onboarding",true).apply();
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        // Starts a fresh MainActivity with a "target" extra of
                                        // "none". finish() only schedules the current activity's
                                        // teardown, so the fragment is still attached for the
                                        // startActivity call that follows.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("target", "none");
                                        getActivity().finish();
                                        startActivity(intent);
                                        try {
                                            BaseValues.logAnalytics("On boarding","completed",BaseValues.selected_language, false);
                                            BaseValues.logAnalytics("On boarding","signup skipped",BaseValues.selected_language, false);
                                        } catch ( Exception e ) {
                                            e.printStackTrace();
                                        }
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            } else {
                if ( signUpMode ) {
                    try {
                        getActivity().onBackPressed();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The same exit as the prompt's positive button, but without asking.
                        // Analytics are sent only when signedUp is true, as when the chip slide's
                        // next button is used while already logged in.
                        BaseValues.prefs.edit().putBoolean("onboarding",true).apply();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target", "none");
                        getActivity().finish();
                        startActivity(intent);
                        if ( signedUp ) {
                            try {
                                BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                BaseValues.logAnalytics("On boarding", "signup completed", BaseValues.selected_language, false);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * SignUpPagerAdapter.getItemPosition returns POSITION_NONE, so notifyDataSetChanged destroys
     * and rebuilds the sign-up page, re-reading the Facebook and Google login flags for the card
     * states. Outside sign-up mode it does nothing.
     */
    public void refreshSignUpPage() {
        try {
            if ( signUpMode ) {
                signUpAdapter.notifyDataSetChanged();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Checks loadState 500 ms after each call; the CountDownTimer does its work only in onFinish.
     * If loaded, it dismisses the snackbar and moves to the chip slide. If failed, it dismisses
     * and ends onboarding as skipped. If still loading, it shows the snackbar and calls itself
     * again. A click made 1.2 s before the load ends is checked at 0.5 s and 1.0 s and advances at
     * 1.5 s.
     */
    void scheduleSlideAdvance() {
        try {
            new CountDownTimer(500, 500) {
                @Override
                public void onFinish() {
                    try {
                        if ( loadState == 1 ) {
                            try {
                                snackbar.dismiss();
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            try {
                                viewPager.setCurrentItem(1);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "get started clicked", BaseValues.selected_language,false);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        } else if ( loadState == 2 ) {
                            try {
                                snackbar.dismiss();
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            // In the onboarding flow, finishOnboarding(true, false) saves the flag
                            // and restarts without completion analytics, so a failed chip load
                            // still lets the user into the app.
                            finishOnboarding(true,false);
                        } else if ( loadState == 0 ) {
                            try {
                                snackbar.show();
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            // Each pending poll starts one successor, so polling continues every
                            // 500 ms while loadState stays 0.
                            scheduleSlideAdvance();
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTick( long l ) {

                }
            }.start();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a follow or unfollow request for one category. Only when the response text contains
     * "true", in any letter case, does it record the new state in the local following database.
     * When offline it shows a retry dialog that repeats the same call. The caller has already
     * toggled the chip and selectedCategories before this runs.
     */
    private void updateCategoryFollow( final boolean follow , final String category, final String name ) {
        try {
            // The follow value appears twice in the query, as followCat and as follow, always with
            // the same value.
            String followString = "&follow=true";
            if ( !follow ) {
                followString = "&follow=false";
            }
            String url = "";
            if ( follow ) {
                // The category is URL-encoded before it joins the query, so a space or ampersand
                // in a dbname cannot split the parameter. The shared parameters from
                // append_UrlParameters go last.
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", android.util.Base64.DEFAULT)) + "?followCat=true&category=" + URLEncoder.encode(category) + followString + baseValues.append_UrlParameters();
            } else {
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", android.util.Base64.DEFAULT)) + "?followCat=false&category=" + URLEncoder.encode(category) + followString + baseValues.append_UrlParameters();
            }

            if ( BaseValues.isOnline(getContext(), true) ) {
                // The asynchronous client returns at once and the handler runs later, after the
                // chip has already changed on screen.
                baseValues.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {


                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess( int statusCode, Header[] headers, byte[] response ) {
                        try {
                            String strResponse = new String(response);
                            // A case-insensitive substring match, so "TRUE" or any longer body
                            // containing true counts as success.
                            if ( strResponse.toLowerCase().contains("true") ) {
                                // The database is opened for writing and closed around the single
                                // insert. insertFollowing takes the follow flag, so an unfollow is
                                // stored through the same call.
                                baseValues.db_sqlite_operations_clearables.openWritable();
                                baseValues.db_sqlite_operations_clearables.insertFollowing(category, name, follow);
                                baseValues.db_sqlite_operations_clearables.close();
                            }
                        } catch ( Exception ex ) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onRetry( int retryNo ) {
                    }

                    @Override
                    public void onFailure( int statusCode, Header[] headers, byte[] errorResponse, Throwable e ) {

                    }


                });
            } else {
                // When offline nothing is sent. The retry dialog carries the same three arguments
                // so the request can be repeated.
                createFollowRetryDialog(follow, category, name).show();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Retry repeats updateCategoryFollow with the same arguments when online. If still offline it
     * opens the no-internet dialog, whose Retry reloads the chips rather than repeating the
     * follow. Cancel finishes the activity, and dismissal sends a back press, as in
     * createNoInternetDialog.
     */
    public AlertDialog createFollowRetryDialog( final boolean follow, final String category, final String name ) {

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.error_header))
                .setMessage(getString(R.string.error_connection_error))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        try {
                            if ( !BaseValues.isOnline(getActivity(), true) ) {
                                createNoInternetDialog().show();
                            } else {
                                updateCategoryFollow(follow, category, name);
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }

                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        try {
                            getActivity().finish();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        try {
                            getActivity().onBackPressed();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Serves three slides. Each instantiateItem call inflates a layout, adds it to the pager and
     * returns that same view as the page key, which isViewFromObject compares by identity.
     */
    private class OnboardingPagerAdapter extends PagerAdapter {
        private Context context;

        public OnboardingPagerAdapter( Context context ) {
            this.context = context;
        }

        @Override
        public int getItemPosition( Object object ) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page. This is how
            // the chip slide picks up categories once TopChipsLoader finishes.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem( ViewGroup collection, int position ) {
            ViewGroup layout = null;
            // Slide 0 holds the welcome text, header image, legal links and the next card that
            // waits for the chip load.
            if ( position == 0 ) {
                try {
                    layout = (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.onboarding_slide1_layout, collection, false);
                } catch ( Exception e ) {
                    e.printStackTrace();
                    return layout;
                }
                try {
                    collection.addView(layout);
                } catch ( Exception e ) {
                    e.printStackTrace();
                    return layout;
                }
                try {
                    // The image URL is the decoded base URL with the home onboarding query and the
                    // shared parameters, loaded with the cache and fade options built in
                    // onViewCreated.
                    imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", android.util.Base64.DEFAULT))+"?onboarding=home"+baseValues.append_UrlParameters(), (ImageView) layout.findViewById(R.id.imageView2), imageOptions);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                try {
                    TextView header = layout.findViewById(R.id.header);
                    TextView subHeader = layout.findViewById(R.id.subHeader);
                    TextView skip = layout.findViewById(R.id.skipButton);
                    TextView termsLink = layout.findViewById(R.id.termsLink);
                    TextView privacyLink = layout.findViewById(R.id.privacyLink);
                    TextView nextButton = layout.findViewById(R.id.nextText);

                    // A build whose package name differs from the one written here gets the
                    // welcome sub-header that leaves out the app name.
                    if (!getContext().getPackageName().equals("com.garrivia.cookbook")){
                        subHeader.setText(getContext().getString(R.string.welcome_app_name_agnostic));
                    }

                    // termsLink takes privacyLink's current flags plus underline, so both links render
                    // alike.
                    termsLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // Opens the terms-of-use page through MainActivity.openUrl and logs the
                    // click separately, so a failed open still logs.
                    termsLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                String url = "http://app.example/openurl/http://app.example/terms.php"+baseValues.getUrlParameters();

                                    String title = getString(R.string.terms_of_use);


                                ((MainActivity)getActivity()).openUrl(url, title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "terms of use clicked", BaseValues.selected_language,false);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                    privacyLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                String url = "http://app.example/openurl/http://app.example/privacy.php"+baseValues.getUrlParameters();

                                    String title = getString(R.string.privacy_policy);


                                ((MainActivity)getActivity()).openUrl(url, title, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "privacy policy clicked", BaseValues.selected_language,false);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                try {
                    CardView nextCard = layout.findViewById(R.id.next);
                    // Next does not move the pager itself. It starts the polling in
                    // scheduleSlideAdvance, which advances only once the chips have loaded.
                    nextCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                scheduleSlideAdvance();
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            } else if ( position == 1 ) {
                // Slide 1 is the chip picker. It is rebuilt on each notifyDataSetChanged, so
                // everything below reads from categories and selectedCategories rather than from
                // earlier views.
                final ScrollView chipScroller;
                final LinearLayout chipHolder;
                final LinearLayout topLayout;
                try {
                    layout = (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.onboarding_slide2_layout, collection, false);
                    chipScroller = layout.findViewById(R.id.chip_scroller);
                    chipHolder = layout.findViewById(R.id.chip_holder);
                    topLayout = layout.findViewById(R.id.topLayout);
                    collection.addView(layout);
                } catch ( Exception e ) {
                    e.printStackTrace();
                    return layout;
                }
                try {
                    TextView header = layout.findViewById(R.id.header);
                    TextView nextLabel = layout.findViewById(R.id.nextLabel);
                    TextView counter = layout.findViewById(R.id.numberPicked);
                    TextView counterHint = layout.findViewById(R.id.textHint);
                    CardView nextCard = layout.findViewById(R.id.next);
                    // Counter text with minChipSelections at 5: 0 picks ask for 5; 1 to 4 picks
                    // ask for 5 minus the count, so 3 picks show 2 more; 5 or more clear the text
                    // and turn the next label red. Below the minimum the label stays grey.
                    int counterNumber = minChipSelections-selectedCategories.size();
                    if (selectedCategories.size()==0){
                        counter.setText(getString(R.string.pick) +" " + minChipSelections + ' ' + getString(R.string.recipes_find_better));
                        nextLabel.setBackgroundColor(Color.parseColor("#999999"));
                    } else if (selectedCategories.size()>minChipSelections-1){
                        counter.setText("");
                        nextLabel.setBackgroundColor(Color.parseColor("#FD525A"));
                    } else {
                        counter.setText(getString(R.string.more) + ' ' + counterNumber +  ' ' + getString(R.string.recipes_improve));
                        nextLabel.setBackgroundColor(Color.parseColor("#999999"));
                    }
                    nextCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                // Recomputed at click time from the current selection. Once the
                                // minimum is met, a 500 ms timer sends a logged-out user to the
                                // sign-in slide and ends onboarding as a completed sign-up for a
                                // logged-in one. Short of the minimum, a toast says how many more
                                // to pick.
                                int counterNumber = minChipSelections-selectedCategories.size();
                                if (counterNumber<=0){
                                    new CountDownTimer(500, 500) {
                                        @Override
                                        public void onFinish() {
                                            if (!BaseValues.logged_in){
                                                try {
                                                    viewPager.setCurrentItem(2);
                                                } catch ( Exception e ) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    BaseValues.logAnalytics("On boarding", "next clicked", BaseValues.selected_language,false);
                                                } catch ( Exception e ) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    finishOnboarding(true, true);
                                                } catch ( Exception e ) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTick( long l ) {

                                        }
                                    }.start();

                                } else {
                                    Toast.makeText(getContext(),getString(R.string.more) +" " + counterNumber + ' ' + getString(R.string.recipes_improve),Toast.LENGTH_SHORT).show();
                                }
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Sections are built only when categories holds data. Otherwise the progress
                    // wheel stays visible until the loader's notifyDataSetChanged rebuilds this
                    // slide.
                    if ( categories != null ) {
                        if ( categories.size() > 0 ) {

                            for ( int sectionIndex = 0; sectionIndex < categories.size(); sectionIndex = sectionIndex + 1 ) {
                                try {
                                    // Inflated with the slide as parent only to get layout
                                    // parameters, then added to chipHolder after its chips are
                                    // built. A failure inside one section skips just that section.
                                    ViewGroup chipSection = (ViewGroup) LayoutInflater.from(context)
                                            .inflate(R.layout.section_chip_layout, layout, false);
                                    CatList section = categories.get(sectionIndex);
                                    try {
                                        ((TextView) chipSection.findViewById(R.id.header)).setText(section.getName());
                                    } catch ( Exception ex ) {
                                        ex.printStackTrace();
                                    }

                                    FlexboxLayout flexLayout = chipSection.findViewById(R.id.flexBoxLayout);
                                    for ( int chipIndex = 0; chipIndex < section.getChildCatArrayList().size(); chipIndex = chipIndex + 1 ) {

                                        final Category chip = section.getChildCatArrayList().get(chipIndex);
                                        ViewGroup chipLayout = (ViewGroup) LayoutInflater.from(context)
                                                .inflate(R.layout.onboarding_onboarding_chip_layout, flexLayout, false);
                                        final TextView chipLabel = chipLayout.findViewById(R.id.expTitle);
                                        chipLabel.setText(chip.getName());
                                        try {
                                            // Chips the local database already marks as followed
                                            // are preselected when the slide is built. The
                                            // contains check keeps a dbname from being added twice
                                            // across rebuilds.
                                            if ( !selectedCategories.contains(chip.getDbname()) ) {
                                                if (baseValues.db_sqlite_operations_clearables.isFollowing(chip.getDbname())) {
                                                    selectedCategories.add(chip.getDbname());
                                                }
                                            }
                                        } catch ( Exception e ) {
                                            e.printStackTrace();
                                        }
                                        if ( selectedCategories.contains(chip.getDbname()) ) {
                                            chipLabel.setBackgroundColor(Color.parseColor("#FD525A"));
                                            chipLabel.setTextColor(Color.parseColor("#FFFFFF"));
                                        }
                                        CardView chipCard = chipLayout.findViewById(R.id.cardView);
                                        // The card background is a fixed grey. Selection is shown
                                        // by the label's colours: red with white text when picked.
                                        chipCard.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
                                        chipLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick( View view ) {
                                                try {
                                                    // Picking adds the dbname, colours the label and
                                                    // sends a follow. Picking again removes it, restores
                                                    // the grey colours and sends an unfollow. The list
                                                    // changes before the request, so the counter updates
                                                    // at once.
                                                    if ( !selectedCategories.contains(chip.getDbname()) ) {
                                                        selectedCategories.add(chip.getDbname());
                                                        chipLabel.setBackgroundColor(Color.parseColor("#FD525A"));
                                                        chipLabel.setTextColor(Color.parseColor("#FFFFFF"));
                                                        try {
                                                            updateCategoryFollow(true, chip.getDbname(), chip.getName());
                                                        } catch ( Exception e ) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            BaseValues.logAnalytics("On boarding", "top chip selected", BaseValues.selected_language,false);
                                                        } catch ( Exception e ) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            // On phones the first pick scrolls the chip list
                                                            // down by topLayout's height. Later picks do not
                                                            // scroll.
                                                            if ( selectedCategories.size() == 1 && BaseValues.isPhone ) {
                                                                chipScroller.smoothScrollBy(0, topLayout.getHeight());
                                                            }
                                                        } catch ( Exception e ) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        selectedCategories.remove(chip.getDbname());
                                                        chipLabel.setBackgroundColor(Color.parseColor("#DDDDDD"));
                                                        chipLabel.setTextColor(Color.parseColor("#5A5A5A"));
                                                        try {
                                                            updateCategoryFollow(false, chip.getDbname(), chip.getName());
                                                        } catch ( Exception e ) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            BaseValues.logAnalytics("On boarding", "top chip removed", BaseValues.selected_language,false);
                                                        } catch ( Exception e ) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // The same counter rules as when the slide is built,
                                                    // applied again after every toggle.
                                                    int counterNumber = minChipSelections-selectedCategories.size();
                                                    if (selectedCategories.size()==0){
                                                        counter.setText(getString(R.string.pick) +" " + minChipSelections + ' ' + getString(R.string.recipes_find_better));
                                                        nextLabel.setBackgroundColor(Color.parseColor("#999999"));
                                                    } else if (selectedCategories.size()>minChipSelections-1){
                                                        counter.setText("");
                                                        nextLabel.setBackgroundColor(Color.parseColor("#FD525A"));
                                                    } else {
                                                        counter.setText(getString(R.string.more) + ' ' + counterNumber +  ' ' + getString(R.string.recipes_improve));
                                                        nextLabel.setBackgroundColor(Color.parseColor("#999999"));
                                                    }
                                                } catch ( Exception e ) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        flexLayout.addView(chipLayout);
                                    }
                                    chipHolder.addView(chipSection);
                                } catch ( Exception ex ) {
                                    ex.printStackTrace();
                                }
                            }
                            ((ProgressWheel)layout.findViewById(R.id.progressBar3)).setVisibility(View.INVISIBLE);
                        } else {
                            ((ProgressWheel)layout.findViewById(R.id.progressBar3)).setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((ProgressWheel)layout.findViewById(R.id.progressBar3)).setVisibility(View.VISIBLE);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            } else if ( position == 2 ) {
                try {
                    // Slide 2 holds the sign-in choices. The chip slide moves here only when the
                    // user is not logged in.
                    layout = (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.onboarding_slide3_layout, collection, false);
                    collection.addView(layout);
                } catch ( Exception e ) {
                    e.printStackTrace();
                    return layout;
                }
                try {
                    // The same base URL as the welcome image, here with the signup onboarding
                    // query.
                    imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", android.util.Base64.DEFAULT))+"?onboarding=signup"+baseValues.append_UrlParameters(), (ImageView) layout.findViewById(R.id.imageView2), imageOptions);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                try {
                    TextView header = layout.findViewById(R.id.header);
                    TextView skip = layout.findViewById(R.id.skipButton);
                    TextView termsLink = layout.findViewById(R.id.termsLink);
                    TextView privacyLink = layout.findViewById(R.id.privacyLink);
                    TextView nextButton = layout.findViewById(R.id.nextText);
                    // The next text ends onboarding through the not-skipped path, so the follow-me
                    // prompt appears; the event is logged as a skip.
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                finishOnboarding(false, true);
                                BaseValues.logAnalytics("On boarding", "skip clicked", BaseValues.selected_language,false);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                try {
                    TextView facebookButton = layout.findViewById(R.id.facebook_signup);
                    CardView facebookCard = layout.findViewById(R.id.facebook_signup_card);
                    // The Facebook LoginButton holds the read permissions, and the styled card
                    // forwards its clicks to it with performClick. The final setReadPermissions
                    // call passes all five permissions as one list.
                    final LoginButton loginButton = layout.findViewById(R.id.login_button);
                    try {
                        loginButton.setReadPermissions("email");
                        loginButton.setReadPermissions("user_friends");
                        loginButton.setReadPermissions("public_profile");
                        loginButton.setReadPermissions("user_birthday");
                        loginButton.setReadPermissions("user_location");
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                    facebookCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                loginButton.performClick();
                                try {
                                    BaseValues.logAnalytics("On boarding", "fb signin clicked", BaseValues.selected_language,false);
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }

                            } catch ( Exception ex ) {
                                try {
                                    ex.printStackTrace();
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                try {
                    TextView googleButton = layout.findViewById(R.id.google_signup);
                    CardView googleCard = layout.findViewById(R.id.google_signup_card);
                    googleCard.performClick();
                    // Google sign-in is handed to MainActivity.signInWithGoogle, and the click is
                    // logged after that call.
                    googleCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            try {
                                ((MainActivity) getActivity()).signInWithGoogle();
                                try {
                                    BaseValues.logAnalytics("On boarding", "google sign in clicked", BaseValues.selected_language,false);
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            return layout;
        }

        @Override
        public void destroyItem( ViewGroup collection, int position, Object view ) {
            collection.removeView((View) view);

        }

        @Override
        public boolean isViewFromObject( View view, Object object ) {
            return view == object;
        }

    }

    /**
     * Fetches the onboarding chip sections on a pool thread. The synchronous client runs the
     * response callbacks before doInBackground returns, so categories, chipTotal,
     * minChipSelections and loadState are all set by the time onPostExecute redraws the slides on
     * the main thread.
     */
    public class TopChipsLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground( Void... params ) {
            try {
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", android.util.Base64.DEFAULT)) + "?page=home&type=onboard";

                try {
                    url += baseValues.append_UrlParameters();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                // Reset at the start of each run, so after a retry any pending poll waits again
                // instead of ending onboarding.
                loadState = 0;
                // usePoolThread: this background thread has no Looper, and the sync client answers
                // on the thread that sent the request.
                baseValues.syncHttpClient.get(getActivity(), url,
                        new AsyncHttpResponseHandler(true) {

                            @Override
                            public void onFailure( int statusCode, Header[] headers, byte[] response, Throwable e ) {
                                try {
                                    loadState = 2;
                                } catch ( Exception ex ) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess( int statusCode, Header[] headers, byte[] response ) {
                                try {
                                    // Expects an object whose "home" holds a "topChips" array of
                                    // sections. Each section has "name" and a "children" array of
                                    // objects carrying "name" and "category". A missing section
                                    // field throws to the catch below and marks the load failed.
                                    JSONObject json= new JSONObject(new String(response));
                                    json = json.getJSONObject("home");
                                    JSONArray topChips = json.getJSONArray("topChips");
                                    // A fresh list replaces any earlier result, so a retry does
                                    // not append duplicate sections.
                                    categories = new ArrayList<>();
                                    if ( topChips != null ) {
                                        // Reset from its starting value of 10, then summed over
                                        // every child that parsed.
                                        chipTotal = 0;
                                        for ( int j = 0; j < topChips.length(); j++ ) {
                                            CatList section = new CatList();
                                            JSONObject sectionJson = topChips.getJSONObject(j);
                                            section.setName(sectionJson.getString("name"));
                                            // A section uses its display name as its db name too.
                                            // A chip's dbname comes from "category", and that
                                            // value is what follow requests and selectedCategories
                                            // carry.
                                            section.setDbName(sectionJson.getString("name"));
                                            ArrayList<Category> childCategories = new ArrayList<Category>();
                                            JSONArray childArray = sectionJson.getJSONArray("children");
                                            for ( int c = 0; c < childArray.length(); c++ ) {
                                                // A child with a bad field is skipped on its own,
                                                // and its section still loads with the remaining
                                                // children.
                                                try {
                                                    Category childCat = new Category();
                                                    childCat.setName(childArray.getJSONObject(c).getString("name"));
                                                    childCat.setDbname(childArray.getJSONObject(c).getString("category"));
                                                    childCategories.add(childCat);
                                                } catch ( JSONException e ) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            section.setChildCatArrayList(childCategories);
                                            try {
                                                chipTotal+=childCategories.size();
                                            }catch (Exception e){e.printStackTrace();}
                                            categories.add(section);
                                        }
                                        // Set after the loop. An empty topChips array leaves no
                                        // chip to pick, so it ends the first slide's poll as a
                                        // failed load does.
                                        loadState = categories.isEmpty() ? 2 : 1;
                                    }
                                    try {
                                        // Reached only after a full parse. For example, sections
                                        // of 6 and 7 chips give 13, below 16, so 3 picks suffice;
                                        // 16 or more keeps the default of 5.
                                        if (chipTotal<16){
                                            minChipSelections = 3;
                                        }
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                } catch ( Exception e ) {
                                    // Any parse failure, such as a body that is not JSON or lacks
                                    // "home", marks the load failed, and the next poll then ends
                                    // onboarding.
                                    loadState = 2;
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute( Void v ) {
            try {
                // Rebuilds all three slides because of POSITION_NONE, so the chip slide replaces
                // its progress wheel with the loaded sections.
                slideAdapter.notifyDataSetChanged();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single-page adapter for sign-up mode; any position other than 0 gets null. It returns
     * POSITION_NONE like the onboarding adapter, so refreshSignUpPage rebuilds the page and its
     * card states.
     */
    private class SignUpPagerAdapter extends PagerAdapter {
        private Context context;

        public SignUpPagerAdapter( Context context ) {
            this.context = context;
        }

        @Override
        public int getItemPosition( Object object ) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            return "";
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem( ViewGroup collection, int position ) {
            ViewGroup layout = null;
            if ( position == 0 ) {
                try {
                    // Shows the login prompt only on the first build; rebuilds from
                    // refreshSignUpPage skip it through loginPromptShown.
                    if ( !loginPromptShown && !BaseValues.logged_in ) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).showLoginPrompt();
                        loginPromptShown = true;
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                try {
                    layout = (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.onboarding_signup_layout, collection, false);
                    collection.addView(layout);
                    try {
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", android.util.Base64.DEFAULT))+"?onboarding=signup"+baseValues.append_UrlParameters(), (ImageView) layout.findViewById(R.id.imageView2), imageOptions);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    try {
                        TextView header = layout.findViewById(R.id.header);
                        TextView skip = layout.findViewById(R.id.skipButton);
                        TextView termsLink = layout.findViewById(R.id.termsLink);
                        TextView privacyLink = layout.findViewById(R.id.privacyLink);
                        TextView nextButton = layout.findViewById(R.id.nextText);
                        // Ends through the not-skipped path, which in sign-up mode is a back press
                        // to the previous screen.
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick( View view ) {
                                try {
                                    finishOnboarding(false, true);
                                    BaseValues.logAnalytics("Sign in page", "skip clicked", BaseValues.selected_language,false);
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    TextView facebookButton = layout.findViewById(R.id.facebook_signup);
                    CardView facebookCard = layout.findViewById(R.id.facebook_signup_card);
                    try {
                        final LoginButton loginButton = layout.findViewById(R.id.login_button);
                        try {
                            loginButton.setReadPermissions("email");
                            loginButton.setReadPermissions("user_friends");
                            loginButton.setReadPermissions("public_profile");
                            loginButton.setReadPermissions("user_birthday");
                            loginButton.setReadPermissions("user_location");
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        facebookCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick( View view ) {
                                try {
                                    loginButton.performClick();
                                    try {
                                        BaseValues.logAnalytics("Sign in page", "fb signin clicked", BaseValues.selected_language,false);
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }

                                } catch ( Exception ex ) {
                                    try {
                                        ex.printStackTrace();
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    TextView googleButton = layout.findViewById(R.id.google_signup);
                    CardView googleCard = layout.findViewById(R.id.google_signup_card);
                    try {
                        googleCard.performClick();
                        googleCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick( View view ) {
                                try {
                                    // Opens sign-in when the user is not yet signed in to Google,
                                    // and account management otherwise.
                                    if ( !baseValues.google_logged_in ) {
                                        ((MainActivity) getActivity()).signInWithGoogle();
                                    } else {
                                        ((MainActivity) getActivity()).manageGoogleAccount();
                                    }
                                    try {
                                        BaseValues.logAnalytics("Sign in page", "google sign in clicked", BaseValues.selected_language,false);
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    // Card states: with neither signed in, both cards show. With Facebook signed
                    // in, its card shows "signed in" and Google's is hidden. With Google alone, it
                    // is the reverse. When both flags are set the Facebook branch wins. INVISIBLE
                    // keeps the hidden card's space in the layout.
                    if ( !baseValues.google_logged_in && !baseValues.fb_logged_in ) {
                        facebookCard.setVisibility(View.VISIBLE);
                        googleCard.setVisibility(View.VISIBLE);
                    } else if ( baseValues.fb_logged_in ) {
                        facebookCard.setVisibility(View.VISIBLE);
                        googleCard.setVisibility(View.INVISIBLE);
                        facebookButton.setText(R.string.signed_in);
                    } else if ( baseValues.google_logged_in ) {
                        facebookCard.setVisibility(View.INVISIBLE);
                        googleCard.setVisibility(View.VISIBLE);
                        googleButton.setText(R.string.signed_in);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return layout;
        }

        @Override
        public void destroyItem( ViewGroup collection, int position, Object view ) {
            collection.removeView((View) view);

        }

        @Override
        public boolean isViewFromObject( View view, Object object ) {
            return view == object;
        }

    }

}
