/*
 * Collects the backend endpoint URLs, the new-recipe notification id and the Facebook app settings
 * in one place. Every endpoint except IMAGES_SERVER_PATH is built by appending a path to BASE_URL,
 * so changing the host in BASE_URL moves all of them together.
 */
package com.talrato.masalarecipes;

public final class AppConstants {

    public static final String BASE_URL = "https://backend.example/";
    public static final String RECIPE_PATH = BASE_URL + "recipes";
    public static final String SIGNIN_PATH = BASE_URL + "users/create";
    public static final String CHEF_PATH = BASE_URL + "chefs";
    public static final String SHOW_PATH = BASE_URL + "shows";
    public static final String COMMENTS_ADD_PATH = BASE_URL + "recipes/comments/add";
    public static final String COMMENTS_REMOVE_PATH = BASE_URL + "recipes/comments/remove";
    /**
     * Images come from a separate host and are not derived from BASE_URL, so changing BASE_URL
     * leaves image links unchanged.
     */
    public static final String IMAGES_SERVER_PATH = "http://media.example/images/masalatvrecipes/";
    public static final String FAVORITED_RECIPES_PATH = BASE_URL + "users/favrioutrecipes";
    public static final String FAVORITE_RECIPE_PATH = BASE_URL + "users/addfavrioutrecipe";
    public static final String UNFAVORITE_RECIPE_PATH = BASE_URL + "users/removefavrioutrecipe";
    public static final String SUBSCRIBED_SHOW_PATH = BASE_URL + "users/subscribedshows";
    public static final String SUBSCRIBE_SHOW_PATH = BASE_URL + "users/subscribeshow";
    public static final String UNSUBSCRIBE_SHOW_PATH = BASE_URL + "users/unsubscribeshow";
    public static final String USER_DETAIL_PATH = BASE_URL + "users";
    public static final String SUBSCRIBED_CHEFS_PATH = BASE_URL + "users/subscribedchefs";
    public static final String SUBSCRIBE_CHEF_PATH = BASE_URL + "users/subscribechef";
    public static final String UNSUBSCRIBE_CHEF_PATH = BASE_URL + "users/unsubscribechef";
    public static final String RECIPES_BY_CHEF_PATH = BASE_URL + "recipes/chef";
    public static final String RECIPES_BY_SHOW_PATH = BASE_URL + "recipes/show";
    public static final String RECIPES_SEARCH_PATH = BASE_URL + "recipesfind";



    /**
     * MainActivity.consumeIntent cancels the notification by this id after opening the recipe, so
     * a new-recipe notification shown under any other id would not be cleared there.
     */
    public static final int NEW_RECIPE_NOTIFICATION_ID = 1;


    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Kept next to APP_ID as part of the app's Facebook configuration.
     */
    public static final String APP_NAMESPACE = "masalatvrecipes";
}
