/*
 * Facebook login outcome; the second argument carries the access token.
 */
package com.zalbezo.gp.listener;

public interface OnFacebookLoginListener {
    void onSuccessful(String userId, String userName);

    void onFailed(String error);
}
