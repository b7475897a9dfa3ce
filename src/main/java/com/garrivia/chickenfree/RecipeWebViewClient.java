package com.garrivia.chickenfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Data.BaseValues;

/**
 * WebViewClient of the import page: hides the loading layout and the progress wheel once the page
 * is done, and shows a non-cancelable offline dialog with retry and cancel. It is given the
 * deep-link state of an import opened from a link (deepLink, deepLinkUrl).
 */
public class RecipeWebViewClient extends WebViewClient {
    Context context;
    String url;
    RelativeLayout loadingLayout;
    WebView webView;
    ProgressWheel progressWheel;
    Boolean deepLink;
    BaseValues baseValues;
    String deepLinkUrl;

    public RecipeWebViewClient(Context context, String url, RelativeLayout loadingLayout, WebView webView, ProgressWheel progressWheel, Boolean deepLink, BaseValues baseValues, String deepLinkUrl) {
        this.context = context;
        this.url = url;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.deepLink = deepLink;
        this.baseValues = baseValues;
        this.deepLinkUrl = deepLinkUrl;
    }

    /**
     * Not cancelable, so the user must choose retry or cancel. Retry while still offline opens a
     * fresh dialog; cancel closes the import.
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
                            if (BaseValues.isOnline(context, true)) {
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
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ((Activity) context).finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            progressWheel.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            // A failed host lookup is treated here as being offline when the page itself fails;
            // this callback also fires for the page's resources.
            if (error.getErrorCode() == ERROR_HOST_LOOKUP && request.isForMainFrame()) {
                webView.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                buildErrorDialog(context.getString(R.string.you_are_offline)).show();
            }
            Log.e("error", error.getErrorCode() + " " + error.getDescription());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onReceivedError(view, request, error);
    }

    /**
     * this.url is overwritten first, so retry loads the latest link.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
        url = requestedUrl;
        // When offline the load is blocked and the dialog is shown; otherwise the WebView loads it.
        if (!BaseValues.isOnline(context, true)) {
            progressWheel.setVisibility(View.INVISIBLE);
            buildErrorDialog(context.getString(R.string.you_are_offline)).show();
            webView.setVisibility(View.INVISIBLE);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, requestedUrl);
    }
}
