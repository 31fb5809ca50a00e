/*
 * Stand-in for Simple Facebook's SimpleFacebook: it signs in the one account that a run or test hands it with setAccount, and answers each call from that account (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SimpleFacebook {
    private static SimpleFacebook instance;
    private static Profile account;
    private static List<Profile> friends = new ArrayList<Profile>();
    private static int requests;

    private boolean loggedIn;

    private SimpleFacebook() {
    }

    /** Hands the stand-in the account it signs in, with that account's friends; null for none. */
    public static synchronized void setAccount(Profile profile, List<Profile> friendsOfProfile) {
        account = profile;
        friends = new ArrayList<Profile>(friendsOfProfile);
        if (instance != null) {
            instance.loggedIn = false;
        }
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static synchronized SimpleFacebook getInstance() {
        return instance;
    }

    /**
     * Calls back at once, with no sign-in dialog and no onThinking, unlike Simple Facebook, which
     * opens the Facebook login first.
     */
    public void login(OnLoginListener listener) {
        if (account == null) {
            listener.onFail("No Facebook account on this device");
            return;
        }
        loggedIn = true;
        listener.onLogin();
    }

    public void logout(OnLogoutListener listener) {
        loggedIn = false;
        listener.onLogout();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (!loggedIn) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onComplete(account);
    }

    /**
     * Checks only that an account was set, not that login ran, so it answers even before login;
     * invite and publish do the same.
     */
    public void getFriends(Profile.Properties properties, OnFriendsListener listener) {
        if (account == null) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onComplete(new ArrayList<Profile>(friends));
    }

    /** Invites every friend of the account. */
    public void invite(String message, OnInviteListener listener, String data) {
        String[] ids = new String[friends.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = friends.get(i).getId();
        }
        invite(ids, message, listener, data);
    }

    public void invite(String[] friendIds, String message, OnInviteListener listener, String data) {
        if (account == null) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onComplete(new ArrayList<String>(Arrays.asList(friendIds)), "request_" + (++requests));
    }

    /**
     * The dialog flag is ignored and nothing is posted; the response is a message made up from the
     * feed name and account name.
     */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        if (account == null) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onComplete("Published \"" + feed.getName() + "\" for " + account.getName());
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Session getSession() {
        return new Session(account == null ? null : "token_" + account.getId());
    }

    public static final class Session {
        private final String accessToken;

        Session(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
