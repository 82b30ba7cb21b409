/*
 * Wraps Facebook login. login registers a callback on the shared LoginManager and starts a
 * read-permission login for public_profile. The outcome reaches that callback only after the host
 * forwards its activity results to onActivityResult here, which EyouSDK.onActivityResult does.
 * Success passes the user id and the access token to the listener; cancel and error both become
 * onFailed.
 */
package com.zalbezo.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalbezo.gp.listener.OnFacebookLoginListener;

import java.util.Collections;

public class FacebookManager {
    private static final FacebookManager instance = new FacebookManager();
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static FacebookManager getInstance() {
        return instance;
    }

    public void login(Activity activity, final OnFacebookLoginListener listener) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The second argument is the access token string, whatever name the listener gives
                // that parameter.
                listener.onSuccessful(result.getAccessToken().getUserId(), result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported as the literal error text "cancel", so callers
                // cannot tell it apart from an error by type alone.
                listener.onFailed("cancel");
            }

            @Override
            public void onError(FacebookException e) {
                listener.onFailed(e.toString());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
