/*
 * Lets the user type up to three ingredients one at a time, then opens an ingredient search in
 * MainActivity. On Enter with non-blank text, each entry field hides itself, shows a pulsing chip
 * that mirrors the text, and reveals the next field. The first entry also slides in the search
 * button. Reset and the two back buttons undo back to step one, two or three, clearing the later
 * entries. The whole step state lives in view visibility and EditText contents, with no fields.
 * The hidden entry fields keep their text and are what the search button reads.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.R;

import java.net.URLEncoder;

public class RecipeDiscoverFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Same back handling as the offline categories screen: every back press is delegated
            // to MainActivity.handleBack while this fragment is started.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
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
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recipe_discover, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Uses different setBarsHidden arguments from the offline categories screen; a
        // non-MainActivity host makes the cast throw, and the call is skipped.
        try {
            ((MainActivity) getActivity()).setBarsHidden(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button searchButton = view.findViewById(R.id.searchButtonDiscover);
        EditText editQuery = view.findViewById(R.id.edittextquerydiscover);
        EditText editQuery2 = view.findViewById(R.id.editText2querydiscover);
        EditText editQuery3 = view.findViewById(R.id.editText3querydiscover);
        ImageView resetButton = view.findViewById(R.id.imageReset);
        ImageView backToSecondButton = view.findViewById(R.id.imageBackToSecond);
        ImageView backToThirdButton = view.findViewById(R.id.imageBackToThird);
        EditText textQuery1 = view.findViewById(R.id.textQuery);
        EditText textQuery2 = view.findViewById(R.id.textQuery2);
        EditText textQuery3 = view.findViewById(R.id.textQuery3);
        LinearLayout firstRow = view.findViewById(R.id.firstRowSearch);
        LinearLayout secondRow = view.findViewById(R.id.linearResults2);
        LinearLayout thirdRow = view.findViewById(R.id.linearResults3);
        RelativeLayout chip1 = view.findViewById(R.id.chipDiscover1);
        RelativeLayout chip2 = view.findViewById(R.id.chipDiscover2);
        RelativeLayout chip3 = view.findViewById(R.id.chipDiscover3);
        // Step one handler: only a key-down Enter with text that is not just whitespace advances;
        // returning true consumes that Enter. Everything else returns false so normal typing still
        // reaches the field.
        View.OnKeyListener actionListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!editQuery.getText().toString().trim().isEmpty()) {
                            secondRow.setVisibility(View.VISIBLE);
                            editQuery.setVisibility(View.GONE);
                            chip1.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.Pulse).duration(300).playOn(chip1);
                            searchButton.setVisibility(View.VISIBLE);
                            // The search button appears after the first ingredient, so a search
                            // can run with one, two or three entries.
                            YoYo.with(Techniques.SlideInUp).duration(700).playOn(searchButton);
                            textQuery1.setText(editQuery.getText().toString());
                            editQuery2.setVisibility(View.VISIBLE);
                            // Focus moves to the second field so the user can keep typing without
                            // tapping.
                            editQuery2.requestFocus();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
        editQuery.setOnKeyListener(actionListener);
        // Step two mirrors step one but leaves the search button as it is and reveals the third
        // row.
        editQuery2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!editQuery2.getText().toString().trim().isEmpty()) {
                            thirdRow.setVisibility(View.VISIBLE);
                            editQuery2.setVisibility(View.GONE);
                            chip2.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.Pulse).duration(300).playOn(chip2);
                            textQuery2.setText(editQuery2.getText().toString());
                            editQuery3.setVisibility(View.VISIBLE);
                            editQuery3.requestFocus();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Last step: nothing further is revealed, so after this Enter only the back and reset
        // buttons change the state.
        editQuery3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!editQuery3.getText().toString().trim().isEmpty()) {
                            editQuery3.setVisibility(View.GONE);
                            chip3.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.Pulse).duration(300).playOn(chip3);
                            textQuery3.setText(editQuery3.getText().toString());
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Returns to step one and clears all three entry fields, so a later search cannot pick up
        // stale text. textQuery2 and textQuery3 keep their old text, but their chips are hidden
        // until new entries overwrite it.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chip1.setVisibility(View.GONE);
                    chip2.setVisibility(View.GONE);
                    chip3.setVisibility(View.GONE);
                    firstRow.setVisibility(View.VISIBLE);
                    secondRow.setVisibility(View.GONE);
                    thirdRow.setVisibility(View.GONE);
                    editQuery.setVisibility(View.VISIBLE);
                    editQuery.getText().clear();
                    textQuery1.getText().clear();
                    editQuery2.getText().clear();
                    editQuery3.getText().clear();
                    editQuery.requestFocus();
                    searchButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Rolls back to step two and keeps the first ingredient and the search button.
        backToSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chip2.setVisibility(View.GONE);
                    chip3.setVisibility(View.GONE);
                    secondRow.setVisibility(View.VISIBLE);
                    thirdRow.setVisibility(View.GONE);
                    editQuery2.setVisibility(View.VISIBLE);
                    textQuery2.getText().clear();
                    editQuery2.getText().clear();
                    editQuery3.getText().clear();
                    editQuery2.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Rolls back to step three and keeps the first two ingredients.
        backToThirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chip3.setVisibility(View.GONE);
                    thirdRow.setVisibility(View.VISIBLE);
                    editQuery3.setVisibility(View.VISIBLE);
                    textQuery3.getText().clear();
                    editQuery3.getText().clear();
                    editQuery3.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Joins the hidden entry fields with commas. "chicken", "" and "rice" give
                    // "chicken,rice". An empty first field with "rice" second gives ",rice". The
                    // emptiness check runs before trim, so whitespace-only text still adds a
                    // comma.
                    String query = "";
                    if (!editQuery.getText().toString().isEmpty()) {
                        query = query + editQuery.getText().toString().trim();
                    }
                    if (!editQuery2.getText().toString().isEmpty()) {
                        query = query + "," + editQuery2.getText().toString().trim();
                    }
                    if (!editQuery3.getText().toString().isEmpty()) {
                        query = query + "," + editQuery3.getText().toString().trim();
                    }
                    // URLEncoder.encode uses form encoding: "chicken,rice" becomes
                    // "chicken%2Crice", and spaces become '+'.
                    String url = "http://app.example/openurl2/" +
                            "file:///android_asset/play/searchStandalone.html?" +
                            "ingredients&q=" +
                            URLEncoder.encode(query, "UTF-8");
                    try {
                        // If the parameters can't be appended, the search still opens with the
                        // bare url.
                        url = url + ((MainActivity) getActivity()).baseValues.append_UrlParameters();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The search runs inside MainActivity: the url travels as the "deeplinkURL"
                    // extra, together with the "secondmainactivity" flag set to true.
                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    mainIntent.putExtra("deeplinkURL", url);
                    mainIntent.putExtra("secondmainactivity", true);
                    startActivity(mainIntent);
                    Log.d("gaewwewe", query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
