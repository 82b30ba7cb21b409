/*
 * Replays a script of SDK calls against GameSdkActivity, one call per line, from the file whose
 * path is in the calls system property. The looper is settled after each line. Blank lines and
 * lines starting with '#' are skipped, and unknown words are printed and ignored.
 */
package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.KeyEvent;

import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs GameSdkActivity with the stand-ins up and plays the calls file named by -Dcalls, a call a line.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void play() throws Exception {
        GameSdkActivity a = Host.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Splits into at most three words: the call, its first argument, and the whole
            // remainder, which may contain spaces.
            String[] w = line.trim().split(" ", 3);
            // rest is everything after the call word, so "pay gem_60#..." passes the order on
            // unchanged.
            String rest = line.trim().substring(w[0].length()).trim();
            switch (w[0]) {
                case "login": a.login(); break;
                case "switchAccount": a.switchAccount(); break;
                case "pay": a.pay(rest); break;
                case "submitExtraData": a.submitExtraData(rest); break;
                case "callFunc":
                    // For example, "callFunc startForGift 7 42" calls callFunc("startForGift",
                    // "7", 42, 0f, ""); a missing number gives 0.
                    String arg1 = w.length > 2 ? w[2].split(" ")[0] : "";
                    int arg2 = w.length > 2 && w[2].contains(" ") ? Integer.parseInt(w[2].split(" ")[1]) : 0;
                    System.out.println("[callFunc] " + w[1] + " -> " + a.callFunc(w[1], arg1, arg2, 0f, ""));
                    break;
                case "back": a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
                case "resume": Host.controller.pause().resume(); break;
                case "destroy": Host.controller.pause().stop().destroy(); break;
                case "type": Host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "tap": Host.tap(w[1]); break;
                case "google":
                    Account account = new Account(w[1], "com.google");
                    shadowOf(AccountManager.get(a)).addAccount(account);
                    // Adds the account and its token for the oauth2:email scope. The line gives
                    // the account name, then the token.
                    AccountManager.get(a).setAuthToken(account, "oauth2:email", w[2]);
                    break;
                // The line gives the user id first and the token second, while AccessToken takes
                // them the other way round.
                case "facebook": AccessToken.setCurrentAccessToken(new AccessToken(w[2], w[1])); break;
                default: System.out.println("unknown call: " + line);
            }
            Host.settle();
        }
    }
}
