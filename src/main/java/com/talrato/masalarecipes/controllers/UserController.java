/*
 * Keeps one shared current User and stores its login state through ActiveAndroid queries on the
 * User table. Either login or hasLastLoginedUser must run first to set that user, because logout,
 * getUser and updateUserDetail all act on the held object.
 */
package com.talrato.masalarecipes.controllers;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.talrato.masalarecipes.models.User;

public class UserController {
    private static final String USER_FILE_NAME = "user_detail.txt";
    private static UserController instance;
    private User user;

    public static synchronized UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }

        return instance;
    }

    public void login(User user) {
        // Clears the flag on every stored user first, so right after this call the given user is
        // the only row marked logined.
        new Update(User.class).set("logined = 0").where("logined = 1").execute();
        user.setLogined(true);
        user.save();
        this.user = user;
    }

    public void logout() {
        user.setLogined(false);
        user.save();
    }

    public boolean hasLastLoginedUser() {
        // Reloads the field from storage on each call, replacing whatever user was held; it
        // becomes null when no row has logined = 1.
        user = new Select().from(User.class).where("logined = 1").executeSingle();

        if (user == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isLogin() {
        if (user != null) {
            return true;
        } else {
            return false;
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * Copies only the favorites and both subscription lists into the held user before saving;
     * other fields of freshUserData are ignored.
     */
    public User updateUserDetail(User freshUserData) {
        user.setFavRecipes(freshUserData.getFavRecipes());
        user.setSubscribedChefs(freshUserData.getSubscribedChefs());
        user.setSubscribedShows(freshUserData.getSubscribedShows());
        user.save();
        return user;
    }
}
