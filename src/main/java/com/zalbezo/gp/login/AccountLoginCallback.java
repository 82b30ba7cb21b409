/*
 * Handles the result of a username and password login started by LoginManager, reading from that
 * manager the typed name, the save and auto-login choices and the password field. On success it
 * records the uid and the account kind in shared preferences and saves the remember-me flags. It
 * then reports the login to LanucherMonitor and saves the credentials through the manager. Only
 * after that does it close the loading view and the dialog and notify LoginManager.listener. On
 * failure it maps the server code to a toast and passes the raw code on to the same listener.
 */
package com.zalbezo.gp.login;

import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

class AccountLoginCallback implements OnCallBackListener {

	final LoginManager manager;

	AccountLoginCallback(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(String uid) {
		SharedPreferencesUtils.setParam(LoginManager.activity, "sdkuid", uid);
		SharedPreferencesUtils.setParam(LoginManager.activity, "eyou_is_bound", "1");
		// 如果是游客账号登录，需要修改判断标识
		if (SharedPreferencesUtils.getParam(LoginManager.activity, "tourname", "").equals(this.manager.loginName)) {
			SharedPreferencesUtils.setParam(LoginManager.activity, "istour", "1");
			SharedPreferencesUtils.setParam(LoginManager.activity, "ischangemima", "0");
		} else {
			SharedPreferencesUtils.setParam(LoginManager.activity, "istour", "0");
			SharedPreferencesUtils.setParam(LoginManager.activity, "ischangemima", "1");

		}
		// flag1 mirrors savePassword, and flag2 is true only when savePassword and autoLogin are
		// both set; for example, savePassword false with autoLogin true still writes flag2 false.
		if (this.manager.savePassword) {
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag1", true);
			if (this.manager.autoLogin) {
				SharedPreferencesUtils.setParam(LoginManager.activity, "flag2", true);
			} else {
				SharedPreferencesUtils.setParam(LoginManager.activity, "flag2", false);
			}
		} else {
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag1", false);
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag2", false);
		}
		if (this.manager.flag3) {
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag3", true);
		} else {
			SharedPreferencesUtils.setParam(LoginManager.activity, "flag3", false);
		}

		EyouToast.showLoginToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "login_success"));
		LanucherMonitor.getInstance().loginTrack(LoginManager.activity, uid, "Zalbezo");
		SharedPreferencesUtils.setParam(LoginManager.activity, "loginType", "Zalbezo");
		// The password is read from the manager's input field when this callback runs, not
		// captured when the request was made.
		this.manager.saveLoginInfo(this.manager.loginName, this.manager.passwordInput.getText().toString(), uid);

		this.manager.hideLoading();
		LoginManager.loginDialog.dismiss();
		LoginManager.listener.onLoginSuccessful(uid);
	}

	@Override
	public void onFaile(String error) {
		// error must not be null, since equals is called on it; any code not listed here falls
		// through to the network_error toast.
		if (error.equals("101")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "username_verification_failure"));
		} else if (error.equals("103")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "password_verification_failure"));
		} else if (error.equals("201")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "the_user_name_is_not_registered"));
		} else if (error.equals("202")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "password_is_error"));
		} else if (error.equals("252")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error2"));
		} else if (error.equals("251")) {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "purchase_error1"));
		} else {
			EyouToast.showToast(LoginManager.activity, MResource.getIdByName(LoginManager.activity, "string", "network_error"));
		}
		this.manager.hideLoading();
		LoginManager.listener.onLoginFailed(error);
		LogUtil.d("login error======" + error);
	}

}
