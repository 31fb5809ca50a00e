/*
 * Stand-in for Simple Facebook's OnInviteListener (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {
    void onFail(String reason);

    void onException(Throwable throwable);

    void onComplete(List<String> invitedFriends, String requestId);

    void onCancel();
}
