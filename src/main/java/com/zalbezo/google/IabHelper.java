/*
 * Drives Google Play in-app billing through the bound IInAppBillingService. startSetup binds to
 * the service and checks billing support. The query, purchase and consume calls then use the
 * service directly and report an IabResult whose code is 0 on success; any exception becomes code
 * 6. start() and the busy flag allow one operation at a time. Each operation clears the flag when
 * it finishes; a purchase clears it when handleActivityResult sees the matching request code.
 * Purchase data from Play is accepted only if its SHA1withRSA signature verifies against the
 * Base64 public key given to the constructor.
 */
package com.zalbezo.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private final Context context;
    private final String publicKey;
    /**
     * Set when the service connects and cleared on disconnect; every method except startSetup
     * dereferences it, so they all need a completed setup first.
     */
    private IInAppBillingService service;
    private boolean busy;
    /**
     * The request code and listener of the purchase whose result is awaited; a null listener means
     * no purchase is pending.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so that the service binding is not tied to the activity
        // that created the helper.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public IInAppBillingService getService() {
        return service;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound = context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int r;
                try {
                    r = service.isBillingSupported(3, context.getPackageName(), "inapp");
                } catch (Exception e) {
                    // A failed support check is turned into code 6 rather than an exception, so
                    // the listener is always called once the service connects.
                    r = 6;
                }
                listener.onIabSetupFinished(new IabResult(r));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
        // No connection callback will come after a failed bind, so the listener is told here
        // instead, with code 3.
        if (!bound) listener.onIabSetupFinished(new IabResult(3));
    }

    /** The owned, unconsumed purchases with a valid signature. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        start();
        List<Purchase> owned = new ArrayList<>();
        int r;
        try {
            Bundle b = service.getPurchases(3, context.getPackageName(), "inapp", null);
            r = b.getInt("RESPONSE_CODE");
            List<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // r == 0 is tested first, so the lists are not touched when Play reports an error. The
            // data and signature lists are paired by index, and entries that fail verification are
            // silently dropped instead of failing the query.
            for (int i = 0; r == 0 && i < data.size(); i++) {
                Purchase p = verified(data.get(i), sigs.get(i));
                if (p != null) owned.add(p);
            }
        } catch (Exception e) {
            r = 6;
        }
        // busy is cleared before the listener runs, so the listener can start the next operation,
        // for example consuming an owned purchase.
        busy = false;
        listener.onQueryInventoryFinished(new IabResult(r), owned);
    }

    /** The sku's price_currency_code from the Play Store's details, or null. */
    public String getCurrency(String sku) {
        // Queries one sku and does not go through start(), so it can run while another operation
        // holds busy. Any failure returns null, including a disconnected service, an empty
        // DETAILS_LIST or a missing field.
        Bundle q = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        q.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            return new JSONObject(service.getSkuDetails(3, context.getPackageName(), "inapp", q)
                    .getStringArrayList("DETAILS_LIST").get(0)).getString("price_currency_code");
        } catch (Exception e) {
            return null;
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int code, OnIabPurchaseFinishedListener listener,
                                   String payload) throws IabAsyncInProgressException {
        start();
        try {
            Bundle b = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
            // A nonzero response code is thrown into the catch below, so every failed buy request
            // reports code 6, frees the helper and leaves no pending listener.
            if (b.getInt("RESPONSE_CODE") != 0) throw new IllegalStateException();
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            // Both are stored before the Play screen starts, so handleActivityResult can recognise
            // its result when it returns.
            requestCode = code;
            purchaseListener = listener;
            act.startIntentSenderForResult(pi.getIntentSender(), code, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            busy = false;
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(6), null);
        }
    }

    public boolean handleActivityResult(int code, int resultCode, Intent data) {
        // Returns false for any result that is not the pending purchase, so a caller can pass
        // every activity result here first.
        if (code != requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        busy = false;
        Purchase p = null;
        // A missing data intent counts as 6, while an intent without RESPONSE_CODE counts as 0 and
        // goes on to verification. For example, code 0 with a signature that does not match makes
        // verified return null, r becomes 6, and the listener receives (6, null).
        int r = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        if (r == 0) {
            p = verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            if (p == null) r = 6;
        }
        listener.onIabPurchaseFinished(new IabResult(r), p);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // Despite the name, the consume call and the listener both run on the calling thread
        // before this method returns.
        start();
        int r;
        try {
            r = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
        } catch (Exception e) {
            r = 6;
        }
        busy = false;
        listener.onConsumeFinished(purchase, new IabResult(r));
    }

    private void start() throws IabAsyncInProgressException {
        // A second operation while one is in progress throws rather than queuing, so every exit
        // path of an operation must reset busy.
        if (busy) throw new IabAsyncInProgressException();
        busy = true;
    }

    /** The purchase if signed with the public key, else null. */
    private Purchase verified(String json, String signature) {
        try {
            // The key is decoded and parsed on every call. Any failure returns null, which callers
            // treat as an unverified purchase: a malformed key, bad Base64, or JSON that the
            // Purchase constructor rejects.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            s.update(json.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(json, signature) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    /**
     * Wraps the raw response code; callers can only distinguish zero from nonzero through
     * isSuccess.
     */
    public static class IabResult {
        private final int response;

        IabResult(int response) {
            this.response = response;
        }

        public boolean isSuccess() {
            return response == 0;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, List<Purchase> owned);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
