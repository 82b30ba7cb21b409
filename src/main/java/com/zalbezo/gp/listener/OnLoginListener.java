/*
 * The game's login callback: the SDK uid, or an error text.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String sdkUid);

    void onLoginFailed(String err);
}
