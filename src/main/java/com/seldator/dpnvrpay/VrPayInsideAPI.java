/*
 * Bridges a Unity game to the Alipay VR pay SDK. SetSellerAppID stores the credentials. Pay then
 * sends a signed GET to the order server, and PayOrderListener passes the returned order string to
 * VrPay. The SDK's outcome arrives at SyncPayCallbackData, which either forwards a non-success
 * status at once or posts the result for server verification, checked by VerifyCallbackListener.
 * Every path ends in leave(), which sends Unity one JSON result; the fields from the last Pay call
 * are what a pending verification compares against.
 */
package com.seldator.dpnvrpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alipay.vr.pay.sdk.VrPay;
import com.android.volley.toolbox.Volley;
import com.seldator.dpnvrpay.bean.PayResponseResult;
import com.seldator.dpnvrpay.network.VolleyRequestUtil;
import com.seldator.dpnvrpay.utils.GsonUtil;
import com.seldator.dpnvrpay.utils.HttpUtils;
import com.seldator.dpnvrpay.utils.StringUtils;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VrPayInsideAPI {
    private static final String TAG = "DpnVrPay-api";
    private static final String UNITY_OBJECT = "DpnVrPay";
    private static final String UNITY_METHOD = "OnPayResult";

    /**
     * These are static, so they are shared by every instance. They must be set before Pay, which
     * reads both for the order id and the signature.
     */
    private static String sellerAppID = "";
    private static String sellerSecret = "";
    private String sellerTradeNo = "";
    private String sellerAmount = "";
    private String sellerSubject = "";
    private String sellerBody = "";

    /**
     * Holds "<sellerAppID>_<tradeNo>". It is sent as order_id and expected back in the verified
     * callback.
     */
    private String wrappedOutTradeNo = "";
    private boolean DEBUG = true;

    private VrPay mVrPay;

    private static VrPayInsideAPI mInstance = null;

    /**
     * Besides creating VrPay, this fills VolleyRequestUtil's static context and queue. Every
     * request in the package needs those, and a second construction replaces the queue.
     */
    public VrPayInsideAPI(Activity activity) {
        mVrPay = new VrPay(activity);
        VolleyRequestUtil.context = activity.getApplicationContext();
        VolleyRequestUtil.volleyQueue = Volley.newRequestQueue(VolleyRequestUtil.context);
    }

    /**
     * Only the activity from the first call is used. Later calls return the same instance whatever
     * they pass.
     */
    public static synchronized VrPayInsideAPI getInstance(Activity activity) {
        if (mInstance == null) {
            synchronized (VrPayInsideAPI.class) {
                if (mInstance == null) {
                    mInstance = new VrPayInsideAPI(activity);
                }
            }
        }
        return mInstance;
    }

    public void SetSellerAppID(String appID, String appsecret) {
        // Throws on a blank id or secret and leaves the previous values in place.
        if (StringUtils.isBlank(appID) || StringUtils.isBlank(appsecret)) {
            throw new RuntimeException("App id or secret number is null. return");
        }
        sellerAppID = appID;
        sellerSecret = appsecret;
    }

    //amount单位为分
    public void Pay(String tradeNo, String amount, String subject, String body) {
        // These are kept after the request goes out. The verify step reads sellerAmount and the
        // wrapped number, and the result JSON reads sellerTradeNo.
        sellerTradeNo = tradeNo;
        sellerAmount = amount;
        sellerSubject = subject;
        sellerBody = body;
        wrappedOutTradeNo = sellerAppID + "_" + tradeNo;

        // A LinkedHashMap keeps insertion order, so the signed text is always
        // "total_amount=…&body=…&subject=…&app_id=…&order_id=…&timestamp=…&version=…". It is built
        // from the already URL-encoded values.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("total_amount", encode(sellerAmount));
        params.put("body", encode(sellerBody));
        params.put("subject", encode(sellerSubject));
        params.put("app_id", encode(sellerAppID));
        params.put("order_id", encode(wrappedOutTradeNo));
        params.put("timestamp", encode(HttpUtils.getTimeStamp()));
        params.put("version", encode(String.valueOf(HttpUtils.getVersionCode(VolleyRequestUtil.context))));
        StringBuilder signContent = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            signContent.append(signContent.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        // The sign is the lowercase hex MD5 of that text with the secret appended. It is added
        // after the loop so it is not part of its own input.
        params.put("sign", md5(signContent + sellerSecret));

        String url = HttpUtils.getRequestUrl(HttpUtils.VR_PAY, params);
        if (DEBUG) {
            Log.d(TAG, "pay url: " + url);
        }
        // The null listeners are replaced by PayOrderListener's own wrappers when the request is
        // built. RequestGet cancels everything tagged TAG, and that includes a pending verify
        // POST.
        VolleyRequestUtil.RequestGet(url, TAG, new PayOrderListener(this, null, null));
    }

    /**
     * UTF-8 is always supported, so the checked exception is only rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String md5(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            // Formatting each byte with %02x gives two lowercase hex digits even for negative
            // bytes (-1 gives "ff"), for 32 characters in all.
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces, for example, {"resultCode":"6001","description":"cancelled by
     * user","out_trade_no":"<tradeNo>"}. It carries the seller's raw trade number, not the wrapped
     * one.
     */
    private String buildCallbackJson(String result) {
        Map<String, String> callback = new LinkedHashMap<>();
        callback.put("resultCode", result);
        callback.put("description", getDescriptionFromCode(result));
        callback.put("out_trade_no", sellerTradeNo);
        return GsonUtil.parseMapToJson(callback);
    }


    //支付宝VR的支付结果: resultStatus "9000"为已支付, result为支付结果JSON
    public void SyncPayCallbackData(String content, Bundle Extra) {
        // Extra must not be null. Any status other than "9000" goes to Unity unchanged, so "6001"
        // arrives as "cancelled by user".
        String resultStatus = Extra.getString("resultStatus");
        if (DEBUG) {
            Log.d(TAG, content + " resultStatus: " + resultStatus);
        }
        if (!StringUtils.isEquals("9000", resultStatus)) {
            leave(resultStatus);
            return;
        }
        String result = Extra.getString("result");
        PayResponseResult payResult = GsonUtil.parseJsonToBean(result, PayResponseResult.class);
        // A result that cannot be parsed fails with "-2000" without contacting the server.
        if (payResult == null || payResult.getPayResponse() == null) {
            Log.e(TAG, "Callback content can't be parsed: " + result);
            leave("-2000");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        // The raw result JSON is posted as the form field "result". The parsed PayResponse stays
        // in the listener for the comparisons after the server answers.
        VolleyRequestUtil.RequestPost(HttpUtils.getRequestUrl(HttpUtils.VR_VERIFY, null), TAG, params,
                new VerifyCallbackListener(this, null, null, payResult.getPayResponse()));
    }

    public void onIPayResult(final int resultCode, final byte[] bCallbackJson) {

    }

    /**
     * A null code and any unlisted code both map to "other errors".
     */
    public String getDescriptionFromCode(String code) {
        if (code == null) {
            return "other errors";
        }
        switch (code) {
            case "9000":
                return "payment succeeded";
            case "-1000":
                return "order failed";
            case "-2000":
                return "verification failed";
            case "8000":
                return "payment processing";
            case "4000":
                return "payment failed";
            case "5000":
                return "repeated request";
            case "6001":
                return "cancelled by user";
            case "6002":
                return "network error";
            case "6004":
                return "result unknown";
            default:
                return "other errors";
        }
    }

    /**
     * Verification compares the callback's app_id with this constant.
     */
    public String getPrivateAPPID() {
        return "Kestrel";
    }

    public String getAccessToken(byte[] result) {
        return "Kestrel";
    }

    //支付结果通知Unity
    private void leave(String code) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, buildCallbackJson(code));
    }

    public void setLaunchTopActivity(byte[] strLaunchTopActivity) {
    }

    // Accessors used by the request listeners in this package.
    static boolean isDebug(VrPayInsideAPI api) {
        return api.DEBUG;
    }

    static VrPay getPayService(VrPayInsideAPI api) {
        return api.mVrPay;
    }

    static void notifyResult(VrPayInsideAPI api, String code) {
        api.leave(code);
    }

    static String getWrappedOutTradeNo(VrPayInsideAPI api) {
        return api.wrappedOutTradeNo;
    }

    static String getSellerAmount(VrPayInsideAPI api) {
        return api.sellerAmount;
    }
}
