// Stand-in for the Play Store's in-app billing service.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreService extends IInAppBillingService.Stub {
    final Context context;
    final Map<String, String> details = new LinkedHashMap<>(), data = new LinkedHashMap<>(), sigs = new LinkedHashMap<>();
    PrivateKey key;
    String[] pending;
    int orders;

    public PlayStoreService(Context context, String... products) {
        this.context = context;
        for (String p : products) details.put(p.split("\\|")[0], String.format("{\"productId\":\"%s\",\"type\":\"inapp\","
                + "\"price\":\"%s\",\"price_currency_code\":\"%s\",\"title\":\"%1$s\"}", (Object[]) p.split("\\|")));
    }

    public void setPurchase(PrivateKey key) {
        this.key = key;
    }

    public Intent takeResult() {
        if (pending == null) return null;
        Intent r = new Intent().putExtra("RESPONSE_CODE", 1);
        if (key != null) try {
            String token = "" + UUID.randomUUID(), json = String.format("{\"orderId\":\"GPA.%d\",\"packageName\":\"%s\","
                    + "\"productId\":\"%s\",\"purchaseTime\":%d,\"purchaseState\":0,\"developerPayload\":\"%s\","
                    + "\"purchaseToken\":\"%s\"}", ++orders, pending[0], pending[1], System.currentTimeMillis(), pending[2], token);
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(key);
            s.update(json.getBytes("UTF-8"));
            data.put(token, json);
            sigs.put(token, Base64.encodeToString(s.sign(), Base64.NO_WRAP));
            r.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sigs.get(token));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        key = null;
        pending = null;
        return r;
    }

    /**
     * Unlike Play, this ignores the API version and accepts only "inapp"; any other type gives 3.
     */
    public int isBillingSupported(int v, String pkg, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) if (details.containsKey(sku)) list.add(details.get(sku));
        Bundle b = new Bundle();
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    /**
     * Unlike Play, the bundle has no RESPONSE_CODE, and the purchase is recorded only when
     * takeResult later runs with a key set.
     */
    public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
        System.out.println("[play store] buy " + sku + " payload " + payload);
        pending = new String[] {pkg, sku, payload};
        Bundle b = new Bundle();
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    /**
     * Play also returns RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST; this ignores type and
     * continuation and lists every unconsumed purchase.
     */
    public Bundle getPurchases(int v, String pkg, String type, String continuation) {
        Bundle b = new Bundle();
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(data.values()));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(sigs.values()));
        return b;
    }

    public int consumePurchase(int v, String pkg, String token) {
        sigs.remove(token);
        return data.remove(token) != null ? 0 : 8;
    }
}
