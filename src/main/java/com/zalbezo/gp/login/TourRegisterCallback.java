/*
 * Handles the result of registering a guest account, using a username and password captured at
 * construction. On success it stores the pair both as the guest account ("tourname",
 * "tourpassword") and as the current login ("username", plus "password" in encrypted form). It
 * also marks the session as a guest one, sets flag1 on and flag2 off, clears "oneTour", reports
 * the registration and notifies LoginManager.listener. On code "401" it stores the guest pair and
 * logs in instead; other codes only show a toast.
 */
package com.zalbezo.gp.login;

import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

class TourRegisterCallback implements OnCallBackListener {

	final LoginManager manager;
	final String username;
	final String password;

	TourRegisterCallback(LoginManager manager, String username, String password) {
		this.manager = manager;
		this.username = username;
		this.password = password;
	}

	@Override
	public void onSuccess(String uid) {
		LoginManager.loginDialog.dismiss();
		SharedPreferencesUtils.setParam(LoginManager.activity, "eyou_is_bound", "1");
		SharedPreferencesUtils.setParam(LoginManager.activity, "istour", "1");
		SharedPreferencesUtils.setParam(LoginManager.activity, "sdkuid", uid);
		EyouToast.showLoginToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "login_success"));
		SharedPreferencesUtils.setParam(LoginManager.activity, "flag1", true);
		SharedPreferencesUtils.setParam(LoginManager.activity, "flag2", false);
		SharedPreferencesUtils.setParam(LoginManager.activity, "tourname", this.username);
		// "tourpassword" keeps the password as given, while "password" below holds the
		// encryptPassword form; AccountLoginCallback later compares "tourname" with the login name
		// to decide whether an account is the guest one.
		SharedPreferencesUtils.setParam(LoginManager.activity, "tourpassword", this.password);
		SharedPreferencesUtils.setParam(LoginManager.activity, "username", this.username);
		SharedPreferencesUtils.setParam(LoginManager.activity, "password", this.manager.encryptPassword(this.password));
		LanucherMonitor.getInstance().registrationTrack(LoginManager.activity, uid, "Zalbezo");
		// "oneTour" is cleared both here and on the "401" path, so either outcome leaves the same
		// stored guest entries.
		SharedPreferencesUtils.setParam(LoginManager.activity, "oneTour", false);
		this.manager.hideLoading();
		LoginManager.loginDialog.dismiss();
		LoginManager.listener.onLoginSuccessful(uid);
	}

	@Override
	public void onFaile(String error) {
		this.manager.hideLoading();
		// No failure branch calls LoginManager.listener directly; only the "401" branch goes on to
		// a further login.
		switch (error) {
		case "101":
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "username_verification_failure"));
			break;
		case "102":
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "program_error"));
			break;
		case "103":
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "password_verification_failure"));
			break;
		case "401":
			// account already exists: remember it as the guest account and log in with it
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag1", true);
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag2", false);
			SharedPreferencesUtils.setParam(LoginManager.activity, "oneTour", false);
			SharedPreferencesUtils.setParam(LoginManager.activity, "tourname", this.username);
			SharedPreferencesUtils.setParam(LoginManager.activity, "tourpassword", this.password);
			// The name comes from manager.getUsername() rather than this.username, paired with
			// this callback's password.
			this.manager.login(this.manager.getUsername(), this.password);
			break;
		case "252":
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error2"));
			break;
		case "251":
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error1"));
			break;
		default:
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "network_error"));
			break;
		}
	}

}
