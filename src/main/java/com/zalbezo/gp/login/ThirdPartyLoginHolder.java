/*
 * Signs in with the first Google account on the device. It requests an "oauth2:email" auth token
 * from AccountManager and passes either the account name and token, or an error text, to a
 * GoogleLoginCallback.
 */
package com.zalbezo.gp.login;

import android.accounts.Account;
import android.accounts.AccountManager;

class ThirdPartyLoginHolder {

	final LoginManager manager;

	ThirdPartyLoginHolder(LoginManager manager) {
		this.manager = manager;
	}

	void login() {
		final GoogleLoginCallback callback = new GoogleLoginCallback(this);
		Account[] accounts = AccountManager.get(LoginManager.activity).getAccountsByType("com.google");
		if (accounts.length == 0) {
			callback.onFailed("no account");
			return;
		}
		// When several Google accounts exist, only the first one returned is used.
		final Account account = accounts[0];
		// Passing the activity lets AccountManager show a consent screen when one is needed. With
		// a null handler, the callback runs on the main thread once the token request ends.
		AccountManager.get(LoginManager.activity).getAuthToken(account, "oauth2:email", null, LoginManager.activity, future -> {
			String token;
			try {
				token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			} catch (Exception e) {
				callback.onFailed(e.toString());
				return;
			}
			callback.onSuccessful(account.name, token);
		}, null);
	}
}
