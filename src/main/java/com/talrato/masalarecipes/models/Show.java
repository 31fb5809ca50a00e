/*
 * Holds one recipe show, read from server JSON by Gson and stored in the ActiveAndroid table
 * shows. The schedule fields at and every are kept as plain strings with no parsing. Subscriber
 * ids and recipes stay only in JSON and memory. The subscribed flag is a local column with no JSON
 * name of its own.
 */
package com.talrato.masalarecipes.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All about the Recipe Shows
 */
@Table(name = "shows")
public class Show extends Model
{
    /**
     * Unlike Chef's mid, this column has no unique constraint, so saving the same show as a new
     * instance adds another row instead of replacing one.
     */
    @Column(name = "mid")
    @SerializedName("_id")
    private String mId;

    @Column(name = "title")
    @SerializedName("title")
    private String title;

    @Column(name = "subscribed")
    private boolean subscribed;

    @Column(name = "chefname")
    @SerializedName("chefname")
    private String chefName;

    @Column(name = "hostedby")
    @SerializedName("hostedby")
    private String hostedBy;

    @Column(name = "at")
    @SerializedName("at")
    private String at;

    @Column(name = "every")
    @SerializedName("every")
    private String every;

    @Column(name = "about")
    @SerializedName("about")
    private String about;

    @Column(name = "image")
    @SerializedName("image")
    private String image;

    @Column(name = "recipes_count")
    @SerializedName("recipes_count")
    private int recipesCount;

    @Column(name = "subscribers_count")
    @SerializedName("subscribers_count")
    private int subscribersCount;

    /**
     * These have no initializer, so this list and recipes are null when the JSON lacks the key,
     * unlike Chef's empty lists; callers must check before iterating.
     */
    @SerializedName("subscribers")
    private List<String> subscribers;

    @SerializedName("recipes")
    private List<Recipe> recipes;

    public String getmId() {
        return mId;
    }

    public String getTitle() {
        return title;
    }

    public String getChefName() {
        return chefName;
    }

    public String getHostedBy() {
        return hostedBy;
    }

    public String getAt() {
        return at;
    }

    public String getEvery() {
        return every;
    }

    public String getAbout() {
        return about;
    }

    public String getImage() {
        return image;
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

    /**
     * Local flag read back from the subscribed column; no method here keeps it in step with User's
     * subscribedShows.
     */
    public boolean isSubscribed() { return subscribed; }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChefName(String chefName) {
        this.chefName = chefName;
    }

    public void setHostedBy(String hostedBy) {
        this.hostedBy = hostedBy;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setEvery(String every) {
        this.every = every;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setImage(String image) {
        this.image = image;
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
     * Lower-cases the title, e.g. "Sunday Curry" becomes "sunday curry"; title must be set first.
     */
    @Override
    public String toString() {
        return title.toLowerCase();
    }

}
