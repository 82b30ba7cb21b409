/*
 * Runs purchases end to end against Host's store and local server, recording each
 * OnGooglePayListener outcome in results. start logs in as a guest and installs a fresh RSA public
 * key as googlePublicKey. Only purchases the store signs with the matching private key can then
 * verify.
 */
package google.pay;

import static org.junit.Assert.*;

import android.content.Intent;
import android.util.Base64;
import com.game.sdk.Host;
import com.zalbezo.api.ZalbeZoApi;
import com.zalbezo.google.Purchase;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    static final String GEM = "gem_60#Gems#x#30.00#x#x#7#x#42#x#x#x#ct#x#false";
    final GooglePayManager m = GooglePayManager.getInstance();
    final List<String> results = new ArrayList<>();

    KeyPair start() throws Exception {
        Host.start().login();
        Host.tap("eyou_guest_btn");
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Flag 0 is Base64.DEFAULT, which encodes the key with line breaks.
        ZalbeZoApi.getInstance(Host.activity).googlePublicKey = Base64.encodeToString(key.getPublic().getEncoded(), 0);
        m.init(Host.activity);
        m.setGooglePayListener(new OnGooglePayListener() {
            public void onSuccess() { results.add("success"); }
            public void onFaile() { results.add("failure"); }
        });
        Host.settle();
        return key;
    }

    static void pay(String order) {
        Host.activity.pay(order);
        Host.settle();
    }

    static String owned() {
        // The store's owned purchase data as text, which is "[]" when the list is empty.
        return "" + Host.store.getPurchases(3, "", "", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void onlyAPaidSignedPurchaseIsCredited() throws Exception {
        KeyPair key = start();
        // Nothing has been set on the store yet, so this first order fails.
        pay(GEM);
        // Signed with an unrelated key, so the check against googlePublicKey fails.
        Host.store.setPurchase(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        pay(GEM.replace("gem_60", "gem_300"));
        Host.store.setPurchase(key.getPrivate());
        // Only a purchase signed with the matching key is credited and then consumed, leaving
        // gem_60 unowned.
        pay(GEM);
        assertEquals("[failure, failure, success]", "" + results);
        assertTrue(Host.toasts.contains("Recharge successful") && !owned().contains("gem_60"));
    }

    @Test
    public void creditedOrderIsConsumedOn409() throws Exception {
        KeyPair key = start();
        Host.store.setPurchase(key.getPrivate());
        // There is no settle here, so the flow's answer stays held by the store rather than being
        // delivered.
        Host.activity.pay(GEM);
        // Never answered: credited, not consumed while the flow is open.
        Intent r = Host.store.takeResult();
        // Feeding the purchase straight to handlePurchase credits it on the server while the store
        // still lists it as owned.
        m.handlePurchase(new Purchase(r.getStringExtra("INAPP_PURCHASE_DATA"), r.getStringExtra("INAPP_DATA_SIGNATURE")));
        Host.settle();
        m.init(Host.activity);
        Host.settle();
        // The inventory query finds gem_60 still owned and handles it again. The server's 409
        // still leads to consumption, which leaves nothing owned.
        pay(GEM);
        assertTrue(Host.toasts.contains("409:order already credited") && owned().equals("[]"));
    }

    @Test
    public void badOrdersRefusedAndPricesAnswered() throws Exception {
        start();
        // An empty sku and a missing role are both refused with a toast and no listener result.
        pay(GEM.replace("gem_60", ""));
        pay(GEM.replace("#42#", "##"));
        assertEquals("[]", "" + results);
        assertTrue(("" + Host.toasts).endsWith("sku不能为0或则NULL, 请检查参数类型是否正确]"));
        OnQueryPricesListener prices = new OnQueryPricesListener() {
            public void querySuccess(ArrayList<String> details) { results.addAll(details); }
            public void queryFaile() { results.add("failed"); }
        };
        m.init(Host.activity);
        // Runs right after init, before setup has settled, so the query fails.
        m.querySkuPrices(Host.activity, new ArrayList<>(List.of("gem_300")), prices);
        assertEquals("[failed]", "" + results);
        Host.settle();
        // Once setup is done, the unknown sku is left out: a single detail for gem_300, priced in
        // TWD, follows "failed".
        m.querySkuPrices(Host.activity, new ArrayList<>(List.of("gem_300", "none")), prices);
        assertTrue(results.size() == 2 && results.get(1).contains("\"price_currency_code\":\"TWD\""));
    }
}
