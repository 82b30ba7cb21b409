/*
 * Drives GameSdkActivity through Host under Robolectric and checks its answers to engine calls.
 * Covered are device and advertising ids, lifecycle effects on GooglePayManager.state, the engine
 * callbacks in GameHelper.calls, pages opened by callFunc, and repeated free orders. Each test
 * begins with Host.start, which clears the recorded toasts, intents and calls.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.game.core.GameHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.zalbezo.api.ZalbeZoApi;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import google.pay.GooglePayManager;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    @Test
    public void startSetsTheSdkUpAndTheLifecycleReachesIt() {
        // Set before start so that Host.up keeps this id instead of picking a random one, which
        // gives a known value to compare.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "aid-7");
        GameSdkActivity a = Host.start();
        assertEquals("aid-7", SharedPreferencesUtils.getParam(a, "android_device_id", ""));
        assertEquals(AdvertisingIdService.ID, SharedPreferencesUtils.getParam(a, "advertId", ""));
        assertEquals(AdvertisingIdService.ID, a.callFunc("getgaid", "", 0, 0f, ""));
        assertEquals("aid-7", a.callFunc("getaid", "", 0, 0f, ""));
        assertEquals(2, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        Host.controller.pause();
        // Zeroed while paused, so the check below shows that resume itself sets the state back to
        // 1.
        GooglePayManager.getInstance().state = 0;
        Host.controller.resume();
        assertEquals(1, GooglePayManager.getInstance().state);
        Host.controller.pause().stop().destroy();
        assertEquals(0, GooglePayManager.getInstance().state);
    }

    @Test
    public void huaweiGetsHmsInfo() {
        // Setting Build.MANUFACTURER by reflection sends the activity down the HMS advertising id
        // path instead of the Google one.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        GameSdkActivity a = Host.start();
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(a).toString(), a.callFunc("getgaid", "", 0, 0f, ""));
    }

    @Test
    public void engineCallsAnswerLua() {
        GameSdkActivity a = Host.start();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.switchAccount();
        // The back key and switchAccount each add one entry to GameHelper.calls, in call order.
        assertEquals("[sdkBackGamePopExitDialog 0 退出游戏, sdkBackSwitchAccount 2 sdk用户切换账号]", GameHelper.calls.toString());
        assertFalse((Boolean) SharedPreferencesUtils.getParam(a, "flag2", true));
        assertEquals("", a.getBindPhone() + a.getSubChannel());
        assertTrue(a.isSwitchAccount());
        // A four-field '#' string. Host.settle lets the background report finish, after which
        // af_report_topup reads "1".
        a.submitExtraData("3#7#x#42");
        Host.settle();
        assertEquals("1", SharedPreferencesUtils.getParam(a, "af_report_topup", "0"));
    }

    @Test
    public void callFuncOpensPagesAndAnswersValues() {
        GameSdkActivity a = Host.start();
        a.callFunc("startForGift", "7", 42, 0f, "");
        a.callFunc("goGooglePlay", "", 0, 0f, "");
        a.callFunc("openHelpshift", "8", 43, 0f, "");
        Host.settle();
        List<String> pages = new ArrayList<>();
        for (Intent i : Host.intents) pages.add(i.getDataString());
        // With no login the uid parameter is empty, while server and role come from the callFunc
        // arguments 7 and 42.
        assertTrue(pages.contains("http://127.0.0.1:18080/gift?server=7&uid=&role=42&game_id=1001"));
        assertTrue(pages.contains("market://details?id=com.game.sdk"));
        assertTrue(pages.contains("http://127.0.0.1:18080/help?server=8&uid=&role=43&game_id=1001"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        assertEquals("Asia", a.callFunc("getUserLocation", "", 0, 0f, ""));
        // isTWDCurrency does not follow this time zone: it stays false until the qualifiers switch
        // the locale to zh-rTW.
        assertFalse(EyouSDK.getInstance().isTWDCurrency(a));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertTrue(EyouSDK.getInstance().isTWDCurrency(a));
    }

    @Test
    public void zeroPriceGiftIsGrantedOncePerOrder() {
        GameSdkActivity a = Host.start();
        // The fourth field, which holds 30.00 in GooglePayTest's paid orders, is 0 here.
        a.pay("gem_60#Gift#x#0#x#x#7#x#42#x#x#x#gift#x#true");
        Host.settle();
        // Reuses the PayParam kept by pay, so the next two calls repeat the same order.
        PayParam sameOrder = ReflectionHelpers.getField(a, "payParam");
        EyouSDK.getInstance().freePurchase(a, sameOrder);
        Host.settle();
        // Points the API singleton at an address with no server, so this attempt fails before any
        // reply. The address is restored afterwards.
        ReflectionHelpers.setField(ZalbeZoApi.getInstance(a), "baseUrl", "http://127.0.0.1:1/");
        EyouSDK.getInstance().freePurchase(a, sameOrder);
        Host.settle();
        ReflectionHelpers.setField(ZalbeZoApi.getInstance(a), "baseUrl", "http://127.0.0.1:18080/");
        // Toasts appear in order: the first grant, the server's 409 refusal of the repeat, then
        // the network failure.
        assertEquals("Recharge successful", Host.toasts.get(0));
        assertTrue(Host.toasts.get(1).startsWith("409:"));
        assertEquals("Network error, please try again", Host.toasts.get(2));
    }
}
