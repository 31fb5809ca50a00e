/*
 * Stand-in for Simple Facebook's OnLogoutListener (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onFail(String reason);

    void onException(Throwable throwable);

    void onThinking();

    void onLogout();
}
