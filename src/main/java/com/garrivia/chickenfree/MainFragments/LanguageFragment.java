/*
 * Offers the languages listed in R.array.language_codes and applies the one tapped. A pick stores
 * the code under "lang" in the package-named preferences, copies it to
 * BaseValues.selected_language, switches the activity's locale and logs the change. Whether a code
 * was already stored decides the next step: onboarding after the very first pick, back to the
 * previous screen otherwise.
 */
package com.garrivia.chickenfree.MainFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lets the user pick the app's language: stored under "lang" and applied. The first pick (no
 * language stored yet) goes on to the onboarding slides; later picks return.
 */
public class LanguageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_language, container, false);
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        ArrayList<String> names = new ArrayList<>();
        // Each name is written in its own language, so code "fr" shows "français"; names keep the
        // order of codes, which lets the click position index codes directly.
        for (String code : codes) {
            Locale locale = new Locale(code);
            names.add(locale.getDisplayLanguage(locale));
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    // Read before the put below; checked afterwards it would always be false and
                    // onboarding would never open.
                    boolean firstPick = !prefs.contains("lang");
                    prefs.edit().putString("lang", codes[position]).apply();
                    BaseValues.selected_language = codes[position];
                    MainActivity.setLocale(getActivity(), new Locale(codes[position]));
                    BaseValues.logAnalytics("Language", "Language changed", "Language- " + BaseValues.selected_language + " Country- " + BaseValues.simcountry, false);
                    if (firstPick) {
                        MainActivity.replaceFragment(new OnboardingSlideFragment(), "onboarding", getParentFragmentManager(), true);
                    } else {
                        getParentFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    // Any error is only printed, so steps already done, such as the stored code,
                    // stay in effect.
                    e.printStackTrace();
                }
            }
        });
        return list;
    }
}
