/*
 * Turns the result of consuming a purchase into the manager's success or failure notice; the
 * purchase itself is not read.
 */
package google.pay;

import com.zalbezo.google.IabHelper;
import com.zalbezo.google.Purchase;

class ConsumeListener implements IabHelper.OnConsumeFinishedListener {
    final GooglePayManager m;

    ConsumeListener(GooglePayManager m) {
        this.m = m;
    }

    @Override
    public void onConsumeFinished(Purchase p, IabHelper.IabResult r) {
        if (r.isSuccess()) m.notifySuccess();
        else m.notifyFailure();
    }
}
