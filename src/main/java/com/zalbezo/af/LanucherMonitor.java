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

    /** keysAndValues: key, value, key, value ... */
    private void track(Context context, String event, Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AppsFlyerLib.getInstance().logEvent(context, event, values);
    }

    public void loginTrack(Context context, String uid, String type) {
        track(context, AFInAppEventType.LOGIN, AFInAppEventParameterName.CUSTOMER_USER_ID, uid, "login_type", type);
    }

    public void registrationTrack(Context context, String uid, String type) {
        track(context, AFInAppEventType.COMPLETE_REGISTRATION, AFInAppEventParameterName.CUSTOMER_USER_ID, uid,
                "registration_type", type);
    }

    public void payTrack(Context context, String uid_server_lnid, String amount, String type) {
        track(context, AFInAppEventType.PURCHASE, AFInAppEventParameterName.CUSTOMER_USER_ID, uid_server_lnid,
                AFInAppEventParameterName.REVENUE, amount, "pay_type", type);
    }

    public void payAfTrack(Context context, String amount) {
        track(context, "af_topup", AFInAppEventParameterName.REVENUE, amount);
    }
}
