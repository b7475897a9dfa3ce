package com.garrivia.chickenfree.Data;

/**
 * One recipe of the shopping list: its ingredients and their checks ("0"/"1"), each joined by
 * commas in the same order, its title and its short code.
 */
public class Comment {

    private String comment;
    private String cat;
    private String url;
    private String check;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
