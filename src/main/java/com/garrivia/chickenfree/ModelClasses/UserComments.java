package com.garrivia.chickenfree.ModelClasses;

import java.util.ArrayList;

/**
 * The users' comments on a recipe: the total count as the server sent it and each comment's
 * name and text by position.
 */
public class UserComments {

    private String total_count;
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();

    public UserComments() {
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public void setUserComment(String name, String value, int index) {
        names.add(index, name);
        values.add(index, value);
    }
}
