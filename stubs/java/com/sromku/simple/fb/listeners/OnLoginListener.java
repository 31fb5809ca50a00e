/*
 * Stand-in for Simple Facebook's OnLoginListener (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {
    void onFail(String reason);

    void onException(Throwable throwable);

    void onThinking();

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);
}
