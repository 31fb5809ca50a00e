/*
 * Holds the signed-in user's profile and session, read from server JSON by Gson and stored in the
 * ActiveAndroid table users. Besides plain accessors, it keeps three in-memory id lists: favorite
 * recipes, subscribed chefs and subscribed shows. The is..., add and remove methods query and
 * change these lists by the other model's mId. The lists have no @Column, so changes made through
 * these methods are not written to the table.
 */
package com.talrato.masalarecipes.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * User Model
 */
@Table(name = "users")
public class User extends Model{

    @Column(name = "mid")
    @SerializedName("_id")
    String mId;

    @Column(name = "name")
    @SerializedName("name")
    String name;

    @Column(name = "gender")
    @SerializedName("gender")
    String gender;

    @Column(name = "reg_id")
    @SerializedName("reg_id")
    String regId;

    @Column(name = "session_id")
    @SerializedName("session_id")
    String sessionId;

    @Column(name = "fb_userid")
    @SerializedName("fb_userid")
    String fbUserId;

    /**
     * Sent as the auth_token header by the unsubscribe jobs, which read it from the user held by
     * UserController.
     */
    @Column(name = "auth_token")
    @SerializedName("auth_token")
    String authToken;

    @Column(name = "email")
    @SerializedName("email")
    String email;

    @Column(name = "image")
    @SerializedName("image")
    String image;

    @Column(name = "synced")
    @SerializedName("synced")
    long synced;

    @Column(name = "logined")
    boolean logined;

    /**
     * Ids of favorite recipes. The list starts empty, so the contains, add and remove calls work
     * when the JSON omits the key.
     */
    @SerializedName("fav_recipes")
    private List<String> favRecipes = new ArrayList<String>();

    @SerializedName("subscribed_chefs")
    private List<String> subscribedChefs = new ArrayList<String>();

    @SerializedName("subscribed_shows")
    private List<String> subscribedShows = new ArrayList<String>();


    public String getmId() {
        return mId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getRegId() {
        return regId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {

        return image;
    }

    public long getSynced() {
        return synced;
    }

    public boolean isLogined() {
        return logined;
    }

    public List<String> getFavRecipes() {
        return favRecipes;
    }

    public List<String> getSubscribedChefs() {
        return subscribedChefs;
    }

    public List<String> getSubscribedShows() {
        return subscribedShows;
    }


    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String imgUrl) {
        this.image = imgUrl;
    }

    public void setSynced(long synced) {
        this.synced = synced;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public void setFavRecipes(List<String> favRecipes) {
        this.favRecipes = favRecipes;
    }

    public void setSubscribedChefs(List<String> subscribedChefs) {
        this.subscribedChefs = subscribedChefs;
    }

    public void setSubscribedShows(List<String> subscribedShows) {
        this.subscribedShows = subscribedShows;
    }

    /**
     * Matches by equals on the recipe's id, so two Recipe objects with the same mId count as the
     * same favorite.
     */
    public boolean isFavRecipe(Recipe recipe) {
        return favRecipes.contains(recipe.getmId());
    }

    public boolean isSubscribedChef(Chef chef) {
        return subscribedChefs.contains(chef.getmId());
    }

    public boolean isSubscribedShow(Show show) {
        return subscribedShows.contains(show.getmId());
    }

    public void favoriteRecipe(Recipe recipe) {
        favRecipes.add(recipe.getmId());
    }

    public void unfavoriteRecipe(Recipe recipe) {
        favRecipes.remove(recipe.getmId());
    }

    /**
     * Adds without checking for a duplicate. Subscribing twice stores the id twice, so one
     * unsubscribeChef leaves one copy and isSubscribedChef stays true.
     */
    public void subscribeChef(Chef chef) {
        subscribedChefs.add(chef.getmId());
    }

    /**
     * List.remove(Object) drops only the first matching id and does nothing if the id is absent.
     */
    public void unsubscribeChef(Chef chef) {
        subscribedChefs.remove(chef.getmId());
    }

    /**
     * Like subscribeChef, this keeps repeats, so a show added twice needs two unsubscribeShow
     * calls before isSubscribedShow returns false.
     */
    public void subscribeShow(Show show) {
        subscribedShows.add(show.getmId());
    }

    public void unsubscribeShow(Show show) {
        subscribedShows.remove(show.getmId());
    }

}
