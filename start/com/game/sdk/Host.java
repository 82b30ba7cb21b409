/*
 * Prepares the Robolectric environment for GameSdkActivity and then steps it by hand. up binds the
 * billing and advertising services, starts GameServer and clears the records, and start then
 * creates the activity. settle drains the main looper, copies toasts and started intents into
 * lists, and replays the store's pending answer to onActivityResult. view, type and tap reach
 * widgets in the shown dialogs by resource name.
 */
package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayStoreService;
import com.game.core.GameHelper;
import com.game.server.GameServer;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.zalbezo.tool.MResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Runs GameSdkActivity under Robolectric with every stand-in up, as the start and the tests use it. */
public class Host {
    /**
     * The billing service the activity binds to. Tests set purchases on it and read what it owns.
     */
    public static PlayStoreService store;
    public static ActivityController<GameSdkActivity> controller;
    public static GameSdkActivity activity;
    public static final List<String> toasts = new ArrayList<>();
    public static final List<Intent> intents = new ArrayList<>();

    public static void up() {
        Application app = RuntimeEnvironment.getApplication();
        // the device's Android id, also where GameSdkActivity reads it (Settings.System forwards it on a device)
        String aid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Keeps an id set beforehand, as GameSdkTest does, or else picks a random hex one so the
        // lookup never gives null.
        aid = aid != null ? aid : Long.toHexString(new Random().nextLong());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
        // Stored in both tables so that either lookup gives the same id.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
        // The server listens on the port taken from the eyou_base_url resource, so the SDK's
        // requests reach it.
        GameServer.start(URI.create(app.getString(R.string.eyou_base_url)).getPort());
        // Each product is given as "sku|price|currency".
        store = new PlayStoreService(app, "gem_60|30.00|TWD", "gem_300|150.00|TWD");
        ShadowApplication shadowApp = shadowOf(app);
        // Binding the billing intent to com.android.vending returns this store object instead of a
        // real service.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStoreService"), store);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        // Installs a bare com.android.vending package so that a package lookup for it succeeds.
        shadowOf(app.getPackageManager()).installPackage(vending);
        // The lists are static, so they are cleared here to start each run empty.
        toasts.clear();
        intents.clear();
        GameHelper.calls.clear();
    }

    public static GameSdkActivity start() {
        up();
        // setup runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(GameSdkActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until the SDK's background work has been quiet for a while, noting each toast and
     * started activity, and answers a purchase flow waiting at the Play Store.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        // A hard limit of 15 seconds, so work that keeps posting more work cannot hang the run.
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            // The shown list only grows, so its entries past toasts.size() are new. The text is
            // read from the shadow's private field.
            for (List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts(); shown.size() > toasts.size(); ) {
                toasts.add(ReflectionHelpers.getField(shadowOf(shown.get(toasts.size())), "text"));
                System.out.println("[toast] " + toasts.get(toasts.size() - 1));
            }
            for (Intent i; activity != null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                intents.add(i);
                System.out.println("[intent] " + i.getAction() + " " + i.getDataString());
            }
            Intent answer;
            // Order of preference: a due main-thread task, then a held purchase answer, then
            // waiting.
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else if (activity != null && (answer = store.takeResult()) != null) {
                // A missing RESPONSE_CODE counts as 1, so only an explicit 0 is delivered as
                // RESULT_OK.
                int result = answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                System.out.println("[play store] " + (result == Activity.RESULT_OK ? "paid" : "unpaid (user cancelled)"));
                activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, result, answer);
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            // Any work done restarts the quiet period.
            quietSince = System.currentTimeMillis();
        }
    }

    public static View view(String idName) {
        int id = MResource.getIdByName(activity, "id", idName);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches the newest dialog first and only dialogs still showing, so widgets of a closed
        // dialog are never found.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        throw new IllegalStateException("no shown view " + idName);
    }

    public static void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public static void tap(String idName) {
        view(idName).performClick();
        // Settling after the click records its toasts and calls before the caller checks them.
        settle();
    }
}
