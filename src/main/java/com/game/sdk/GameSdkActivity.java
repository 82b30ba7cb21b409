/*
 * Bridges the game activity to the EyouSDK account, payment and service calls, passing results
 * back to Lua through GameHelper.callLuaFunction. onCreate records the manufacturer, reads the
 * Android ID, starts a background advertising ID lookup and initializes the SDK. The Lua side then
 * drives login, submitExtraData, pay and callFunc with '#'-separated strings. A successful login
 * stores the SDK user id in loginSdkId, which the pay, gift and customer-service calls reuse, so
 * login should succeed before them. SDK calls are posted with runOnUiThread, and lifecycle
 * callbacks are forwarded to the SDK instance.
 */
package com.game.sdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.splash.SplashView;
import com.zalbezo.tool.LogUtil;
import com.game.core.GameActivity;
import com.game.core.GameHelper;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameSdkActivity extends GameActivity {
    /**
     * One shared instance is refilled on each pay call, and buyZeroGift reads whatever the last
     * pay call wrote.
     */
    private final PayParam payParam = new PayParam();
    private String cpOrderId;

    private String androidAid;
    /**
     * Both advertising fields are written on the background thread started by getGaid and read on
     * the caller's thread in callFunc, so volatile makes the written value visible there.
     */
    private volatile AdvertisingIdClient.Info info;
    private volatile String advertisingId;
    private String accountId = "";

    private static String manufacturer;
    private String loginSdkId;
    private String loginRoleId;
    private String loginServerId;
    private String googleSku;
    private String money;
    private String product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before getGaid, because its background task calls isHUAWEI, which reads this
        // field.
        manufacturer = Build.MANUFACTURER;
        getAid();
        getGaid();
        initSdk();
        SplashView.show(this);
        EyouSDK.sdkInitialize(this);

    }

    /**
     * 获取aid
     */
    private void getAid() {
        //获取aid
        androidAid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取gaid
     */
    private void getGaid() {
        // The single task runs on its own thread, so onCreate does not wait for the advertising ID
        // lookup.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    if (isHUAWEI()) {
                        //判断手机厂商为华为时
                        info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } else {
                        //非华为厂商时使用google广告id
                        advertisingId = AdvertisingIdClientClass.getGoogleAdId(getApplicationContext());
                    }
                    // Any failure is only printed, leaving both advertising fields null, which
                    // callFunc("getgaid") then reports.
                    Log.e("MainActivity", "adid:  " + advertisingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown lets the queued task finish and then lets the thread end, since no further
        // tasks are submitted.
        executor.shutdown();
    }

    /**
     * 判断厂商是否是华为
     */
    public static boolean isHUAWEI() {
        // Case-insensitive, so "HUAWEI" and "Huawei" both match; a null manufacturer (before
        // onCreate runs) gives false.
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return true;
        } else {
            return false;
        }
    }

    //Sdk的初始化，放在这个方法里面
    public void initSdk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //退出按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press, not the release, triggers the exit dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    systemExit();
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("sygame", "dispatchKeyEvent-----" + event.getKeyCode());
        // The first back press, with repeat count 0, is consumed here and never reaches onKeyDown;
        // holding the key sends repeats, which are passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
            event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getRepeatCount() == 0) {
            systemExit();
            return true; // return true, system will not process the key anymore
        }
        return super.dispatchKeyEvent(event);
    }

    //销毁方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EyouSDK.getInstance().onDestroy();
    }

    //恢复方法
    @Override
    protected void onResume() {
        super.onResume();
        EyouSDK.getInstance().onResume();
    }

    //返回按钮
    @Override
    public void onBackPressed() {
        // The game's exit dialog decides whether to leave, so the default handling is not run.
        systemExit();
    }

    //退出游戏弹出提示框
    private void systemExit() {
        GameHelper.callLuaFunction("sdkBackGamePopExitDialog", 0, "退出游戏");
    }

    //切换账号
    @Override
    public void switchAccount() {
        Log.d("GameSDK", "switchAccount====aaa");

        // Auto login is turned off so the next login shows account choice instead of reusing the
        // old session; Lua is then told with code 2.
        EyouSDK.getInstance().setAutoLoginStauts(this,false);
        GameHelper.callLuaFunction("sdkBackSwitchAccount", 2, "sdk用户切换账号");
    }

    //登录函数
    @Override
    public void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("GameSDK", "login sdk");
                EyouSDK.getInstance().login(GameSdkActivity.this, new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(final String sdkUid) {
                        // Kept for pay, startForGift, openHelpshift and initEyouServiceInfo, which
                        // all send this id.
                        loginSdkId = sdkUid;
                        LogUtil.d("sdkUid======" + sdkUid);
                        // Lua gets code 101 when the SDK reports TWD currency and 100 otherwise,
                        // with the SDK user id as the argument; a failed login sends nothing back.
                        if (EyouSDK.getInstance().isTWDCurrency(GameSdkActivity.this)) {
                            GameHelper.callLuaFunction("sdkBackLogin", 101, sdkUid);
                        } else {
                            GameHelper.callLuaFunction("sdkBackLogin", 100, sdkUid);
                        }

                    }

                    @Override
                    public void onLoginFailed(String err) {
                    }
                });
            }
        });

    }

    @Override
    public String getBindPhone() {
        return "";
    }

    @Override
    public boolean isSwitchAccount() {
        return true;
    }

    @Override
    public String getSubChannel() {
        return "";
    }


    @Override
    public void submitExtraData(String extraData) {
        // Expects at least four fields, e.g. "3#12#x#4567" gives mode 3, server "12", role "4567";
        // fewer fields or a non-numeric first field throw.
        final String[] infos = extraData.split("#");
        //参数以#分隔，第一项为上报类型
        int mode = Integer.parseInt(infos[0]);
        loginRoleId = infos[3];
        loginServerId = infos[1];
        // Only mode 3 activates the SDK service info; other modes just record server and role.
        if (mode == 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EyouSDK.getInstance().initEyouServiceInfo(GameSdkActivity.this, infos[1], infos[3], loginSdkId, new OnActiveListener() {
                        @Override
                        public void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow) {
                            LogUtil.d("isFBshow :" + isFbShow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow);
                        }
                    });
                }
            });

        }
    }

    @Override
    public void bindPhone(String phone, String code) {

    }

    @Override
    public void pay(String payInfo) {
        // Reads fields 0, 1, 3, 6, 8, 12 and 14, so the string needs at least fifteen fields.
        final String[] infos = payInfo.split("#");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("sygame","pay+++++++++++++++++++++++");
                payParam.serverId = infos[6];
                payParam.roleid = infos[8];
                payParam.sdkuid = loginSdkId;
                payParam.product=infos[1];
                payParam.amount=infos[3];
                payParam.googleSku=infos[0];
                // Built as sku, current millis, server and role, e.g. "skuA" + 1700000000000 + "5"
                // + "99" gives "skuA1700000000000599".
                payParam.cpOrderId=infos[0] + System.currentTimeMillis() + infos[6]+infos[8];
                String ctext = infos[12]+"$$"+"sszg_tw";
                // Base64.DEFAULT breaks lines and ends with a newline, so every newline is removed
                // to keep the value on one line.
                payParam.ctext= Base64.encodeToString(ctext.getBytes(),Base64.DEFAULT).replace("\n","");
                Log.i("sygame","googleSku"+payParam.googleSku+"金额"+payParam.amount);
                // Case-sensitive: only the exact text "true" takes the free-purchase path,
                // anything else goes to paid checkout.
                if(infos[14].equals("true")) {
                    buyZeroGift();
                } else {
                    EyouSDK.getInstance().eyouPay(GameSdkActivity.this,payParam);
                }
            }
        });
    }

    @Override
    public String callFunc(String func, String arg1, int arg2, float arg3, String arg4) {
         // Action calls return an empty string; getUserLocation, getaid and getgaid return a
         // value, and unknown names also return "".
         if(func.equals("startForGift")){
            Log.i("sygame","arg1" + arg1 +"arg2" + arg2 +"loginSdkId:"+loginSdkId);
            // arg2 is the role id as an int and is sent to the SDK as a string.
            startForGift(this, arg1, String.valueOf(arg2), loginSdkId);
            Log.i("sygame", "arg1" + arg1 + "arg2" + arg2 + "loginSdkId:" + loginSdkId);
        }else if (func.equals("goGooglePlay")){
            EyouSDK.getInstance().goGooglePlay(this,getPackageName());
        }else if(func.equals("openHelpshift")){
            EyouSDK.getInstance().openCustomerService(arg1,String.valueOf(arg2),loginSdkId);
        }else if(func.equals("getUserLocation")){
            return EyouSDK.getInstance().ContinentId(this);
        }else if(func.equals("getaid")){
            return androidAid;
        }else if(func.equals("getgaid")){
            if (isHUAWEI()){
                //广告id为异步获取，可能尚未就绪
                return info != null ? info.toString() : "";
            }else {
                // May still be null if the background lookup has not finished or failed.
                return advertisingId;
            }
        }
        return "";
    }

    @Override
    public void showAccountCenter() {

    }

    //0元礼包购买
    public void buyZeroGift(){
        Log.i("sygame","buyZeroGift");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the payParam filled by the pay call that chose this path, so it must run
                // after those fields are set.
                EyouSDK.getInstance().freePurchase(GameSdkActivity.this, payParam);
                Log.i("sygame","buyZeroGift"+payParam.googleSku);
            }
        });
    }

    //福利礼包的调用
    public void startForGift(final GameSdkActivity activity, final String server, final String roleid, final String sdkuid){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity, server, role and user id come from the caller, so a missing login
                // leaves sdkuid null here.
                EyouSDK.getInstance().startForGift(activity, server, roleid, sdkuid);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling so the SDK can process results of screens it started,
        // such as login or purchase.
        EyouSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
