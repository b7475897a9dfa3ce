/*
 * Shows a launch screen, then routes to the next activity after a short timer. Before the layout
 * is set, it applies the saved "lang" locale, and it records launch flags and a launch counter in
 * the app's private preferences. A festival variant shows a remote image, text, icon and header
 * colour in place of the packaged splash. That variant needs a saved flag and a current time
 * inside a saved date window. When the 500 ms timer ends, the activity marks terms accepted and
 * starts MainActivity or the onboarding screen, passing on the launch extras. onPause finishes the
 * activity, and the timer then starts nothing.
 */
package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashScreen extends Activity {
    /**
     * Set only on the festival path.
     */
    ImageView festivalImage;
    /**
     * Reads the primary locale: the first entry of the locale list on API 24 and above, else the
     * single legacy locale field; returns null if reading throws.
     */
    private static Locale getConfigLocale(Configuration configuration) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return configuration.getLocales().get(0);
            } else {
                return configuration.locale;
            }
        }catch (Exception e)
        { e.printStackTrace();    }
        return null;
    }
    /**
     * Sets up the shared ImageLoader singleton. It enables disk and memory caching and an 800 ms
     * fade-in, and uses one placeholder drawable for empty, failed and loading images. It also
     * sets three threads, 5 s connect and 20 s read timeouts, and an LRU disk cache of 90,000,000
     * bytes in the app cache directory. An exception is printed and stops the init call.
     */
    public static void initImageLoader(Context context) {
        try {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.bg_image_placeholder)
                    .showImageOnFail(R.drawable.bg_image_placeholder)
                    .showImageOnLoading(R.drawable.bg_image_placeholder)
                    .build();
            File cacheDir = StorageUtils.getCacheDirectory(context);
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPoolSize(3)
                    .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 20 * 1000))
                    .diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 90000000));
            ImageLoaderConfiguration configuration = config.build();
            ImageLoader.getInstance().init(configuration);
        } catch (Exception e) {   e.printStackTrace(); } }
    /**
     * Updates the resources' configuration only when the locale differs from the current one, and
     * also sets the JVM default locale. A null current locale throws at equals and is caught, so
     * nothing changes.
     */
    static void applyLocale(Context context, Locale locale) {
        try {
            Resources r = context.getResources();
            Configuration changes = r.getConfiguration();
            Locale configLocale = getConfigLocale(changes);
            if (!configLocale.equals(locale)) {
                Locale.setDefault(locale);
                Configuration conf = new Configuration(changes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(locale);
                }
                r.updateConfiguration(conf, r.getDisplayMetrics());
            }
        } catch (Exception e) {   e.printStackTrace(); } }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            SharedPreferences userPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // "en" is both the default and English; in that case no locale is applied and the
            // device locale stays in effect.
            String lang = userPreferences.getString("lang", "en");
            Locale locale = new Locale(lang);
            if (!lang.equals("en")) {
                // Runs before super.onCreate and setContentView so the layout inflates with the
                // chosen locale's resources.
                applyLocale(SplashScreen.this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
         // Must come before setContentView, since a window feature cannot be requested once
         // content is added.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);
        SharedPreferences appData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Festival settings come from the same preferences file, and each defaults to an empty
        // string.
        final String festivalAppIcon = appData.getString("festivalAppIcon", ""), festivalImgUrl = appData.getString("festivalImg", ""), festivalText = appData.getString("festivalText", ""), festivalColor = appData.getString("festivalColor", ""), endDate = appData.getString("endDate", ""), startDate = appData.getString("startDate", "");
        // Written on every launch, before any branch is taken.
        appData.edit().putBoolean("onboarding", true).apply();
        try {
            // Counts launches; the first launch stores 1.
            int total = appData.getInt("total_appload", 0) + 1;
            appData.edit().putInt("total_appload", total).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Boolean festivalSplash = appData.getBoolean("festivalSplash", false);
        try {
            if (festivalSplash) {
                // Both bounds are exclusive and parsed as midnight in the default time zone, so
                // the festival shows only after start-day midnight and stops at the start of the
                // end day. An empty or malformed date throws ParseException, and the catch turns
                // the festival off.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date targetStart = dateFormat.parse(startDate);
                Date targetEnd = dateFormat.parse(endDate);
                Date current = new Date();
                festivalSplash = (current.after(targetStart)) && targetEnd.after(current) ? true : false;
            }
        } catch (Exception e) {
            festivalSplash = false;
            e.printStackTrace();
        }
        final TextView titleView = findViewById(R.id.myTrackme1), subtitleView = findViewById(R.id.myTrackme2);
        final ImageView splashImage = findViewById(R.id.splash);
        if(!festivalSplash) {
            try {
                // Package-name checks pick the title behaviour: one app hides the title, one sets
                // a fixed title pair for English, and the rest show the title only for English.
                if (getPackageName().contains("thaiRecipes")) {
                    titleView.setVisibility(View.INVISIBLE);
                }else if(getPackageName().equals("com.garrivia.fitberry")){
                    String lang = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("lang", "en");
                    if (lang.equals("en")) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.app_name));
                        subtitleView.setText("Fitberry \nHealthy Recipes");
                    }
                }else {
                    String lang = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("lang", "en");
                    if (lang.equals("en")) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                splashImage.setImageResource(R.drawable.splashscreen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The 1000 ms interval is longer than the 500 ms total, so only onFinish does work.
            new CountDownTimer(500, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // onPause finished the splash when the user left it, so no screen is started.
                    if (isFinishing()) return;
                    try {
                        // Terms are marked accepted whenever the splash completes, without any
                        // prompt.
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsaccepted", true).apply();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                    try {
                        String deeplinkURL = "";
                        try {
                            deeplinkURL = getIntent().getStringExtra("deeplinkURL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A non-empty deeplinkURL extra sends all launch extras straight to
                        // MainActivity.
                        if (deeplinkURL != null && !deeplinkURL.isEmpty()) {
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                            }
                            startActivity(intent);
                        } else {
                            // The else branch sets languageselected the first time it runs. So
                            // with no deep link, the first launch goes to MainActivity with a
                            // language-change link, and later launches go to onboarding with
                            // target "none".
                            if (appData.getBoolean("languageselected", false) == true) {
                                Intent intent = new Intent(SplashScreen.this, OnBoardingMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("target", "none");
                                try {
                                    if (getIntent().getExtras() != null) {
                                        intent.putExtras(getIntent().getExtras());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                appData.edit().putBoolean("languageselected", true).apply();
                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Launching extras are copied after this, so a "deeplinkURL" extra
                                // on the incoming intent replaces this value.
                                intent.putExtra("deeplinkURL", "http://www.app.example/changelanguage");
                                if (getIntent().getExtras() != null) {
                                    intent.putExtras(getIntent().getExtras());
                                    // Logs the copied extras at error level under the tag
                                    // "extras".
                                    Log.e("extras", getIntent().getExtras().toString());
                                }
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else{
            // The festival splash loads images by URL before MainActivity sets the loader up.
            try { initImageLoader(SplashScreen.this); } catch (Exception e) {   e.printStackTrace();   }
            try {
                festivalImage = findViewById(R.id.festivalImg);
                RelativeLayout header = findViewById(R.id.relativeLayout3);
                ImageView festivalApp_Icon = findViewById(R.id.festivalApp_Icon);
                final View toolbar = findViewById(R.id.toolbar);
                final TextView festival_text = findViewById(R.id.festivalText);
                toolbar.setVisibility(View.VISIBLE);
                festivalImage.setVisibility(View.VISIBLE);
                splashImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                // Each festival element is applied only when its saved value is non-empty, each in
                // its own try so that one failure leaves the others in place.
                if (festivalImgUrl!=null){ try {
                    if (!festivalImgUrl.isEmpty()) {
                        ImageLoader.getInstance().displayImage(festivalImgUrl, festivalImage);
                    }}catch (Exception e){e.printStackTrace(); }}
                try{
                    if (festivalText!=null&&!festivalText.isEmpty()){
                        festival_text.setText(festivalText);
                        festival_text.setVisibility(View.VISIBLE);
                    }}catch (Exception e){e.printStackTrace();}
                try {
                    if (festivalAppIcon != null && !festivalAppIcon.isEmpty()) {
                        ImageLoader.getInstance().displayImage(festivalAppIcon, festivalApp_Icon);
                    }
                }catch (Exception e)
                {  e.printStackTrace();}
                try{
                    if (festivalColor != null && !festivalColor.isEmpty()) {
                        // Color.parseColor takes forms such as "#RRGGBB" or colour names; an
                        // invalid value throws and is caught, and the header keeps its layout
                        // colour.
                        header.setBackgroundColor(Color.parseColor(festivalColor));
                    }}catch (Exception e){e.printStackTrace();}
                // Same 500 ms timer as the normal path, but it goes to MainActivity without intent
                // flags or the deep-link and language checks.
                new CountDownTimer(500, 1000) {
                    public void onTick(long millisUntilFinished) { }
                    public void onFinish() {
                        if (isFinishing()) return;
                        try {
                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("termsaccepted", true).apply();
                        } catch (Exception e) { e.printStackTrace(); }
                        try {
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            try { if (getIntent().getExtras() != null) { intent.putExtras(getIntent().getExtras()); } } catch (Exception e) { e.printStackTrace(); }
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }}}.start();
            }catch (Exception e){ e.printStackTrace(); }
        }
    }
    @Override
    protected void onPause() {
        // Leaving the splash for any reason, including the started activity coming to the front,
        // finishes it, so Back from the next screen does not return here.
        super.onPause();
        try {finish(); } catch (Exception e1) { e1.printStackTrace(); } }}
