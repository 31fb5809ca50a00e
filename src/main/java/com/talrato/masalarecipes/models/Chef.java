/*
 * Holds one chef's profile, read from server JSON by Gson and stored in the ActiveAndroid table
 * chefs. Scalar fields map to both JSON keys and columns. The subscriber ids and the recipe list
 * travel only in JSON and memory, since they carry no @Column. The subscribed flag is kept beside
 * the server data as a local column.
 */
package com.talrato.masalarecipes.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All about the Chefs
 */
@Table(name="chefs")
public class Chef extends Model{

    /**
     * Unique with REPLACE: saving a chef whose mid already exists replaces that row instead of
     * adding a second one.
     */
    @Column(name = "mid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("_id")
    private String mId;

    @Column(name = "about")
    @SerializedName("about")
    private String about;

    @Column(name = "subscribed")
    private boolean subscribed;

    @Column(name = "created_at")
    @SerializedName("created_at")
    private Date createdAt;

    @Column(name = "image")
    @SerializedName("image")
    private String image;

    @Column(name="name")
    @SerializedName("name")
    private String name;

    @Column(name = "recipes_count")
    @SerializedName("recipes_count")
    private int recipesCount;

    @Column(name = "subscribers_count")
    @SerializedName("subscribers_count")
    private int subscribersCount;

    @SerializedName("subscribers")
    private List<String> subscribers = new ArrayList<>();

    @SerializedName("recipes")
    private List<Recipe> recipes = new ArrayList<>();

    public String getmId() {
        return mId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAbout() {
        return about;
    }

    public int getRecipesCount() {
        return recipesCount;
    }

    public int getSubscribersCount() {
        return subscribersCount;
    }

    public List<String> getSubscribers() {
        return subscribers;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public boolean isSubscribed() { return subscribed; }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setRecipesCount(int recipesCount) {
        this.recipesCount = recipesCount;
    }

    public void setSubscribersCount(int subscribersCount) {
        this.subscribersCount = subscribersCount;
    }

    public void setSubscribers(List<String> subscribers) {
        this.subscribers = subscribers;
    }

    public void setRecipes(List<Recipe> recipes) {
        this.recipes = recipes;
    }

    public void setSubscribed(boolean subscribed) { this.subscribed = subscribed; }

    /**
     * Returns the name in lower case, e.g. "Tandoor Master" gives "tandoor master"; name must be
     * non-null.
     */
    @Override
    public String toString() {
        return name.toLowerCase();
    }
}
