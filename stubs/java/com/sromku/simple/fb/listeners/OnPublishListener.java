/*
 * Stand-in for Simple Facebook's OnPublishListener (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
    void onComplete(String response);

    void onFail(String reason);
}
