/*
 * Handles the result of a login made with a username and password captured at construction, so the
 * saved values do not depend on the input fields when the callback runs. Success marks the session
 * as a guest one ("istour" "1", "Tour_flag" true) and records the uid and the login type. It then
 * reports the login to LanucherMonitor and stores the username together with the password passed
 * through the manager's encryptPassword. Loading is hidden and the dialog closed before
 * LoginManager.listener hears of the result. Failure hides loading first, maps the code to a toast
 * and forwards the raw code.
 */
package com.zalbezo.gp.login;

import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

class LoginCallback implements OnCallBackListener {

	final LoginManager manager;
	final String username;
	final String password;

	LoginCallback(LoginManager manager, String username, String password) {
		this.manager = manager;
		this.username = username;
		this.password = password;
	}

	@Override
	public void onSuccess(String uid) {
		SharedPreferencesUtils.setParam(LoginManager.activity, "eyou_is_bound", "1");
		SharedPreferencesUtils.setParam(LoginManager.activity, "istour", "1");
		SharedPreferencesUtils.setParam(LoginManager.activity, "sdkuid", uid);
		SharedPreferencesUtils.setParam(LoginManager.activity, "Tour_flag", true);
		EyouToast.showLoginToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "login_success"));
		LanucherMonitor.getInstance().loginTrack(LoginManager.activity, uid, "Zalbezo");
		SharedPreferencesUtils.setParam(LoginManager.activity, "loginType", "Zalbezo");
		SharedPreferencesUtils.setParam(LoginManager.activity, "username", username);
		// Only the encryptPassword form is written under "password"; the plain value stays in this
		// object's field.
		SharedPreferencesUtils.setParam(LoginManager.activity, "password", this.manager.encryptPassword(password));
		this.manager.hideLoading();
		LoginManager.loginDialog.dismiss();
		LoginManager.listener.onLoginSuccessful(uid);
	}

	@Override
	public void onFaile(String error) {
		this.manager.hideLoading();
		// error must not be null because equals is called on it; "203" has its own branch but
		// shows the same network_error text as the fallback.
		if (error.equals("101")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "username_verification_failure"));
		} else if (error.equals("103")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "password_verification_failure"));
		} else if (error.equals("201")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "the_user_name_is_not_registered"));
		} else if (error.equals("202")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "password_is_error"));
		} else if (error.equals("203")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "network_error"));
		} else if (error.equals("252")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error2"));
		} else if (error.equals("251")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error1"));
		} else {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "network_error"));
		}
		LoginManager.listener.onLoginFailed(error);
		LogUtil.d("login error======" + error);
	}

}
