/*
 * Stand-in for Simple Facebook's OnFriendsListener (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public interface OnFriendsListener {
    void onFail(String reason);

    void onException(Throwable throwable);

    void onThinking();

    void onComplete(List<Profile> friends);
}
