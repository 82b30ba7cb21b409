/*
 * Builds and drives the SDK login dialog. The constructor inflates the dialog by resource name,
 * restores the saved name and password when remember or auto-login was set, and wires the buttons
 * for account login, registration, guest, Facebook and Google sign-in. Every server call goes
 * through post, which adds game_id, sends to a ZalbeZoApi path, and turns a status "1" reply into
 * onSuccess(uid) and anything else into onFaile. The activity, dialog, listener and api are
 * static, so the newest LoginManager replaces them for RegisterPage and the callback classes that
 * read them. Passwords are Base64-encoded before being sent or stored.
 */
package com.zalbezo.gp.login;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.api.ZalbeZoApi;
import com.zalbezo.facebook.FacebookManager;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.tool.EyouHttpUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public class LoginManager {

	public static Activity activity;
	public static Dialog loginDialog;
	public static OnLoginListener listener;
	static ZalbeZoApi api;
	String loginName, username;
	boolean savePassword, autoLogin, flag3;
	EditText nameInput, passwordInput;
	CheckBox remember, auto;
	View progress;

	public LoginManager(Activity activity, OnLoginListener listener) {
		// Must be set before any find call, because find resolves view ids through this static
		// activity.
		LoginManager.activity = activity;
		LoginManager.listener = listener;
		api = ZalbeZoApi.getInstance(activity);
		Dialog d = loginDialog = new Dialog(activity);
		d.setContentView(MResource.getIdByName(activity, "layout", "eyou_login"));
		nameInput = (EditText) find(d, "eyou_username");
		passwordInput = (EditText) find(d, "eyou_password");
		remember = (CheckBox) find(d, "eyou_remember");
		auto = (CheckBox) find(d, "eyou_auto");
		progress = find(d, "eyou_progress");
		// flag1 is the remember box and flag2 the auto-login box; either one being set prefills
		// both fields.
		remember.setChecked((Boolean) SharedPreferencesUtils.getParam(activity, "flag1", false));
		auto.setChecked((Boolean) SharedPreferencesUtils.getParam(activity, "flag2", false));
		if (remember.isChecked() || auto.isChecked()) {
			nameInput.setText((String) SharedPreferencesUtils.getParam(activity, "username", ""));
			// The saved password is the Base64 of its UTF-8 bytes, as written by saveLoginInfo, so
			// this reverses encryptPassword; the default "" decodes to "".
			passwordInput.setText(new String(Base64.decode((String) SharedPreferencesUtils.getParam(activity, "password", ""), Base64.NO_WRAP), StandardCharsets.UTF_8));
		}
		find(d, "eyou_login_btn").setOnClickListener(v -> {
			loginName = nameInput.getText().toString();
			savePassword = remember.isChecked();
			autoLogin = flag3 = auto.isChecked();
			progress.setVisibility(View.VISIBLE);
			// The name and the checkbox states are copied into fields at click time, so edits to
			// the dialog while the request runs do not change what the callback reads from this
			// manager.
			post(api.loginPath, new AccountLoginCallback(this), "username", loginName, "password", encryptPassword(passwordInput.getText().toString()));
		});
		find(d, "eyou_register_btn").setOnClickListener(v -> new RegisterPage(this));
		find(d, "eyou_guest_btn").setOnClickListener(v -> {
			progress.setVisibility(View.VISIBLE);
			String name = (String) SharedPreferencesUtils.getParam(activity, "tourname", "");
			// A new guest account is created when oneTour is true (its default) or no guest name
			// is saved; otherwise the saved guest name and password are reused.
			if ((Boolean) SharedPreferencesUtils.getParam(activity, "oneTour", true) || name.isEmpty()) {
				// A UUID string has 36 characters in groups of 8-4-4-4-12 hex digits. The first 8
				// follow "guest" to form the name, and substring(24) takes the last 12 hex digits,
				// with no hyphens, as the password.
				String password = UUID.randomUUID().toString();
				username = "guest" + password.substring(0, 8);
				password = password.substring(24);
				post(api.registerPath, new TourRegisterCallback(this, username, password), "username", username, "password", encryptPassword(password));
			} else {
				login(name, (String) SharedPreferencesUtils.getParam(activity, "tourpassword", ""));
			}
		});
		find(d, "eyou_facebook_btn").setOnClickListener(v -> {
			progress.setVisibility(View.VISIBLE);
			FacebookManager.getInstance().login(activity, new FacebookLoginCallback(this));
		});
		find(d, "eyou_google_btn").setOnClickListener(v -> {
			progress.setVisibility(View.VISIBLE);
			new ThirdPartyLoginHolder(this).login();
		});
	}

	static View find(Dialog d, String id) {
		// Static, so it works for any dialog, including RegisterPage's, but only after a
		// constructor has set activity.
		return d.findViewById(MResource.getIdByName(activity, "id", id));
	}

	static void post(String path, OnCallBackListener cb, String... params) {
		HashMap<String, String> map = new HashMap<>();
		map.put("game_id", api.gameId);
		// params alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when
		// the loop reaches the last key.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		EyouHttpUtil.post(api.getBaseUrl() + path, map, new OnCallBackListener() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject json = new JSONObject(body);
					// Only the uid field of a successful reply reaches cb. A rejected reply passes
					// the server's code, and an unparsable body is passed whole as the error.
					if ("1".equals(json.optString("status"))) {
						cb.onSuccess(json.optString("uid"));
					} else {
						cb.onFaile(json.optString("code"));
					}
				} catch (JSONException e) {
					cb.onFaile(body);
				}
			}

			@Override
			public void onFaile(String error) {
				cb.onFaile(error);
			}
		});
	}

	public void show() {
		loginDialog.show();
	}

	public void autoLogin() {
		// Replays the login button with the prefilled fields, so the login is attempted without
		// the dialog ever being shown.
		find(loginDialog, "eyou_login_btn").performClick();
	}

	void hideLoading() {
		progress.setVisibility(View.GONE);
	}

	String encryptPassword(String password) {
		// NO_WRAP yields one line with no trailing newline, matching the decode in the
		// constructor; for example "abc" becomes "YWJj".
		return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	String getUsername() {
		return username;
	}

	void saveLoginInfo(String name, String password, String uid) {
		SharedPreferencesUtils.setParam(activity, "username", name);
		SharedPreferencesUtils.setParam(activity, "password", encryptPassword(password));
		SharedPreferencesUtils.setParam(activity, "sdkuid", uid);
	}

	void login(String name, String password) {
		post(api.loginPath, new LoginCallback(this, name, password), "username", name, "password", encryptPassword(password));
	}

	void thirdPartyLogin(String userId, String token, String type) {
		// The login type is stored before the request, so it is saved even when the request fails.
		SharedPreferencesUtils.setParam(activity, "loginType", type);
		post(api.thirdLoginPath, new OnCallBackListener() {
			@Override
			public void onSuccess(String uid) {
				// On success the only effect is the AppsFlyer login event; failures are dropped
				// and the listener is not called.
				LanucherMonitor.getInstance().loginTrack(activity, uid, type);
			}

			@Override
			public void onFaile(String error) {
			}
		}, "user_id", userId, "token", token, "type", type);
	}

	/**
	 * The credentials come from the login dialog's text fields, which RegisterPage fills before it
	 * posts the registration; the dialog is then closed and the game's listener told.
	 */
	void loginAfterRegister(boolean savePassword, boolean autoLogin, String uid) {
		SharedPreferencesUtils.setParam(activity, "flag1", savePassword);
		SharedPreferencesUtils.setParam(activity, "flag2", autoLogin);
		saveLoginInfo(nameInput.getText().toString(), passwordInput.getText().toString(), uid);
		loginDialog.dismiss();
		listener.onLoginSuccessful(uid);
	}
}
