package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.adapters.RecipeDetailAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The recipe screen: one list whose rows RecipeDetailAdapter draws for the recipe in the
 * "recipe" argument.
 */
public class RecipeFragment extends Fragment {

    /** the pop-in ad handed on to related recipes; no ad service loads one here */
    public Object popInAd;
    /** the docked row's image, link and type ("cookingmode" adds the recipe code to the link) */
    public String dockedImageUrl, dockedDeeplink, dockedType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipe, container, false);
        Recipe recipe = (Recipe) getArguments().getSerializable("recipe");

        // One key a row; positionList gives an ingredient row its ingredient's index.
        ArrayList<String> textList = new ArrayList<>();
        ArrayList<Integer> positionList = new ArrayList<>();
        for (String key : new String[]{"mainImg", "info", "optionsStartCooking", "optionsMealPlan", "ingredientsTitle"}) {
            textList.add(key);
            positionList.add(-1);
        }
        for (int i = 0; i < recipe.getIngredientsArrayList().size(); i++) {
            textList.add("ingredients");
            positionList.add(i);
        }
        for (String key : new String[]{"directionsTitle", "directions", "calorie", "share", "RelatedTitle", "related", "explore", "dmca"}) {
            textList.add(key);
            positionList.add(-1);
        }
        if (dockedImageUrl != null) {
            textList.add("nativead");
            positionList.add(-1);
        }

        Typeface typeface = null;
        RecyclerView recyclerView = rootView.findViewById(R.id.recipe_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecipeDetailAdapter(getActivity(), recipe, positionList, textList, textList.size(),
                ((MainActivity) getActivity()).baseValues, false, rootView, typeface, typeface, typeface, typeface, typeface,
                getActivity().getSupportFragmentManager(), ImageLoader.getInstance(), rootView, this, null, null,
                NavHostFragment.findNavController(this)));
        return rootView;
    }
}
