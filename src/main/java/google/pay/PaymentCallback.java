/*
 * Relays the server's answer for one purchase to handleServerResponse and keeps the purchase with
 * it.
 */
package google.pay;

import com.zalbezo.google.Purchase;
import com.zalbezo.gp.listener.OnCallBackListener;

class PaymentCallback implements OnCallBackListener {
    final GooglePayManager m;
    final Purchase p;

    PaymentCallback(GooglePayManager m, Purchase p) {
        this.m = m;
        this.p = p;
    }

    @Override
    public void onSuccess(String body) {
        m.handleServerResponse(body, p);
    }

    @Override
    public void onFaile(String error) {
        // Every failure is passed on as a null body, so network and HTTP errors take one path.
        m.handleServerResponse(null, p);
    }
}
