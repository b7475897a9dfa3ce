/*
 * Loads a recipe import page in a WebView for a link that arrives as a share, as a view intent or
 * as extras from inside the app. onCreate sets up window progress, the analytics-backed
 * BaseValues, the title and the WebView. It then calls readIntentData, which builds the request
 * URL into the url field, and startImport, which closes the screen when url is empty or installs
 * the page client and loads the page. loadRecipePage checks connectivity, shows the page and logs
 * an import event. When offline it opens a retry dialog that calls loadRecipePage again.
 */
package com.garrivia.chickenfree.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.AnalyticsApplication;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.RecipeWebViewClient;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ImportActivity extends AppCompatActivity {
	WebView webView;
	RelativeLayout loadingLayout;
	/**
	 * Full request URL built by readIntentData; an empty, null or "null" value makes startImport
	 * finish the activity.
	 */
	String url = "";
	BaseValues baseValues;
	ProgressWheel progressWheel;
	/**
	 * Set true only for ACTION_VIEW intents, and passed with deepLinkUrl to the page client.
	 */
	Boolean deepLink = false;
	String deepLinkUrl = "";
	/**
	 * Suffix for the analytics label; set for share, view and "source"-extra launches, otherwise
	 * left empty.
	 */
	String sourceTag = "";

	/**
	 * Builds a non-cancelable dialog whose Retry button reruns loadRecipePage and whose Cancel
	 * button closes the screen; the caller must show it.
	 */
	private AlertDialog createDialog(String message) {
		return new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.importing_recipe)).setMessage(message).setPositiveButton(getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				loadRecipePage();
			}
		}).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace(); }
			}
		}).create();
	}

	void loadRecipePage() {
		// Starts as the full request URL and is narrowed to the original link for analytics when
		// the URL has the expected shape.
		String recipeUrl = url;
		// No active network info is treated as offline, and the retry dialog replaces the load.
		if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
			createDialog(getString(R.string.no_internet)).show();
		} else {
			try {
				progressWheel.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// The page client set in startImport is already installed here, so it receives
				// this first load.
				webView.loadUrl(url);
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", url);
				map.put("country", BaseValues.simcountry);
				map.put("language", BaseValues.selected_language);
				try {
					// Takes the text between ".php?u=" and "&email" and URL-decodes it; for
					// example "x.php?u=a%2Fb&email=c" gives "a/b". Without the marker, index 1
					// throws, and recipeUrl keeps the full URL.
					recipeUrl = Uri.decode(url.split(Pattern.quote(".php?u="))[1].split("&email")[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The label joins the fixed text with sourceTag, so each entry path is told apart
				// in analytics.
				BaseValues.logAnalytics("Forking", "New recipe import #" + sourceTag, recipeUrl, true);
			} catch (Exception e) {   e.printStackTrace();  }
		}
	}

	/**
	 * Relies on readIntentData having filled url and the deep-link fields; any failure here closes
	 * the screen.
	 */
	public void startImport() {
		try {
			if (url == null|| url.equals("null") || url.isEmpty()) {
				finish();
			}else {
				// The client is set before loadUrl so that it handles the first page, and it gets
				// the views and deep-link state it works with.
				webView.setWebViewClient(new RecipeWebViewClient(ImportActivity.this, url, loadingLayout, webView, progressWheel, deepLink, baseValues, deepLinkUrl));
				loadRecipePage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				finish();
			} catch (Exception ex) {
				ex.printStackTrace(); }
		}
	}


	/**
	 * Picks one of three URL forms by intent action: ACTION_SEND with text, ACTION_VIEW, or any
	 * other launch using the "url" and "source" extras. Each form joins a fixed Base64-decoded
	 * prefix, the encoded link, baseValues.append_UrlParameters() and a source parameter. Any
	 * exception finishes the activity.
	 */
	public void readIntentData() {
		try {
			final String action = getIntent().getAction();
			if(action != null && action.equalsIgnoreCase(Intent.ACTION_SEND) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
				url = new String(Base64.decode("aHR0cDovL2Nvb2tib29rYXBwLmluL2Nvb2tib29rcHJvL3N1cGVyL3dlYi5waHA/dT0=", Base64.DEFAULT)) + Uri.encode(getIntent().getStringExtra(Intent.EXTRA_TEXT)) + baseValues.append_UrlParameters() + "&source=browserShare";
				sourceTag = "#browserShare";
				// Blanking url here makes startImport finish the screen.
				if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) { }else{ url = ""; } }else if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
				Uri appLinkData = getIntent().getData();
				// Rebuilds the link from scheme, host and path only, so the query and fragment of
				// the incoming data are dropped.
				URL linkUrl = new URL(appLinkData.getScheme(), appLinkData.getHost(), appLinkData.getPath());
				url = new String(Base64.decode("aHR0cDovL2Nvb2tib29rYXBwLmluL2Nvb2tib29rcHJvL3N1cGVyL3dlYi5waHA/dT0=", Base64.DEFAULT)) + Uri.encode(linkUrl.toString()) + baseValues.append_UrlParameters() + "&source=deepLink";
				sourceTag = "#deepLink";
				if (linkUrl.toString() != null) {
					deepLink = true;deepLinkUrl = linkUrl.toString() ;
				} else {    url = ""; }
			}else {
				String sourceParam = "";
				try {
					if (getIntent().hasExtra("source")) {
						// The source extra is URL-encoded for the query and used unencoded in the
						// analytics tag.
						sourceParam = "&source=" + Uri.encode(getIntent().getStringExtra("source"));
						sourceTag = "#" + getIntent().getStringExtra("source");
					} else {
						sourceParam = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					sourceParam = "";
				}
				url = new String(Base64.decode("aHR0cDovL2Nvb2tib29rYXBwLmluL2Nvb2tib29rcHJvL3N1cGVyL3dlYi5waHA/dT0=", Base64.DEFAULT)) + Uri.encode(getIntent().getStringExtra("url")) + baseValues.append_UrlParameters() + sourceParam;
				// A missing "url" extra blanks url, so startImport finishes the screen.
				if (getIntent().getStringExtra("url") != null) {
				} else {   url = "";	}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				finish();
			} catch (Exception ex) {
				ex.printStackTrace(); }
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_import);
			setSupportProgressBarIndeterminateVisibility(true);
			setSupportProgressBarVisibility(true);
			if (getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
			progressWheel = findViewById(R.id.progressWheel);
			Tracker tracker = null;
			// If the tracker cannot be obtained, tracker stays null and BaseValues is still built
			// with it.
			try { GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
				AnalyticsApplication application = (AnalyticsApplication) getApplication();
				tracker = application.getDefaultTracker();
			} catch (Exception e) {    e.printStackTrace();    }
			// Built before readIntentData, which calls append_UrlParameters on it.
			baseValues = new BaseValues(this, tracker, FirebaseAnalytics.getInstance(this));
			try {
				// getExtras() is null when the intent carries no extras; the outer catch then
				// falls back to the default title.
				if (getIntent().getExtras().containsKey("title")) {
					try {
						setTitle(getIntent().getStringExtra("title")); } catch (Exception e) {
						setTitle(getString(R.string.importing));
						e.printStackTrace();
					}
				} else {
					setTitle(getString(R.string.importing));
				}
			} catch (Exception e) {
				try {
					setTitle(getString(R.string.importing)); } catch (Exception ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
			}
			loadingLayout = findViewById(R.id.loadingLayout);
			webView = findViewById(R.id.webView);
			try {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// Window progress runs from 0 to 10000 and the page's from 0 to 100.
						setProgress(progress * 100);
					}        }); }catch (Exception e) {   e.printStackTrace();   }
			// Order matters: startImport reads url, deepLink and deepLinkUrl as readIntentData
			// leaves them.
			readIntentData();
			startImport();
		} catch (Exception e) {
			e.printStackTrace();}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the import screen rather than navigating to a parent activity.
		if (item.getItemId() == android.R.id.home) {
			try {  finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
