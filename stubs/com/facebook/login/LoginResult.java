// Stand-in for Facebook's SDK.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The SDK's result also holds granted and denied permissions.
 */
public class LoginResult {
    final AccessToken token;

    LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken getAccessToken() {
        return token;
    }
}
