/*
 * Shows a web page chosen by the arguments and hands page events to DeepLinkWebViewClient. A
 * missing argument bundle counts as empty, and a fresh BaseValues is built when the host is not
 * MainActivity or has none. With "params", the shared parameters are joined in one of two ways,
 * depending on whether the URL already has a query. The keep-screen-on flag set for "cookingmode"
 * is cleared when the view is destroyed. The client receives this fragment and may open
 * showDatePicker, whose result onDateSet writes back into the page through JavaScript.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.DeepLinkWebViewClient;
import com.garrivia.chickenfree.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the page of its "url" argument under its "title" through a DeepLinkWebViewClient.
 * "params" adds the shared URL parameters; "cookingmode" keeps the screen on.
 */
public class WebViewFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Kept as a field because onDateSet runs later, from the picker, and needs the page's view.
     */
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        BaseValues baseValues;
        try {
            baseValues = ((MainActivity) getActivity()).baseValues;
            if (baseValues == null)
                baseValues = new BaseValues(getActivity(), null, null);
        } catch (Exception e) {
            baseValues = new BaseValues(getActivity(), null, null);
        }
        String url = args.getString("url");
        if (args.getBoolean("params", false))
            url = url + (url.contains("?") ? baseValues.append_UrlParameters() : baseValues.getUrlParameters());
        if (args.getBoolean("cookingmode", false))
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String title = args.getString("title");
        if (title != null && !title.isEmpty())
            getActivity().setTitle(title);
        // Stays null when the fragment is not inside a NavHost, and the client is given null then.
        NavController navController = null;
        try {
            navController = NavHostFragment.findNavController(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DeepLinkWebViewClient(getActivity(), url, webView, (ProgressWheel) view.findViewById(R.id.progressWheel), false, baseValues, navController, this));
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing is unconditional; clearing a flag that was never set has no effect.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    /**
     * The date picker a page asks for with /showDatePicker.
     */
    public void showDatePicker() {
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date.
        DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                .show(getParentFragmentManager(), "Datepickerdialog");
    }

    /**
     * The picked date goes into the page's #detailsInput, the field /showkeyboard focuses.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so January arrives as 0 and is written as 01, and the year is
        // padded to four digits; Locale.ROOT keeps ASCII digits in the text whatever locale
        // LanguageFragment applied.
        webView.evaluateJavascript(String.format(Locale.ROOT, "javascript:$('#detailsInput').val('%04d-%02d-%02d');", year, monthOfYear + 1, dayOfMonth), null);
    }
}
