// Stand-in for the Alipay VR app (billing); answers unpaid unless a test sets it paid.
package com.alipay.vr.vrpay;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.alipay.vr.pay.sdk.SignatureChecker;
import com.google.gson.JsonObject;

/**
 * Stand-in for the Alipay VR app (com.alipay.vr.vrpay), a billing service that is not rebuilt.
 * Given the pay intent that VrPay started, it builds its answer intent to the calling
 * VrPayTransActivity. It answers unpaid ("6001", cancelled) unless a test's own call sets it paid.
 * It signs with its own certificate; nothing here puts that certificate into the app's meta-data.
 */
public class AlipayVrApp {
    public static final String PACKAGE = "com.alipay.vr.vrpay";
    private static final Signature CERTIFICATE = new Signature("a1c0ffee0123456789abcdef".getBytes());

    private static boolean paid = false;

    /** Only a test's own call sets the app to pay. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    /** The package as the device's package manager would list it. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 1;
        info.signatures = new Signature[]{CERTIFICATE};
        return info;
    }

    /** The SHA-256 fingerprint of this app's certificate, as SignatureChecker computes it. */
    public static String fingerprint() {
        return SignatureChecker.getSignatureHashes(packageInfo(), PACKAGE).get(0);
    }

    /** The answer to a pay intent (action.alipay.vr.pay with orderStr). */
    public static Intent answer(Intent request) {
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(request.getStringExtra("callingPkgName"), request.getStringExtra("callingActivity")));
        answer.putExtra("from_alipay_vr", true);
        answer.putExtra("from_alipay_inside", true);
        answer.putExtra("method", request.getStringExtra("method"));
        if (!paid) {
            answer.putExtra("resultStatus", "6001");
            return answer;
        }
        Uri order = Uri.parse("alipay://order?" + request.getStringExtra("orderStr"));
        JsonObject response = new JsonObject();
        response.addProperty("code", "10000");
        response.addProperty("msg", "Success");
        response.addProperty("app_id", order.getQueryParameter("app_id"));
        response.addProperty("out_trade_no", order.getQueryParameter("out_trade_no"));
        response.addProperty("total_amount", order.getQueryParameter("total_amount"));
        JsonObject result = new JsonObject();
        result.add("alipay_trade_app_pay_response", response);
        result.addProperty("sign", "signed-by-the-alipay-vr-stand-in");
        answer.putExtra("resultStatus", "9000");
        answer.putExtra("result", result.toString());
        return answer;
    }
}
