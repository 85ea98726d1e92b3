package com.seldator.dpnvrpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alipay.vr.pay.sdk.VrPay;
import com.seldator.dpnvrpay.utils.StringUtils;

public class VrPayInsideAPI {
    private static final String TAG = "DpnVrPay-api";

    private static String sellerAppID = "";
    private static String sellerSecret = "";
    private String sellerTradeNo = "";
    private String sellerAmount = "";
    private String sellerSubject = "";
    private String sellerBody = "";

    private String wrappedOutTradeNo = "";
    private boolean DEBUG = true;

    private VrPay mVrPay;

    private static VrPayInsideAPI mInstance = null;

    public VrPayInsideAPI(Activity activity) {

        Log.d(TAG, "Vr pay fake");
    }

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
        if (StringUtils.isBlank(appID) || StringUtils.isBlank(appsecret)) {
            throw new RuntimeException("App id or secret number is null. return");
        }
        sellerAppID = appID;
        sellerSecret = appsecret;
    }

    public void Pay(String tradeNo, String amount, String subject, String body) {
    }

    private String buildCallbackJson(String result) {
        return "";
    }


    public void SyncPayCallbackData(String content, Bundle Extra) {

    }

    public void onIPayResult(final int resultCode, final byte[] bCallbackJson) {

    }

    public String getDescriptionFromCode(String code) {
        return "other errors";
    }

    public String getPrivateAPPID() {
        return "Kestrel";
    }

    public String getAccessToken(byte[] result) {
        return "Kestrel";
    }

    private void leave(String code) {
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
