// Stand-in for Facebook's SDK.
package com.facebook;

public class AccessToken {
    static AccessToken current;
    final String token, userId;

    /**
     * The SDK's constructor also takes an application id and permissions.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
