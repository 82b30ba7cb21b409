/*
 * Runs Google Play in-app purchases for a game through one shared manager that keeps the current
 * order's parameters and an IabHelper. init builds the helper and starts its setup asynchronously.
 * pay and querySkuPrices proceed only once ready is true; otherwise they restart init and report
 * back at once. The setup, inventory, purchase and consume listener fields, and the
 * PaymentCallback passed to the HTTP post, are each built with this manager. A purchase is
 * reported by splitting its developer payload on "$" into order fields and posting them, with the
 * purchase signature and original JSON, to the server's pay-notify path. The server's status and
 * code then decide whether the purchase is consumed, and the outcome reaches callers through
 * notifySuccess or notifyFailure.
 */
package google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.zalbezo.af.LanucherMonitor;
import com.zalbezo.api.ZalbeZoApi;
import com.zalbezo.google.IabHelper;
import com.zalbezo.google.Purchase;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.listener.PayCompleteListener;
import com.zalbezo.tool.ZalbeZoUtil;
import com.zalbezo.tool.EyouHttpUtil;
import com.zalbezo.tool.EyouToast;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述： google Play 支付管理类
 */
public class GooglePayManager {

    /**
     * Order parameters copied in by pay and overwritten on each call, so only the latest order is
     * held; the server report later reads its values from the purchase payload instead.
     */
    String gameId;
    String roleId;
    String sdkUid;
    String coOrderId;
    String amount;
    String product;
    String ctext;
    String coin;
    String  sku;
    String serverId;

    /**
     * Activity from the most recent pay call, used for toasts, preferences and the server report;
     * querySkuPrices does not set it.
     */
    Activity activity;

    /**
     * Cleared by init; pay and querySkuPrices use the helper only while this is true, and
     * otherwise restart init.
     */
    boolean ready = false;

    /**
     * Replaced with a new instance on every init and set to null by dispose, so methods that reach
     * it check for null or depend on ready.
     */
    IabHelper helper;

    private boolean enabled = true;

    String extra = "";

    // 0.未初始化  1.初始化中
    public int state = 0;

    /**
     * Listener objects are created once with the manager, so the same instances serve every
     * inventory query, purchase and consume.
     */
    IabHelper.QueryInventoryFinishedListener queryFinishedListener = new QueryInventoryListener(this);

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new PurchaseListener(this);

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new ConsumeListener(this);

    /**
     * Billing service taken from the helper on each price query.
     */
    private IInAppBillingService billingService;

    private static GooglePayManager instance;

    /**
     * Lazily creates the single shared manager; the second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call discards any previous helper, marks state 1, clears ready and starts a fresh
     * asynchronous setup with the public key from the API configuration.
     */
    public void init(Context context) {
        state = 1;
        ready = false;
        LogUtil.i("base64EncodedPublicKey=  " + ZalbeZoApi.getInstance(context).googlePublicKey);
        helper = new IabHelper(context, ZalbeZoApi.getInstance(context).googlePublicKey);

        if (!ready) {
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            helper.startSetup(new SetupListener(this));
        }
    }

    private OnGooglePayListener googlePayListener;

    public void setGooglePayListener(OnGooglePayListener listener) {
        googlePayListener = listener;
    }

    /**
     * Checks run in order: the sku must be non-empty and not "0", then role, uid, server, order id
     * and money must all be non-empty, then the Play Store package must be installed. For example,
     * a sku of "0" calls onComplete and shows a toast without touching the helper. If the Play
     * Store is missing, the method returns without calling the listener.
     */
    public void pay(Activity activity, String server, String role,
                    String uid, String productId, String money, String coOrderid,
                    String sku, String ctext_cp, PayCompleteListener psdkPayListener) {
        // Null game text becomes "" so it can be logged and stored without a null.
        if (ctext_cp == null) ctext_cp = "";
        payListener = psdkPayListener;
        this.activity = activity;
        gameId = ZalbeZoApi.getInstance(activity).gameId;
        coin = ZalbeZoApi.getInstance(activity).coin;
        product = productId;
        roleId = role;
        sdkUid = uid;
        amount = money;
        coOrderId = coOrderid;
        serverId = server;
        ctext = ctext_cp;
        this.sku = sku;
        LogUtil.d("sku" + this.sku);
        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId + " sdkUid:" + sdkUid
                + " serverId:" + server + " coOrderId:" + coOrderid + " amount:" + amount + " product:" + productId + "coin" + coin + "Ctext" + ctext_cp);
        if (!TextUtils.isEmpty(sku) && !sku.equals("0")) {
            if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(server) || TextUtils.isEmpty(coOrderid) || TextUtils.isEmpty(money)) {
                if (null != payListener) {
                    payListener.onComplete();
                }
                EyouToast.showToast(activity, "请检查参数类型是否正确");
                return;
            }
            // 判断是否存在google play
            if (!isGooglePlayInstalled(activity)) {
                return;
            }

            // When ready, the flow continues in queryFinishedListener. When not ready, setup is
            // restarted and the caller is told the attempt completed, so the purchase must be
            // retried after setup finishes.
            if (ready) {
                try {
                    helper.queryInventoryAsync(queryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    toast("Error querying inventory. Another async operation in progress.");
                }
            } else {
                init(activity);
                if (null != payListener) {
                    payListener.onComplete();
                }
            }


        } else {
            if (null != payListener) payListener.onComplete();
            EyouToast.showToast(activity, "sku不能为0或则NULL");
        }
    }

    /**
     * Uses the activity from the last pay call, which is null if pay was never called.
     */
    void toast(String info) {
        EyouToast.showToast(activity, info);
    }

    private PayCompleteListener payListener;

    /**
     * @param sku       要查询的商品ID
     * @param listener 查询结果回调
     */
    public void querySkuPrices(Activity activity, ArrayList<String> sku, final OnQueryPricesListener listener) {
        // Billing API version 3 reads product ids from the ITEM_ID_LIST key and returns details
        // for "inapp" products.
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", sku);

        // Not set up yet: setup is started and the query fails at once, so the caller should query
        // again later.
        if (!ready) {
            init(activity);
            // 返回失败的信息
            listener.queryFaile();
            return;
        }

        if (null == helper) {
            listener.queryFaile();
            return;
        } else {
            billingService = helper.getService();
        }

        if (null == billingService) {
            listener.queryFaile();
            return;
        }
        int reNum = 0;
        try {
            Bundle skuDetails = billingService.getSkuDetails(3,
                    activity.getPackageName(), "inapp", querySkus);

            // A response code of 0 means success, and DETAILS_LIST then holds one JSON string per
            // product found; any other code is logged and reported as failure.
            reNum = skuDetails.getInt("RESPONSE_CODE");

            if (reNum == 0){
                ArrayList<String> responseList = skuDetails
                        .getStringArrayList("DETAILS_LIST");
                listener.querySuccess(responseList);
            }else {
                LogUtil.d("reNum========" + reNum);
                listener.queryFaile();
            }
        } catch (RemoteException e) {
            // A RemoteException from the billing service is only printed, and the listener gets
            // neither callback.
            e.printStackTrace();
        }
    }

    /**
     * 将 onActivityResult 交给 IabHelper 处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here so the helper can finish a purchase it
        // launched. Results arriving when there is no helper are dropped, and exceptions are
        // printed rather than passed on.
        LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {
            if (helper == null)
                return;
            if (helper.handleActivityResult(requestCode, resultCode, data)) {
                LogUtil.d("onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Lists every installed package and looks for com.android.vending, the Play Store's package
     * name.
     */
    private boolean isGooglePlayInstalled(Activity activity) {
        List<String> packageLists = new ArrayList<String>();
        List<PackageInfo> packageInfos = getInstalledPackages(activity);
        for (int i = 0; i < packageInfos.size(); i++) {
            packageLists.add(packageInfos.get(i).packageName);
        }

        if (!packageLists.contains("com.android.vending")) {
            return false;
        }
        return true;
    }

    /**
     * 处理购买结果：为空则通知失败，否则向服务器上报
     */
    void handlePurchase(Purchase purchase) {
        // A null purchase is reported as failure without contacting the server.
        if (purchase == null) {
            notifyFailure();
            LogUtil.i("purchase null ");
            return;
        }
        reportPurchase(purchase);

    }

    /**
     * Resets state to 0 and drops the helper, so later calls that need it must run init again.
     */
    public void dispose() {
        state = 0;
        if (helper != null) {
            helper = null;
        }
    }


    /**
     * 获取手机中所有已安装的应用
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        // Flags of 0 ask the package manager for basic package information only; the results are
        // copied into a new list.
        ArrayList<PackageInfo> apps = new ArrayList<PackageInfo>();
        List<PackageInfo> packages = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            apps.add(packageInfo);
        }
        return apps;
    }

    /**
     * 向服务器请求本次订单的有效性
     */
    private void reportPurchase(Purchase purchase) {
        // payload 以 "$" 分隔，依次为 client_id、coin、serverId、uid、lnid、amount、
        // product、coOrderId、(未使用)、币种、订单号、ctext
        String payload = purchase.getDeveloperPayload();
        if (payload.split("\\$").length < 0
                && payload.split("\\$").length > 12) {
            EyouToast.showToast(activity, "paydata length error " + payload.split("\\$").length);
            try {
                helper.consumeAsync(purchase, consumeFinishedListener);// 没有验证
            } catch (IabHelper.IabAsyncInProgressException e) {
                toast("Error consuming gas. Another async operation in progress.");
            }

            return;
        } else if (payload.split("\\$").length == 1) {
            try {
                helper.consumeAsync(purchase, consumeFinishedListener);// 没有验证
            } catch (IabHelper.IabAsyncInProgressException e) {
                toast("Error consuming gas. Another async operation in progress.");
            }

            return;
        }

        // Fields are read by fixed position 0 to 11, so the payload must carry at least twelve
        // "$"-separated segments.
        LogUtil.d("payData.length" + payload.split("\\$").length);
        final String client_id = payload.split("\\$")[0];
        final String Coin = payload.split("\\$")[1];
        final String ServerId = payload.split("\\$")[2];
        final String Uid = payload.split("\\$")[3];
        final String Lnid = payload.split("\\$")[4];
        final String Amount = payload.split("\\$")[5];
        final String Product = payload.split("\\$")[6];
        final String Coorderid = payload.split("\\$")[7];
        final String Reserved = payload.split("\\$")[8];
        final String CurrencyCode = payload.split("\\$")[9];
        final String eyouOrderId = payload.split("\\$")[10];
        final String Ctext = payload.split("\\$")[11];


        LogUtil.d("payAmout" + Amount);
        LogUtil.d("payload" + payload);
        LogUtil.d("purchase ==================sku:" + purchase.getSku());
        LogUtil.d("CurrencyCode=============+" + CurrencyCode);

        String devicesIds = "" + SharedPreferencesUtils.getParam(activity, "android_device_id",
                "");

        final HashMap<String, String> paramsMap = new HashMap<String, String>();

        // Success, Mode and Isfix are sent as fixed values with every report; tax and
        // pay_account_region both carry the same value derived from the currency code.
        paramsMap.put("Success", "1");
        paramsMap.put("Mode", "1");
        paramsMap.put("Coin", Coin);
        paramsMap.put("Product", Product);
        paramsMap.put("Uid", Uid);
        paramsMap.put("Amount", Amount);
        paramsMap.put("Coorderid", Coorderid);
        paramsMap.put("Sku", purchase.getSku());
        paramsMap.put("Lnid", Lnid);
        paramsMap.put("Client_id", client_id);

        paramsMap.put("Isfix", "0");
        paramsMap.put("Gorid", purchase.getOrderId());
        paramsMap.put("ServerId", ServerId);
        paramsMap.put("Ctext", Ctext);
        paramsMap.put("hdid", devicesIds);
        paramsMap.put("tax", ZalbeZoUtil.getCurrencyCode(CurrencyCode));

        paramsMap.put("CurrencyPayCode", CurrencyCode);
        paramsMap.put("version", ZalbeZoUtil.getVersionName(activity));
        paramsMap.put("advertiserid", (String) SharedPreferencesUtils.getParam(activity.getApplicationContext(),
                "advertId", ""));
        paramsMap.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));

        // 签名
        paramsMap.put("signture", purchase.getSignature());
        paramsMap.put("OriginalJson", purchase.getOriginalJson());
        paramsMap.put("package_name", purchase.getPackageName());
        paramsMap.put("receipt_token", purchase.getToken());
        paramsMap.put("pay_account_region", ZalbeZoUtil.getCurrencyCode(CurrencyCode));

        paramsMap.put("ey_order_id", eyouOrderId);

        // All fields are joined by spliceParam into the single order_info parameter. The reply
        // goes to PaymentCallback, which is given the manager and this purchase.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("order_info", ZalbeZoUtil.spliceParam(paramsMap));
        EyouHttpUtil.post(ZalbeZoApi.getInstance(activity).getBaseUrl() + ZalbeZoApi.getInstance(activity).payNotifyPath, postParams, new PaymentCallback(this, purchase));

    }

    /**
     * 根据服务器的返回结果判断本次的请求是否成功
     */
    final void handleServerResponse(String values, Purchase purchase) {
        // An empty or blank reply counts as failure and the purchase stays unconsumed.
        if (null == values || "".equals(values.trim())) {
            EyouToast.showToast(activity, MResource.getIdByName(activity,
                    "string", "request_order_error"));
            notifyFailure();
            return;
        }
        LogUtil.d("服务器返回数据 : " + values);
        try {
                JSONObject jsonObject = new JSONObject(values);
                final String status = jsonObject.optString("status");
                final String info = jsonObject.optString("message");
                final String code = jsonObject.optString("code");
                final String afTrack = jsonObject.optString("AfTrack");
                // On status "1" the payload is split again to get server, uid, lnid and amount for
                // tracking, and the purchase is then consumed.
                if (status.equals("1")) {
                    EyouToast.showToast(activity, MResource.getIdByName(activity,
                            "string", "successful_recharge"));
                    String payload = purchase.getDeveloperPayload();
                    if (payload.split("\\$").length < 0
                            && payload.split("\\$").length > 12) {
                        EyouToast.showToast(activity, "paydata length error " + payload.split("\\$").length);
                        return;
                    }
                    String ServerId = payload.split("\\$")[2];
                    String Uid = payload.split("\\$")[3];
                    String Lnid = payload.split("\\$")[4];
                    String Amount = payload.split("\\$")[5];

                    // 判断是否需要af打点
                    String af_TrackOnOff = (String) SharedPreferencesUtils.getParam(activity,
                            "af_report_topup", "0");
                    // Client-side tracking runs only when the stored af_report_topup flag is "1";
                    // it defaults to "0".
                    if(af_TrackOnOff.equals("1")){
                        LogUtil.d("开启客户端AF打点");
                        //AF打点
                        LanucherMonitor.getInstance().payAfTrack(activity,Amount);
                    }
                    // The tracking id joins uid, server id and lnid with underscores, e.g. uid
                    // "u1", server "s2", lnid "l3" give "u1_s2_l3".
                    LanucherMonitor.getInstance().payTrack(activity,
                            Uid+"_"+ServerId+"_"+Lnid, Amount, "googlePay");

                    LogUtil.v("请求成功    mHelper是否为空: " + (helper == null));
                    try {
                        helper.consumeAsync(purchase, consumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        toast("Error consuming gas. Another async operation in progress.");
                    }
                } else {
                    // Any status other than "1" notifies failure and shows code and message. Only
                    // codes 409 and 466 also consume the purchase; for other codes it stays
                    // unconsumed.
                    notifyFailure();
                    EyouToast.showToast(activity, code + ":" + info + "");
                    if (code.equals("409")) {
                        LogUtil.i("服务端已加过元宝");
                        try {
                            helper.consumeAsync(purchase, consumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            toast("Error consuming gas. Another async operation in progress.");
                        }
                    } else if (code.equals("466")) {
                        LogUtil.i("黑名单支付失败");
                        try {
                            helper.consumeAsync(purchase, consumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            toast("Error consuming gas. Another async operation in progress.");
                        }
                    }

                }

        } catch (Exception e) {
            // JSON parse errors are printed only, so neither notify method is called for a
            // malformed reply.
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the purchase carries a developer payload.
     */
    boolean hasPayload(Purchase p) {
        // Returns true for any non-null payload, including an empty one.
        return p.getDeveloperPayload() != null;
    }

    /**
     * Each listener is called only if it is set; payListener gets onComplete on both success and
     * failure, so it marks the end of an attempt, not its result.
     */
    final void notifySuccess() {
        if (googlePayListener != null) {
            googlePayListener.onSuccess();
        }
        if (null != payListener) payListener.onComplete();
    }

    final void notifyFailure() {
        if (googlePayListener != null) {
            googlePayListener.onFaile();
        }
        if (null != payListener) payListener.onComplete();
    }

}
