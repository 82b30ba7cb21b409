/*
 * Shows short toasts from text or a string resource, and a long toast for login messages.
 */
package com.zalbezo.tool;

import android.content.Context;
import android.widget.Toast;

public class EyouToast {

    public static void showToast(Context context, int resId) {
        // The id is resolved through getString, so an unknown id throws instead of showing a
        // toast.
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLoginToast(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
    }
}
