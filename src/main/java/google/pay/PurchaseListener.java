/*
 * Forwards the end of a purchase flow to handlePurchase, passing null instead of the purchase when
 * the flow failed.
 */
package google.pay;

import com.zalbezo.google.IabHelper;
import com.zalbezo.google.Purchase;

class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
    final GooglePayManager m;

    PurchaseListener(GooglePayManager m) {
        this.m = m;
    }

    @Override
    public void onIabPurchaseFinished(IabHelper.IabResult r, Purchase p) {
        m.handlePurchase(r.isSuccess() ? p : null);
    }
}
