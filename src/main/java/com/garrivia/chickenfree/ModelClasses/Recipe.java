/*
 * Carries one recipe between screens as Serializable data. The ingredients live twice, as the raw
 * text and as a parsed list. setIngredients and setNewIngredientsServing fill both through
 * readIngredients, while setIngredientsArrayList replaces only the list, so after it the text and
 * the list can disagree. The info object is kept as a String and parsed anew on each getInfoJson
 * call, so edits to a returned JSONObject are not stored back.
 */
package com.garrivia.chickenfree.ModelClasses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recipe as the screens pass it around (bundle argument "recipe").
 */
public class Recipe implements Serializable {

    private String recipeName;
    private String shortCode;
    private String short_code_original;
    private String imgUrl;
    private String thumb_url;
    /** the ingredients as stored: a JSON array or one ingredient a line */
    private String ingredients;
    /**
     * Starts empty, so a recipe handed over with only its code and name reports no ingredients.
     */
    private ArrayList<String> ingredientsArrayList = new ArrayList<>();
    private ArrayList<String> directionsArrayList = new ArrayList<>();
    private String duration;
    private String servings;
    /**
     * A float that is 0 until set.
     */
    private float rating;
    private String calValue;
    private String protValue;
    private String fatValue;
    private String carbValue;
    /** the info JSON kept as text, so the recipe stays Serializable */
    private String infoJson;
    private String popInAdString;

    public Recipe() {
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getShort_code_original() {
        return short_code_original;
    }

    public void setShort_code_original(String short_code_original) {
        this.short_code_original = short_code_original;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getIngredients() {
        return ingredients;
    }

    /** sets the stored text and the list read from it */
    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
        // A null text gives an empty list, never null.
        this.ingredientsArrayList = readIngredients(ingredients);
    }

    public ArrayList<String> getIngredientsArrayList() {
        return ingredientsArrayList;
    }

    public void setIngredientsArrayList(ArrayList<String> ingredientsArrayList) {
        // Leaves the ingredients text untouched.
        this.ingredientsArrayList = ingredientsArrayList;
    }

    public ArrayList<String> getDirectionsArrayList() {
        return directionsArrayList;
    }

    public void setDirectionsArrayList(ArrayList<String> directionsArrayList) {
        this.directionsArrayList = directionsArrayList;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getServings() {
        return servings;
    }

    public void setServings(String servings) {
        this.servings = servings;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getCalValue() {
        return calValue;
    }

    public void setCalValue(String calValue) {
        this.calValue = calValue;
    }

    public String getProtValue() {
        return protValue;
    }

    public void setProtValue(String protValue) {
        this.protValue = protValue;
    }

    public String getFatValue() {
        return fatValue;
    }

    public void setFatValue(String fatValue) {
        this.fatValue = fatValue;
    }

    public String getCarbValue() {
        return carbValue;
    }

    public void setCarbValue(String carbValue) {
        this.carbValue = carbValue;
    }

    /** the info object (title, name, desc, deeplink), or null when there is none */
    public JSONObject getInfoJson() {
        try {
            // Null text gives null, and so does text that fails to parse, after its stack trace is
            // printed.
            if (infoJson != null)
                return new JSONObject(infoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setInfoJson(String infoJson) {
        this.infoJson = infoJson;
    }

    public String getPopInAdString() {
        return popInAdString;
    }

    public void setPopInAdString(String popInAdString) {
        this.popInAdString = popInAdString;
    }

    /**
     * Replaces the ingredients and the servings with the scaled ones the server sent.
     * Returns false, and keeps the old ones, when the text holds no ingredient.
     */
    public boolean setNewIngredientsServing(String ingredients, int servings) {
        // Parsed first, so a rejected text leaves the ingredients, the list and the servings
        // exactly as they were.
        ArrayList<String> list = readIngredients(ingredients);
        if (list.isEmpty())
            return false;
        this.ingredients = ingredients;
        this.ingredientsArrayList = list;
        // Kept as decimal text, so 4 becomes "4".
        this.servings = String.valueOf(servings);
        return true;
    }

    /** a JSON array of strings, or else one ingredient a line */
    private static ArrayList<String> readIngredients(String ingredients) {
        ArrayList<String> list = new ArrayList<>();
        if (ingredients == null)
            return list;
        try {
            // Text such as [" 2 eggs", " ", "salt"] gives ["2 eggs", "salt"]: entries are trimmed
            // and blank ones dropped.
            JSONArray jsonArray = new JSONArray(ingredients);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.getString(i).trim().isEmpty())
                    list.add(jsonArray.getString(i).trim());
            }
        } catch (Exception e) {
            // Text that does not parse as a JSON array lands here, so "2 eggs\n\nsalt" splits into
            // "2 eggs" and "salt"; trim also strips a trailing \r from Windows line ends.
            for (String line : ingredients.split("\n")) {
                if (!line.trim().isEmpty())
                    list.add(line.trim());
            }
        }
        return list;
    }
}
