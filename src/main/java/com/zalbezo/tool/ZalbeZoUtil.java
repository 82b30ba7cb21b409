/*
 * Small helpers for currency codes, the app's version name, and form encoding of request
 * parameters.
 */
package com.zalbezo.tool;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Currency;
import java.util.Map;

public class ZalbeZoUtil {

    /** The ISO 4217 code of a known currency, else "". */
    public static String getCurrencyCode(String code) {
        try {
            // The input is trimmed and upper-cased first, so " twd " gives "TWD". An unknown code,
            // or a null input, throws and falls to "".
            return Currency.getInstance(code.trim().toUpperCase()).getCurrencyCode();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The map as url-encoded key=value pairs joined by '&'. */
    public static String spliceParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes before every pair except the first, and pairs follow the
                // map's iteration order.
                if (sb.length() > 0) sb.append('&');
                String value = e.getValue() == null ? "" : e.getValue();
                // A null value is sent as empty and spaces become '+': {a: "x y", b: null} gives
                // "a=x+y&b=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
