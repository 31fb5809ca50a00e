/*
 * Gson model of a recipe as the backend sends it, with its show, chef and comments parsed as
 * nested objects. After parsing only title, serving, description, favCount and the local favorite
 * flag can change; everything else is read-only.
 */
package com.talrato.masalarecipes.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All about the Recipe
 */
public class Recipe {

    @SerializedName("_id")
    private String mId;

    @SerializedName("title")
    private String title;

    @SerializedName("serving")
    private String serving;

    @SerializedName("description")
    private String description;

    @SerializedName("cook_time")
    private String cookTime;

    @SerializedName("category")
    private String category;

    @SerializedName("image")
    private String image;

    /**
     * An int, so a missing key leaves it at 0.
     */
    @SerializedName("favorites_count")
    private int favCount;

    /**
     * Epoch seconds in the JSON.
     */
    @SerializedName("published_at")
    private Date publishedAt;

    @SerializedName("show")
    private Show show;

    @SerializedName("chef")
    private Chef chef;

    @SerializedName("skill_level")
    private String skillLevel;

    @SerializedName("ingredients")
    private String ingredients;

    @SerializedName("instructions")
    private String instructions;

    @SerializedName("other_info")
    private String otherInfo;

    /**
     * Starts empty, so a missing key leaves an empty list rather than null; an explicit JSON null
     * still sets it to null.
     */
    @SerializedName("comments")
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * Local only: whether the current user has it among the favourites.
     */
    private transient boolean favorite;

    public String getmId() {
        return mId;
    }

    public String getTitle() {
        return title;
    }

    public String getServing() {
        return serving;
    }

    public String getDescription() {
        return description;
    }

    public String getCookTime() {
        return cookTime;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public int getFavCount() {
        return favCount;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public Show getShow() {
        return show;
    }

    public Chef getChef() {
        return chef;
    }

    public String getSkillLevel() {
        return skillLevel;
    }

    public String getIngredients() {
        return ingredients;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    /**
     * Hands out the recipe's own list, so changes made through it change the recipe.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setServing(String serving) {
        this.serving = serving;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
