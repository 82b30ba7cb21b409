/*
 * Receives the outcome of a Facebook sign-in for LoginManager. On success it hands the Facebook id
 * and name to thirdPartyLogin, marks the session as non-guest, stores the id as "sdkuid", closes
 * the dialog and notifies LoginManager.listener. On failure it logs out of Facebook and shows a
 * toast only for codes "252" and "251".
 */
package com.zalbezo.gp.login;

import com.zalbezo.facebook.FacebookManager;
import com.zalbezo.gp.listener.OnFacebookLoginListener;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

class FacebookLoginCallback implements OnFacebookLoginListener {

	final LoginManager manager;

	FacebookLoginCallback(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccessful(String userId, String userName) {
		this.manager.thirdPartyLogin(userId, userName, "facebook");
		this.manager.hideLoading();
		SharedPreferencesUtils.setParam(LoginManager.activity, "istour", "0");
		SharedPreferencesUtils.setParam(LoginManager.activity, "sdkuid", userId);
		LoginManager.loginDialog.dismiss();
		LoginManager.listener.onLoginSuccessful(userId);
	}

	@Override
	public void onFailed(String error) {
		this.manager.hideLoading();
		FacebookManager.getInstance().logOut();
		// Any other failure code ends silently, and LoginManager.listener is not told of the
		// failure.
		if (error.equals("252")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error2"));
		} else if (error.equals("251")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error1"));
		}
	}
}
