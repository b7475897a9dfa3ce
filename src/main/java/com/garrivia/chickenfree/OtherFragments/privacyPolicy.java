/*
 * Shows the privacy-policy layout and logs an analytics event each time its view is created.
 * onCreate registers a back callback tied to the fragment's lifecycle. The close card calls the
 * activity's onBackPressed, which goes through the same dispatcher. onResume hides MainActivity's
 * header layouts, sets the privacy title and expands the app bar.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.R;

/**
 * This screen routes the back button and its own close button through MainActivity.handleBack.
 */
public class privacyPolicy extends Fragment {
    public privacyPolicy() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Enabled from creation. Passing the fragment as owner makes the dispatcher use it
            // only while the fragment is started and drop it on destroy.
            OnBackPressedCallback onBackCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        try {
            // Unlike the settings events, the language goes in the second argument and the country
            // in the third.
            BaseValues.logAnalytics("Privacy Policy", "Language- " + BaseValues.selected_language, " Country- " + BaseValues.simcountry, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CardView closeButton = view.findViewById(R.id.button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // onBackPressed goes through the OnBackPressedDispatcher, so this reaches the
                    // callback registered in onCreate.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Reapplied on every resume so the headers stay hidden and the title is correct after
        // returning to this screen.
        try {
            ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);
            getActivity().setTitle(getString(R.string.privacy));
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
}
