/*
 * Exercises the login dialog by typing into and tapping its views through Host, and reads each
 * outcome from the last toast or the last GameHelper call. The helpers fill the register or login
 * form and tap its button. Each tap settles the looper, so the result is recorded before the next
 * step.
 */
package com.zalbezo.gp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import com.facebook.AccessToken;
import com.game.core.GameHelper;
import com.game.sdk.GameSdkActivity;
import com.game.sdk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static String last(List<String> list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return list.get(list.size() - 1);
	}

	static void register(String name, String password) {
		Host.tap("eyou_register_btn");
		Host.type("eyou_reg_username", name);
		Host.type("eyou_reg_password", password);
		Host.type("eyou_reg_email", "a@b.c");
		Host.tap("eyou_reg_btn");
	}

	static void login(String name, String password) {
		Host.type("eyou_username", name);
		Host.type("eyou_password", password);
		Host.tap("eyou_login_btn");
	}

	@Test
	public void registerThenAccountLogin() {
		GameSdkActivity a = Host.start();
		a.login();
		register("login_acc", "pw1");
		String uid = last(GameHelper.calls);
		// A successful registration logs in at once and reports a numeric uid.
		assertTrue(uid.matches("sdkBackLogin 100 \\d+"));
		a.login();
		register("login_acc", "pw2");
		assertEquals("This username already exists", last(Host.toasts));
		login("login_acc", "pw2");
		assertEquals("Wrong password", last(Host.toasts));
		// An empty name is refused and the dialog is left open for another try.
		login("", "pw1");
		assertEquals("Please enter a valid username", last(Host.toasts));
		assertTrue(LoginManager.loginDialog.isShowing());
		login("login_acc", "pw1");
		// The right password yields the same uid as registration, and only then does the dialog
		// close.
		assertEquals(uid, last(GameHelper.calls));
		assertFalse(LoginManager.loginDialog.isShowing());
	}

	@Test
	public void autoLoginUntilSwitchAccount() {
		GameSdkActivity a = Host.start();
		a.login();
		register("login_auto", "pw1");
		a.login();
		// The first pass ticks only eyou_auto, and the next login still shows the dialog.
		Host.tap("eyou_auto");
		login("login_auto", "pw1");
		a.login();
		Host.settle();
		assertTrue(LoginManager.loginDialog.isShowing());
		// The second pass ticks eyou_remember as well, and the next login completes without the
		// dialog.
		Host.tap("eyou_remember");
		Host.tap("eyou_auto");
		login("login_auto", "pw1");
		a.login();
		Host.settle();
		assertFalse(LoginManager.loginDialog.isShowing());
		// The registration, two manual logins and the automatic one make four calls, all with the
		// same uid.
		assertEquals(4, GameHelper.calls.size());
		assertEquals(GameHelper.calls.get(0), last(GameHelper.calls));
		// After switchAccount the automatic login no longer happens.
		a.switchAccount();
		a.login();
		Host.settle();
		assertTrue(LoginManager.loginDialog.isShowing());
	}

	@Test
	public void guestRegistersOnceThenLogsInAgain() {
		GameSdkActivity a = Host.start();
		a.login();
		Host.tap("eyou_guest_btn");
		a.login();
		Host.tap("eyou_guest_btn");
		// The second guest tap reuses the account made by the first, so both calls carry one uid.
		assertEquals(2, GameHelper.calls.size());
		assertTrue(GameHelper.calls.get(0).matches("sdkBackLogin 100 \\d+"));
		assertEquals(GameHelper.calls.get(0), GameHelper.calls.get(1));
	}

	@Test
	public void facebookAndGoogleNeedTheirAccount() {
		GameSdkActivity a = Host.start();
		AccessToken.setCurrentAccessToken(null);
		a.login();
		Host.tap("eyou_facebook_btn");
		Host.tap("eyou_google_btn");
		// With no Facebook token and no Google account, both taps end with the progress view
		// hidden and no callback.
		assertEquals(View.GONE, LoginManager.find(LoginManager.loginDialog, "eyou_progress").getVisibility());
		assertTrue(GameHelper.calls.isEmpty());
		assertTrue(LoginManager.loginDialog.isShowing());
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-7"));
		Host.tap("eyou_facebook_btn");
		a.login();
		Account account = new Account("g7@gmail.com", "com.google");
		AccountManager accounts = AccountManager.get(a);
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "oauth2:email", "g-token");
		Host.tap("eyou_google_btn");
		// Facebook login reports the token's user id, and Google login reports the account name.
		assertEquals("[sdkBackLogin 100 fb-7, sdkBackLogin 100 g7@gmail.com]", GameHelper.calls.toString());
	}
}
