/*
 * Holds one named section and the categories under it.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.util.ArrayList;

/**
 * A section of categories with its child categories.
 */
public class CatList {

    private String name;
    private String dbName;
    /**
     * Starts empty rather than null; the getter hands out this live list, so adding to it changes
     * the section, and the setter swaps the reference without copying.
     */
    private ArrayList<Category> childCatArrayList = new ArrayList<>();

    public CatList() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public ArrayList<Category> getChildCatArrayList() {
        return childCatArrayList;
    }

    public void setChildCatArrayList(ArrayList<Category> childCatArrayList) {
        this.childCatArrayList = childCatArrayList;
    }
}
