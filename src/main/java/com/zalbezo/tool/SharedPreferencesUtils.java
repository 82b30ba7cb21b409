/*
 * Keeps SDK settings in one private preferences file, "eyou_sdk", as booleans or strings only.
 */
package com.zalbezo.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("eyou_sdk", Context.MODE_PRIVATE);
    }

    /** Stores a Boolean as a boolean, anything else as its text. */
    public static void setParam(Context context, String key, Object object) {
        if (object instanceof Boolean) {
            prefs(context).edit().putBoolean(key, (Boolean) object).apply();
        } else {
            // Every non-Boolean value becomes text: an Integer 5 is stored as "5", and a null as
            // "null".
            prefs(context).edit().putString(key, String.valueOf(object)).apply();
        }
    }

    /** Reads the value with the type of the default: Boolean or String. */
    public static Object getParam(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return prefs(context).getBoolean(key, (Boolean) defaultObject);
        }
        // Any non-Boolean default is cast to String, so an Integer default throws
        // ClassCastException. A null default gives null when the key is absent.
        return prefs(context).getString(key, (String) defaultObject);
    }
}
