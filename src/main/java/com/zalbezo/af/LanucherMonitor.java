/*
 * Sends SDK events to AppsFlyer through one shared instance. Login, registration, purchase and
 * top-up calls all funnel into track, which builds the same three-key map of user id, "type" and
 * revenue, and logs it under the chosen event name.
 */
package com.zalbezo.af;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's tracking: each call is an AppsFlyer event.
 */
public class LanucherMonitor {
    private static final LanucherMonitor instance = new LanucherMonitor();

    public static LanucherMonitor getInstance() {
        return instance;
    }

    /**
     * HashMap accepts null values, so a call such as payAfTrack still sends all three keys, with
     * the user and type keys mapped to null.
     */
    private void track(Context context, String event, String user, String type, String amount) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CUSTOMER_USER_ID, user);
        values.put("type", type);
        values.put(AFInAppEventParameterName.REVENUE, amount);
        AppsFlyerLib.getInstance().logEvent(context, event, values);
    }

    public void loginTrack(Context context, String uid, String type) {
        track(context, AFInAppEventType.LOGIN, uid, type, null);
    }

    public void registrationTrack(Context context, String uid, String type) {
        track(context, AFInAppEventType.COMPLETE_REGISTRATION, uid, type, null);
    }

    public void payTrack(Context context, String uid_server_lnid, String amount, String type) {
        track(context, AFInAppEventType.PURCHASE, uid_server_lnid, type, amount);
    }

    public void payAfTrack(Context context, String amount) {
        // "af_topup" is a literal event name, not one of the AFInAppEventType constants used by
        // the other calls.
        track(context, "af_topup", null, null, amount);
    }
}
