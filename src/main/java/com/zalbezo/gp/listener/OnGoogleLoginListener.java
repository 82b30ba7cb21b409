/*
 * Google login outcome: account id and token, or an error text.
 */
package com.zalbezo.gp.listener;

public interface OnGoogleLoginListener {
    void onSuccessful(String userId, String token);

    void onFailed(String error);
}
