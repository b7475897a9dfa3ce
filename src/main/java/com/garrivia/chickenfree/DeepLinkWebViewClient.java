/*
 * Connects a WebView to the native app: it routes in-app links to native actions, pushes stored
 * data into each loaded page, records pages for the cache and handles offline failures. App links
 * use either a custom scheme with host "app" or http/https on one fixed domain and its subdomains.
 * These links trigger voice search, the date picker or the keyboard, or are opened through
 * MainActivity or a new MainActivity instance. When a page finishes, stored JSON may be assigned
 * to page globals before startTimeline(true) runs, and some URLs are recorded for caching. Host
 * lookup failures and offline navigation hide the WebView and show a retry/abort dialog. Retry
 * reloads the url field, which shouldOverrideUrlLoading updates for every link it does not
 * consume.
 */
package com.garrivia.chickenfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.navigation.NavController;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import java.net.URLDecoder;
import java.util.Locale;

public class DeepLinkWebViewClient extends WebViewClient {
    /**
     * Cast to MainActivity or Activity in most callbacks. Each cast sits inside a try, so a
     * different context makes that step throw, print a stack trace and be skipped.
     */
    Context context;
    /**
     * Page that the retry button reloads. It starts as the constructor argument and is later
     * replaced by each link the WebView is allowed to load itself.
     */
    String url;
    WebView webView;

    /**
     * When true, retry and navigation skip the online check, and finished pages are never recorded
     * for the cache.
     */
    boolean allowOffline;
    ProgressWheel progressWheel;
    WebViewFragment webViewFragment;

    NavController navController;

    /**
     * Set once in the constructor. When true, app links that are not handled by the first branch
     * in shouldOverrideUrlLoading go through its path-based routing instead of direct openUrl.
     */
    boolean searchStandalone = false;

    BaseValues baseValues;

    public DeepLinkWebViewClient(Context context, String url, WebView webView, ProgressWheel progressWheel, boolean allowOffline, BaseValues baseValues, NavController navController, WebViewFragment webViewFragment) {
        this.context = context;
        this.url = url;
        this.navController = navController;

        try {
            if(url != null && url.contains("player/play.html")){

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.allowOffline = allowOffline;
        this.baseValues = baseValues;
        this.webViewFragment = webViewFragment;
        // A null url makes contains throw NullPointerException here. The catch leaves
        // searchStandalone false.
        try {
            if (this.url.contains("searchStandalone.html")) {
                searchStandalone = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for the custom scheme with host "app", or for http/https whose host equals
     * the domain or ends with a dot plus the domain. Because of that dot, a host that only ends
     * with the same letters is rejected. Null, unparsable or scheme-less/host-less links and any
     * other scheme return false.
     */
    private static boolean isAppLink(String link) {
        if (link == null) {
            return false;
        }
        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            if (scheme.equalsIgnoreCase("coobook")) {
                return host.equals("app");
            }
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                return host.equals("thecookbk.com") || host.endsWith(".thecookbk.com");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick retry or abort. If retry finds the
     * device still offline without allowOffline, it shows a fresh copy of this dialog, repeating
     * until the device is online or the user aborts.
     */
    private AlertDialog buildErrorDialog(String msg) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.error))
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (BaseValues.isOnline(context, true) || allowOffline) {
                                // Undoes the hiding done by the error paths before reloading the
                                // stored url.
                                progressWheel.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            } else {
                                buildErrorDialog(context.getString(R.string.you_are_offline)).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.abort), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ((Activity) context).onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                })
                .create();

    }

    /**
     * The first three data sets are loaded in MainActivity with a load call before being read;
     * featured JSON, followed categories and the shopping list are only read. Each fetch has its
     * own try, so one failure just leaves that value null and skips its injection.
     * startTimeline(true) is still queued even when all six are null.
     */
    public void injectStoredJson() {
        try {
            // post queues the work on the WebView's thread, where evaluateJavascript must be
            // called. It runs after the current callback returns.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((MainActivity) context).loadFavouritesJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Null means the data is not injected. A value stays null when its getter
                    // throws or returns null.
                    String favourites = null, mealPlan = null, recentRecipe = null, featuredJson = null, followedCategories = null, shoppingListJSON = null;
                    try {
                        favourites = ((MainActivity) context).getFavouritesJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        ((MainActivity) context).loadMealPlanJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        mealPlan = ((MainActivity) context).getMealPlanJSON();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        ((MainActivity) context).loadRecentRecipeJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        recentRecipe = ((MainActivity) context).getRecentRecipeJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        featuredJson = ((MainActivity) context).getFeaturedJSON();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        followedCategories = ((MainActivity) context).getFollowedCategoriesJSON();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        shoppingListJSON = ((MainActivity) context).getShoppingListJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {

                        // Each value is concatenated straight into an assignment, so the string
                        // must already be a valid JavaScript expression such as a JSON literal.
                        // For example, [{"id":1}] becomes the script
                        // javascript:recentRecipeJSON=[{"id":1}], and in that script the
                        // "javascript:" prefix parses as a statement label.
                        if (recentRecipe != null) {
                            try {
                                webView.evaluateJavascript("javascript:recentRecipeJSON=" + recentRecipe, null);

                                try {
                                    // The full JSON text is sent to analytics together with the
                                    // current language and country. A failure there does not undo
                                    // the injection.
                                    BaseValues.logAnalytics("Webview Json", " recentRecipeJSON= " + recentRecipe, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        if (mealPlan != null) {

                            try {
                                webView.evaluateJavascript("javascript:mealPlanJSON=" + mealPlan, null);


                                try {
                                    BaseValues.logAnalytics("Webview Json", " mealPlanJSON= " + mealPlan, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        if (favourites != null) {

                            try {
                                webView.evaluateJavascript("javascript:favouriteJSON=" + favourites, null);

                                try {
                                    BaseValues.logAnalytics("Webview Json", " favouriteJSON= " + favourites, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        if (featuredJson != null) {

                            try {
                                webView.evaluateJavascript("javascript:featuredJSON=" + featuredJson, null);

                                try {
                                    BaseValues.logAnalytics("Webview Json", " featuredJSON= " + featuredJson, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        if (followedCategories != null) {

                            try {
                                webView.evaluateJavascript("javascript:followedCategories=" + followedCategories, null);

                                try {
                                    BaseValues.logAnalytics("Webview Json", " followedCategories= " + followedCategories, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        if (shoppingListJSON != null) {

                            try {
                                webView.evaluateJavascript("javascript:shoppingListJSON=" + shoppingListJSON, null);

                                try {
                                    BaseValues.logAnalytics("Webview Json", " shoppingListJSON= " + shoppingListJSON, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        //start the timeline after data has been injected
                        try {
                            // The callback only logs the value the script returns.
                            // evaluateJavascript reports a function that returns nothing as the
                            // string "null".
                            webView.evaluateJavascript("javascript:startTimeline(true);", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    try {
                                        Log.e("startTimeline", s + " callback");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            // Cleared once startTimeline has been queued, whether or not any data
                            // was injected. If evaluateJavascript throws, the flag stays set.
                            MainActivity.storedJsonPending = false;
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } catch (Exception e) {
                        // Reached only by exceptions that escape the inner tries around each
                        // injection.
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The three steps below each have their own try, so a failure in one never stops the
        // others.
        super.onPageFinished(view, url);
        try {
            // Stored JSON is injected only while MainActivity's injectStoredJsonOnFinish flag is
            // set. Otherwise only the progress wheel and cache steps run.
            if (((MainActivity) context).injectStoredJsonOnFinish) {
                injectStoredJson();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Hidden on every finished load, including pages that ended in an error.
            progressWheel.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The finished URL is both checked and stored. Pages opened with allowOffline are
            // never added.
            if (url.contains("enableappcache=true") && !allowOffline) {
                baseValues.db_sqlite_operations_others.insertCacheUrl(url);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * The override does nothing and does not call super. Within this class, the progress wheel is
     * shown only by the retry button.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            // A failed host lookup is treated here as being offline. This callback also fires for
            // subresources, so only a failed lookup of the page itself hides the page and shows
            // the dialog.
            if (error.getErrorCode() == ERROR_HOST_LOOKUP && request.isForMainFrame()) {
                webView.setVisibility(View.INVISIBLE);
                buildErrorDialog(context.getString(R.string.you_are_offline)).show();
            }

            // Logging runs for every error, including subresource errors that the check above
            // ignores.
            Log.e("error", error.getErrorCode() + " " + error.getDescription());
            Log.e("error", request.getUrl().getPath());

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Called after the handling, outside the try, so it runs even when the handling throws.
        super.onReceivedError(view, request, error);
    }

    /**
     * this.url is overwritten only by a link that is not consumed, so the retry button loads the
     * page the WebView goes to, not an app link handled here. Returning true keeps the WebView
     * from loading the link itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
        try {
            if (url != null && url.contains("player/play.html")) {
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Branches are tried in order: search activation, date picker, keyboard, then any other
        // app link. The first three skip links containing "/openurl/", so
        // ".../openurl/showkeyboard" falls through to the general app-link branch instead.
        try {
            if (requestedUrl != null && isAppLink(requestedUrl) && !requestedUrl.contains("/openurl/") && (requestedUrl.contains("/activatesearch") || requestedUrl.contains("/activateVoiceSearch"))) {
                // Both activation links are consumed. Only "/activateVoiceSearch" does more than
                // log, by driving the voice search view.
                if (requestedUrl.contains("/activateVoiceSearch")) {

                    try {
                        BaseValues.logAnalytics("Voice assistant", " open deeplink- " + requestedUrl, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    try {
                        ((MainActivity) context).voiceSearchView.onClick(((MainActivity) context).voiceSearchView.findViewById(R.id.bt_voice));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The link is consumed even when the click throws.
                    return true;
                }else{
                    try {
                        BaseValues.logAnalytics("Voice assistant", " open deeplink- " + requestedUrl, "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            } else if (requestedUrl != null && isAppLink(requestedUrl) && !requestedUrl.contains("/openurl/") && requestedUrl.contains("/showDatePicker")) {
                try {
                    // If showDatePicker() throws, no return is reached, so the link falls through to the
                    // offline check and default loading.
                    webViewFragment.showDatePicker();
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestedUrl != null && isAppLink(requestedUrl) && !requestedUrl.contains("/openurl/") && requestedUrl.contains("/showkeyboard")) {
                // Forces the soft keyboard open, gives the WebView focus, then asks the page to
                // focus #detailsInput. If the page has no $ function, the two scripts fail inside
                // the page and no Java exception reaches this catch.
                try {

                    (((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)))
                            .toggleSoftInputFromWindow(
                                    webView.getApplicationWindowToken(),
                                    InputMethodManager.SHOW_FORCED, 0);
                    webView.requestFocus();

                    webView.evaluateJavascript("javascript:$('#detailsInput').trigger('focus');", null);
                    webView.evaluateJavascript("javascript:$('#detailsInput').focus()", null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Consumed whether or not the keyboard steps succeeded.
                return true;

            } else if (requestedUrl != null && isAppLink(requestedUrl) && context != null) {
                // When injectStoredJsonOnFinish, searchStandalone and linksInSecondActivity are all
                // false, every app link goes straight to openUrl(...) and is consumed at the final
                // return true.
                if (!((MainActivity) context).injectStoredJsonOnFinish && !searchStandalone && !((MainActivity) context).linksInSecondActivity) {
                    ((MainActivity) context).openUrl(requestedUrl, "", false, navController);
                } else {
                    //check if video url, in case so open video details
                    if (requestedUrl.contains("cookbookVideos.php")) {
                        ((MainActivity) context).openUrl(URLDecoder.decode(requestedUrl, "UTF-8"), "", false, navController);
                        // Video links are URL-decoded as UTF-8 before opening in this activity.
                        // For example, "%2F" becomes "/" and "+" becomes a space.
                        return true;
                    } else if (requestedUrl.contains("/openurl") || requestedUrl.contains("/recipe/") || requestedUrl.contains("/category") || requestedUrl.contains("/search") || requestedUrl.contains("/recipecategory") || requestedUrl.contains("/mealplan") || requestedUrl.contains("/shoppinglist") || requestedUrl.contains("/favourites") || requestedUrl.contains("/viewCollections") || requestedUrl.contains("/viewforks") || requestedUrl.contains("/settings") || requestedUrl.contains("/viewofflinecats")) {
                        // Links matching any listed path hide the bars and open in a new
                        // MainActivity instead of this one. These are plain substring checks, so
                        // "/category" also matches "/categoryList".
                        try {

                            ((MainActivity) context).setBarsHidden(true, true, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // Only openurl/ and openurl2/ links get extra parameters; both checks
                            // are needed because "openurl2/" does not contain "openurl/".
                            // "#noparams" anywhere in the link turns this off. The builder is
                            // chosen by whether a "?" is already present.
                            if ((requestedUrl.contains("openurl/") || requestedUrl.contains("openurl2/")) && !requestedUrl.contains("#noparams")) {
                                if (requestedUrl.contains("?")) {
                                    requestedUrl = requestedUrl + baseValues.append_UrlParameters();
                                } else {
                                    requestedUrl = requestedUrl + baseValues.getUrlParameters();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // The new instance receives the link as "deeplinkURL" and is marked with
                        // "secondmainactivity" = true.
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("deeplinkURL", requestedUrl);
                        intent.putExtra("secondmainactivity", true);
                        context.startActivity(intent);
                        return true;
                    } else {
                        ((MainActivity) context).openUrl(requestedUrl, "", false, navController);
                        // Any other app link opens in this activity.
                        return true;
                    }

                }


                // Reached only after the direct openUrl call above. The link is consumed so the
                // WebView does not load it.
                return true;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached for null or non-app links, a failed date picker and any exception in the routing
        // above. The link becomes the retry target.
        url = requestedUrl;
        // Offline without allowOffline, the link is consumed and the dialog shown instead of
        // letting the load fail. The wheel and the WebView are hidden, and retry later reloads
        // this link.
        if (!BaseValues.isOnline(context, true) && !allowOffline) {
            progressWheel.setVisibility(View.INVISIBLE);
            buildErrorDialog(context.getString(R.string.you_are_offline)).show();
            webView.setVisibility(View.INVISIBLE);
            return true;
        }
        // The default WebViewClient returns false here, which lets the WebView load the link
        // itself.
        return super.shouldOverrideUrlLoading(view, requestedUrl);
    }
}
