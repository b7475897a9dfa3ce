package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.adapters.RecipeDetailAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The recipe screen: one list whose rows RecipeDetailAdapter draws for the recipe in the
 * "recipe" argument. A recipe handed without ingredients (only its short code and name, as the
 * shopping list, the meal planner and /recipe/ links hand it) is first loaded from the server by
 * its code: ?page=<short code>&type=recipe answers one object with the keys name, ingredients and
 * directions (JSON arrays of strings) and, where known, image, thumb, duration, servings, calories,
 * protein, fat and carbs. Offline, or on a failed or unreadable answer, the screen shows what it was handed.
 */
public class RecipeFragment extends Fragment {

    /** the pop-in ad handed on to related recipes; no ad service loads one here */
    public Object popInAd;
    /** the docked row's image, link and type ("cookingmode" adds the recipe code to the link) */
    public String dockedImageUrl, dockedDeeplink, dockedType;

    private View rootView;
    private Recipe recipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recipe, container, false);
        recipe = (Recipe) getArguments().getSerializable("recipe");
        if (recipe.getIngredientsArrayList().isEmpty() && BaseValues.isOnline(getActivity(), false)) {
            try {
                new RecipeLoadTask(((MainActivity) getActivity()).baseValues).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception taskError) {
                taskError.printStackTrace();
                showRecipe();
            }
        } else {
            showRecipe();
        }
        return rootView;
    }

    private void showRecipe() {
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
    }

    /**
     * Loads the recipe by its short code, then builds the screen.
     */
    public class RecipeLoadTask extends AsyncTask<Void, Void, Void> {
        final BaseValues baseValues;

        RecipeLoadTask(BaseValues baseValues) {
            this.baseValues = baseValues;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String decodedUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                String url = decodedUrl +
                        "?page=" + recipe.getShortCode() + "&type=recipe" +
                        baseValues.append_UrlParameters();

                baseValues.syncHttpClient.get(url, new AsyncHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // name, ingredients and directions must be there; a missing other key keeps its value
                            JSONObject json = new JSONObject(new String(responseBody));
                            String name = json.getString("name");
                            String ingredients = json.getString("ingredients");
                            JSONArray steps = json.getJSONArray("directions");
                            ArrayList<String> directions = new ArrayList<>();
                            for (int i = 0; i < steps.length(); i++) {
                                directions.add(steps.getString(i));
                            }
                            recipe.setRecipeName(name);
                            recipe.setIngredients(ingredients);
                            recipe.setDirectionsArrayList(directions);
                            recipe.setImgUrl(json.optString("image", recipe.getImgUrl()));
                            recipe.setThumb_url(json.optString("thumb", recipe.getThumb_url()));
                            recipe.setDuration(json.optString("duration", recipe.getDuration()));
                            recipe.setServings(json.optString("servings", recipe.getServings()));
                            recipe.setCalValue(json.optString("calories", recipe.getCalValue()));
                            recipe.setProtValue(json.optString("protein", recipe.getProtValue()));
                            recipe.setFatValue(json.optString("fat", recipe.getFatValue()));
                            recipe.setCarbValue(json.optString("carbs", recipe.getCarbValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                showRecipe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
