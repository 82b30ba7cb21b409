/*
 * Single notice, with no arguments, that a payment flow completed.
 */
package com.zalbezo.gp.listener;

public interface PayCompleteListener {
    void onComplete();
}
