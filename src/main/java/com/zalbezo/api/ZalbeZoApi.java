/*
 * Loads the SDK's server settings. On first use it reads twelve string resources, located by name
 * through MResource, into fields of a lazily created process-wide instance. Other classes build
 * endpoint URLs by concatenating getBaseUrl() with one of the path fields, so each path must
 * continue the base URL directly. The path fields are public and mutable, and every caller shares
 * them.
 */
package com.zalbezo.api;

import android.content.Context;

import com.zalbezo.tool.MResource;

/**
 * The SDK's settings, read from the game's resources (res/values/settings.xml).
 */
public class ZalbeZoApi {
    private static ZalbeZoApi instance;

    private final String baseUrl;
    public String gameId;
    public String coin;
    public String googlePublicKey;
    public String payNotifyPath;
    public String loginPath;
    public String registerPath;
    public String thirdLoginPath;
    public String serviceInfoPath;
    public String freePurchasePath;
    public String giftPath;
    public String customerServicePath;

    private ZalbeZoApi(Context context) {
        baseUrl = get(context, "eyou_base_url");
        gameId = get(context, "eyou_game_id");
        coin = get(context, "eyou_coin");
        googlePublicKey = get(context, "eyou_google_public_key");
        payNotifyPath = get(context, "eyou_pay_notify_path");
        loginPath = get(context, "eyou_login_path");
        registerPath = get(context, "eyou_register_path");
        thirdLoginPath = get(context, "eyou_third_login_path");
        serviceInfoPath = get(context, "eyou_service_info_path");
        freePurchasePath = get(context, "eyou_free_purchase_path");
        giftPath = get(context, "eyou_gift_path");
        customerServicePath = get(context, "eyou_customer_service_path");
    }

    /**
     * A resource name that MResource cannot resolve makes getString fail, so every one of the
     * twelve names must exist in the game's strings.
     */
    private static String get(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }

    /**
     * Synchronized so that two threads cannot both construct the instance. The context is used
     * only while the constructor reads resources, so contexts passed on later calls are ignored.
     */
    public static synchronized ZalbeZoApi getInstance(Context context) {
        if (instance == null) {
            instance = new ZalbeZoApi(context.getApplicationContext());
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
