/*
 * Serves as the entry point the game calls. sdkInitialize stores the activity, saves the Android
 * id and, on a one-off background thread, the advertising id in shared preferences, then starts
 * GooglePayManager. The game forwards resume, destroy and activity results here, and they fan out
 * to GooglePayManager and FacebookManager. Server calls and browser pages share one parameter set
 * from params (game id, server, role, uid) and go to URLs built from ZalbeZoApi's base URL plus a
 * path. login chooses between silent auto-login and the login dialog based on saved preferences.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.game.sdk.AdvertisingIdClientClass;
import com.zalbezo.api.ZalbeZoApi;
import com.zalbezo.facebook.FacebookManager;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.login.LoginManager;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.tool.EyouHttpUtil;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;
import com.zalbezo.tool.ZalbeZoUtil;

import org.json.JSONObject;

import java.util.Currency;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import google.pay.GooglePayManager;

public class EyouSDK {
    private static final EyouSDK instance = new EyouSDK();
    /**
     * Set only by sdkInitialize; onResume and openCustomerService use it, so both need
     * sdkInitialize to have run first.
     */
    private Activity activity;

    public static EyouSDK getInstance() {
        return instance;
    }

    public static void sdkInitialize(Activity activity) {
        instance.activity = activity;
        final Context context = activity.getApplicationContext();
        // The "" + prefix turns a null ANDROID_ID into the string "null", so the stored value is
        // never null.
        SharedPreferencesUtils.setParam(context, "android_device_id",
                "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // getGoogleAdId refuses the main thread and may block for ten seconds, so it runs on a
        // single-thread executor. shutdown lets that one queued task finish and then ends the
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferencesUtils.setParam(context, "advertId", AdvertisingIdClientClass.getGoogleAdId(context));
                } catch (Exception e) {
                    // On failure only a log line is written, and any advertId stored earlier stays
                    // in place.
                    LogUtil.d("advertId: " + e);
                }
            }
        });
        executor.shutdown();
        GooglePayManager.getInstance().init(activity);
    }

    public void onResume() {
        if (GooglePayManager.getInstance().state == 0) {
            GooglePayManager.getInstance().init(activity);
        }
    }

    public void onDestroy() {
        GooglePayManager.getInstance().dispose();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // Facebook login results arrive only through this forwarding, so the host must pass every
        // activity result here.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        // "flag2" is the auto-login flag; LoginManager reads it to tick its auto box and writes it
        // after a registration.
        SharedPreferencesUtils.setParam(context, "flag2", autoLogin);
    }

    public void login(Activity activity, OnLoginListener listener) {
        LoginManager manager = new LoginManager(activity, listener);
        // Auto-login needs both flag2 set and a non-empty saved username. With flag2 true but
        // username "", the dialog is shown instead. autoLogin replays the login button using the
        // fields the LoginManager constructor filled from preferences.
        if ((Boolean) SharedPreferencesUtils.getParam(activity, "flag2", false)
                && !"".equals(SharedPreferencesUtils.getParam(activity, "username", ""))) {
            manager.autoLogin();
        } else {
            manager.show();
        }
    }

    public boolean isTWDCurrency(Context context) {
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale without a valid
            // country, such as a language-only "en", which is then treated as not TWD.
            return "TWD".equals(Currency.getInstance(context.getResources().getConfiguration().locale).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void initEyouServiceInfo(final Activity activity, String server, String role, String uid,
                                    final OnActiveListener listener) {
        ZalbeZoApi api = ZalbeZoApi.getInstance(activity);
        EyouHttpUtil.post(api.getBaseUrl() + api.serviceInfoPath, params(activity, server, role, uid), new OnCallBackListener() {
            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // Only a reply with status "1" reaches the listener, so any other status or an
                    // unparsable body is only logged. Each flag is true only for the exact string
                    // "1".
                    if ("1".equals(json.optString("status"))) {
                        // Stored for later top-up reporting; it defaults to "0" when the reply
                        // omits the field.
                        SharedPreferencesUtils.setParam(activity, "af_report_topup", json.optString("af_report_topup", "0"));
                        listener.onSuccess("1".equals(json.optString("fb")), "1".equals(json.optString("more_pay")),
                                "1".equals(json.optString("fb_effect")), "1".equals(json.optString("eval")));
                    }
                } catch (Exception e) {
                    LogUtil.d("service info: " + message);
                }
            }

            @Override
            public void onFaile(String error) {
                LogUtil.d("service info: " + error);
            }
        });
    }

    public void eyouPay(Activity activity, PayParam p) {
        GooglePayManager.getInstance().pay(activity, p.serverId, p.roleid, p.sdkuid, p.product, p.amount,
                p.cpOrderId, p.googleSku, p.ctext, null);
    }

    /** The zero-price gift: the server grants it instead of a Play purchase. */
    public void freePurchase(final Activity activity, PayParam p) {
        ZalbeZoApi api = ZalbeZoApi.getInstance(activity);
        // Sends the shared parameters plus the order details to freePurchasePath; the outcome is
        // shown only as a toast and not returned to the caller.
        HashMap<String, String> params = params(activity, p.serverId, p.roleid, p.sdkuid);
        params.put("sku", p.googleSku);
        params.put("amount", p.amount);
        params.put("product", p.product);
        params.put("order", p.cpOrderId);
        params.put("ctext", p.ctext);
        EyouHttpUtil.post(api.getBaseUrl() + api.freePurchasePath, params, new OnCallBackListener() {
            @Override
            public void onSuccess(String message) {
                JSONObject json;
                try {
                    json = new JSONObject(message);
                } catch (Exception e) {
                    // A body that is not JSON is handled like a network failure and shows the
                    // network_error toast.
                    onFaile(message);
                    return;
                }
                if ("1".equals(json.optString("status"))) {
                    EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "successful_recharge"));
                } else {
                    // A rejected request shows the server's own code and message joined by a
                    // colon, e.g. code "E1" and message "sold out" give "E1:sold out".
                    EyouToast.showToast(activity, json.optString("code") + ":" + json.optString("message"));
                }
            }

            @Override
            public void onFaile(String error) {
                EyouToast.showToast(activity, MResource.getIdByName(activity, "string", "network_error"));
            }
        });
    }

    public void startForGift(Activity activity, String server, String role, String uid) {
        openPage(activity, ZalbeZoApi.getInstance(activity).giftPath, server, role, uid);
    }

    public void goGooglePlay(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** Uses the activity given to sdkInitialize. */
    public void openCustomerService(String server, String role, String uid) {
        openPage(activity, ZalbeZoApi.getInstance(activity).customerServicePath, server, role, uid);
    }

    private void openPage(Activity activity, String path, String server, String role, String uid) {
        // The page URL is the base URL, then the path, then "?", then whatever spliceParam builds
        // from the shared parameters.
        String url = ZalbeZoApi.getInstance(activity).getBaseUrl() + path + "?"
                + ZalbeZoUtil.spliceParam(params(activity, server, role, uid));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static HashMap<String, String> params(Context context, String server, String role, String uid) {
        HashMap<String, String> params = new HashMap<>();
        // HashMap allows null values, so a null server, role or uid is still put in under its key.
        params.put("game_id", ZalbeZoApi.getInstance(context).gameId);
        params.put("server", server);
        params.put("role", role);
        params.put("uid", uid);
        return params;
    }

    /** The continent part of the device's time zone id, e.g. "Asia" for Asia/Taipei. */
    public String ContinentId(Context context) {
        // Only the segment before the first "/" is kept, so an id without one, such as "UTC", is
        // returned whole.
        return TimeZone.getDefault().getID().split("/")[0];
    }
}
