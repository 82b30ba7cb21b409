/*
 * Payment outcome with no details, only success or failure.
 */
package com.zalbezo.gp.listener;

public interface OnGooglePayListener {
    void onSuccess();

    void onFaile();
}
