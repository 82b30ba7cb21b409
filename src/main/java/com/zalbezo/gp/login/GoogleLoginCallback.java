/*
 * Receives the outcome of a Google sign-in and reaches LoginManager through the holder's manager
 * field. Success stores the non-guest flag and the id, passes the id and token to thirdPartyLogin,
 * closes the dialog and notifies LoginManager.listener, without hiding the loading view itself.
 * Failure hides the loading view and shows a toast only for codes "252" and "251". Other codes end
 * with no toast and no listener call.
 */
package com.zalbezo.gp.login;

import com.zalbezo.gp.listener.OnGoogleLoginListener;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

class GoogleLoginCallback implements OnGoogleLoginListener {

	final ThirdPartyLoginHolder holder;

	GoogleLoginCallback(ThirdPartyLoginHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onSuccessful(final String userId, final String token) {
		SharedPreferencesUtils.setParam(LoginManager.activity, "istour", "0");
		SharedPreferencesUtils.setParam(LoginManager.activity, "sdkuid", userId);
		this.holder.manager.thirdPartyLogin(userId, token, "google");
		LoginManager.loginDialog.dismiss();
		LoginManager.listener.onLoginSuccessful(userId);
	}

	@Override
	public void onFailed(final String error) {
		this.holder.manager.hideLoading();
		if (error.equals("252")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error2"));
		} else if (error.equals("251")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error1"));
		}
	}
}
