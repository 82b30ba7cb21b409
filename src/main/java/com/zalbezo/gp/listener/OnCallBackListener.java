/*
 * Result of an SDK HTTP post: the response body, or the error text.
 */
package com.zalbezo.gp.listener;

public interface OnCallBackListener {
    void onSuccess(String message);

    void onFaile(String error);
}
