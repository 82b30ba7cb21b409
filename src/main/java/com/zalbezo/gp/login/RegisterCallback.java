/*
 * Handles the result of a registration submitted from RegisterPage, using that page's activity,
 * dialog, choices and LoginManager. On success it shows a toast, sets flag1 on and flag2 off,
 * reports the registration to LanucherMonitor and closes the registration dialog. It then asks the
 * manager to log in with the page's savePassword and autoLogin choices and the new uid. On failure
 * it hides the page's loading view and shows a toast chosen by the code.
 */
package com.zalbezo.gp.login;

import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

class RegisterCallback implements OnCallBackListener {

	final RegisterPage page;

	RegisterCallback(RegisterPage page) {
		this.page = page;
	}

	@Override
	public void onSuccess(String uid) {
		EyouToast.showLoginToast(page.activity,
				MResource.getIdByName(page.activity, "string",
						"successful_registration"));
		SharedPreferencesUtils.setParam(page.activity, "flag1", true);
		SharedPreferencesUtils.setParam(page.activity, "flag2", false);
		LanucherMonitor.getInstance().registrationTrack(page.activity,
				uid, "Zalbezo");
		page.dialog.dismiss();
		// The success path never calls dismissLoading; it leaves the loading view to the login
		// that follows.
		page.manager.loginAfterRegister(page.savePassword, page.autoLogin,
				uid);
	}

	@Override
	public void onFaile(String error) {
		page.dismissLoading();
		// A String switch throws NullPointerException for a null error; unlisted codes fall to the
		// network_error toast, and no listener is told of the failure.
		switch (error) {
		case "101":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "username_verification_failure"));
			break;
		case "102":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "program_error"));
			break;
		case "103":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "password_verification_failure"));
			break;
		case "105":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "email_verification_failure"));
			break;
		case "401":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "username_already_exists"));
			break;
		case "252":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "purchase_error2"));
			break;
		case "251":
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "purchase_error1"));
			break;
		default:
			EyouToast.showToast(page.activity, MResource.getIdByName(page.activity, "string", "network_error"));
			break;
		}
	}

}
