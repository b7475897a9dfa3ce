package com.garrivia.chickenfree.Data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One meal plan: its title, the recipe's name, short code and image, the date "dd/MM/yy" and
 * the time "HH:mm", and the label the planner shows for its date.
 */
public class mealplanner_Comment {

    private String planner_title;
    private String recipe_name;
    private String url;
    private String date;
    private String time;
    private String imgurl;
    private String date_display;

    public String getPlanner_title() {
        return planner_title;
    }

    public void setPlanner_title(String planner_title) {
        this.planner_title = planner_title;
    }

    public String getRecipe_name() {
        return recipe_name;
    }

    public void setRecipe_name(String recipe_name) {
        this.recipe_name = recipe_name;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDate_display() {
        return date_display;
    }

    public void setDate_display(String date_display) {
        this.date_display = date_display;
    }

    /** the planned moment: the date and the time together */
    public Date getActualDate() throws Exception {
        return new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH).parse(date + " " + time);
    }
}
