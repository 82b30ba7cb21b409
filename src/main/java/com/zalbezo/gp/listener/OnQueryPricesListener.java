/*
 * Price query outcome: a list of detail strings, or plain failure.
 */
package com.zalbezo.gp.listener;

import java.util.ArrayList;

public interface OnQueryPricesListener {
    void querySuccess(ArrayList<String> details);

    void queryFaile();
}
