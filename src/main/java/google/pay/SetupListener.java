/*
 * Records whether billing setup succeeded: success sets ready, and failure sets state to 0 while
 * leaving ready unchanged.
 */
package google.pay;

import com.zalbezo.google.IabHelper;

class SetupListener implements IabHelper.OnIabSetupFinishedListener {
    final GooglePayManager m;

    SetupListener(GooglePayManager m) {
        this.m = m;
    }

    @Override
    public void onIabSetupFinished(IabHelper.IabResult r) {
        if (r.isSuccess()) m.ready = true;
        else m.state = 0;
    }
}
