/*
 * Shows the registration dialog on top of the login dialog. Its button copies the entered name and
 * password into the login dialog's fields, then posts the username, the Base64 password and the
 * email to the register path with a RegisterCallback. The remember and auto-login choices are
 * taken from the login dialog when the page opens and kept for that callback.
 */
package com.zalbezo.gp.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.zalbezo.tool.MResource;

public class RegisterPage {

	final Activity activity;
	final Dialog dialog;
	final LoginManager manager;
	final boolean savePassword, autoLogin;

	RegisterPage(LoginManager manager) {
		this.manager = manager;
		activity = LoginManager.activity;
		// Read once here, so toggling the login dialog's boxes after this page opens does not
		// change what registration saves.
		savePassword = manager.remember.isChecked();
		autoLogin = manager.auto.isChecked();
		Dialog d = dialog = new Dialog(activity);
		d.setContentView(MResource.getIdByName(activity, "layout", "eyou_register"));
		EditText name = (EditText) LoginManager.find(d, "eyou_reg_username");
		EditText password = (EditText) LoginManager.find(d, "eyou_reg_password");
		EditText email = (EditText) LoginManager.find(d, "eyou_reg_email");
		LoginManager.find(d, "eyou_reg_btn").setOnClickListener(v -> {
			LoginManager.find(d, "eyou_reg_progress").setVisibility(View.VISIBLE);
			// the login window keeps the account for loginAfterRegister
			manager.nameInput.setText(name.getText());
			manager.passwordInput.setText(password.getText());
			LoginManager.post(LoginManager.api.registerPath, new RegisterCallback(this), "username", name.getText().toString(),
					"password", manager.encryptPassword(password.getText().toString()), "email", email.getText().toString());
		});
		d.show();
	}

	void dismissLoading() {
		// Looks the progress view up by name again on each call, through LoginManager's static
		// activity.
		LoginManager.find(dialog, "eyou_reg_progress").setVisibility(View.GONE);
	}
}
