/*
 * Shows the names of the recipes in one collection as a plain list. The collection comes from the
 * Category in the "category" argument. When its name equals the current language's favourites
 * string, the favourited recipes are read instead of a named collection. Both sources are reached
 * through the host MainActivity's baseValues.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.R;

import java.util.ArrayList;

/**
 * Lists the recipes of the collection named by the "category" argument (type "collections").
 */
public class CollectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collections, container, false);
        Category category = (Category) getArguments().getSerializable("category");
        // The host must be MainActivity, or this cast throws.
        BaseValues baseValues = ((MainActivity) getActivity()).baseValues;

        // Favourites is the collection of the favourited recipes.
        ArrayList<String> recipeNames = new ArrayList<>();
        // The match uses the localized string, so a favourites name saved in another language is
        // looked up as an ordinary collection.
        for (Recipe recipe : category.getName().equals(getString(R.string.favourites))
                ? baseValues.db_sqlite_operations.readAllFavourites()
                : baseValues.db_sqlite_operations_collections.readRecipesOfCollection(category.getName()))
            recipeNames.add(recipe.getRecipeName());
        ListView listView = rootView.findViewById(R.id.collection_recipes_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_list_smaller, R.id.text_view, recipeNames));
        return rootView;
    }
}
