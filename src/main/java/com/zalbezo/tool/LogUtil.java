/*
 * Sends debug, info and verbose messages to logcat under the single tag "ZalbeZo".
 */
package com.zalbezo.tool;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ZalbeZo";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
