/*
 * Holds one Play purchase as the signed JSON string and its signature, parsing the JSON once in
 * the constructor, which throws if it is not a JSON object. The getters read from the parsed
 * object, and optString gives "" for an absent key. getOriginalJson returns the exact bytes that
 * were signed, since any reformatting would break signature checks.
 */
package com.zalbezo.google;

import org.json.JSONException;
import org.json.JSONObject;

/** A Play purchase: its JSON as the Play Store signed it, and the signature. */
public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject o;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        o = new JSONObject(json);
    }

    public String getOrderId() {
        return o.optString("orderId");
    }

    public String getPackageName() {
        return o.optString("packageName");
    }

    public String getSku() {
        return o.optString("productId");
    }

    public String getDeveloperPayload() {
        return o.optString("developerPayload");
    }

    public String getToken() {
        return o.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
