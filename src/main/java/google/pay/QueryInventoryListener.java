/*
 * After an inventory query, this either settles an owned purchase of the wanted sku or starts a
 * new purchase flow for it. Failure is reported when the sku's currency is unknown or another
 * helper operation is still running.
 */
package google.pay;

import android.text.TextUtils;

import com.zalbezo.google.IabHelper;
import com.zalbezo.google.Purchase;

import java.util.List;

class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    final GooglePayManager m;

    QueryInventoryListener(GooglePayManager m) {
        this.m = m;
    }

    @Override
    public void onQueryInventoryFinished(IabHelper.IabResult result, List<Purchase> owned) {
        // An owned purchase of m.sku is handled first, so an unconsumed purchase of the same item
        // is processed rather than a second flow being started.
        for (Purchase p : owned) {
            if (p.getSku().equals(m.sku)) {
                m.handlePurchase(p);
                return;
            }
        }
        String currency = result.isSuccess() ? m.helper.getCurrency(m.sku) : null;
        if (currency == null) {
            m.notifyFailure();
            return;
        }
        // Twelve fields are joined with '$'. The eleventh is gameId followed by the current time
        // in milliseconds, which makes each payload differ.
        String payload = TextUtils.join("$", new String[] {m.gameId, m.coin, m.serverId, m.sdkUid, m.roleId, m.amount, m.product,
                m.coOrderId, m.extra, currency, m.gameId + System.currentTimeMillis(), m.ctext});
        try {
            m.helper.launchPurchaseFlow(m.activity, m.sku, 10001, m.purchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            m.notifyFailure();
        }
    }
}
