package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;

/**
 * A recipe category: display name, database name (also the URL of a push message),
 * image and the saved recipe list and chips of an offline category.
 */
public class Category implements Serializable {

    private String name;
    private String dbname;
    private String imgUrl;
    private String recipelist_extended;
    private String topChips;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRecipelist_extended() {
        return recipelist_extended;
    }

    public void setRecipelist_extended(String recipelist_extended) {
        this.recipelist_extended = recipelist_extended;
    }

    public String getTopChips() {
        return topChips;
    }

    public void setTopChips(String topChips) {
        this.topChips = topChips;
    }
}
