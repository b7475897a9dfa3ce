package com.garrivia.chickenfree.ModelClasses;

/**
 * A recipe collection: its name and its image (a URL or a drawable name, with a drawable
 * resource as the fallback).
 */
public class Collection {

    private String name;
    private String imgUrl;
    private int imgResource;

    public Collection() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgResource() {
        return imgResource;
    }

    public void setImgResource(int imgResource) {
        this.imgResource = imgResource;
    }
}
