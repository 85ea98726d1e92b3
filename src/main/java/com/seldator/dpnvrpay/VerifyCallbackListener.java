/*
 * Checks the verification server's answer for a finished payment. A body of "1" means the server
 * accepted the posted result. The app id, wrapped trade number and amount from the original pay
 * response must then also match what this client holds. A non-"1" body, any mismatch or a network
 * error reports "-2000", and only a full match reports "9000". The PayResponse is captured at
 * construction from the result the pay SDK returned.
 */
package com.seldator.dpnvrpay;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seldator.dpnvrpay.bean.PayResponseResult;
import com.seldator.dpnvrpay.network.VolleyListenerInterface;
import com.seldator.dpnvrpay.utils.StringUtils;

class VerifyCallbackListener extends VolleyListenerInterface {
    private static final String TAG = "DpnVrPay-api";

    /**
     * The parsed pay response that SyncPayCallbackData posted for verification. Its fields are the
     * ones compared below.
     */
    final PayResponseResult.PayResponse origContent;

    final VrPayInsideAPI api;

    VerifyCallbackListener(VrPayInsideAPI api, Response.Listener<String> mListener, Response.ErrorListener mErrorListener, PayResponseResult.PayResponse origContent) {
        super(mListener, mErrorListener);
        this.api = api;
        this.origContent = origContent;
    }

    @Override
    public void onMySuccess(String result) {
        if (VrPayInsideAPI.isDebug(api)) {
            Log.d(TAG, "result: " + result);
        }
        // The body must be exactly "1". Any other text, including an error page, counts as a
        // failed verification.
        if (StringUtils.isEquals("1", result)) {
            String orig_trade_no = origContent.getOut_trade_no();
            String total_amount = origContent.getTotal_amount();
            String origAppID = origContent.getApp_id();
            // The app_id is compared with getPrivateAPPID(), not with the sellerAppID given to
            // SetSellerAppID.
            if (!StringUtils.isEquals(api.getPrivateAPPID(), origAppID)) {
                Log.e(TAG, "Callback content app_id mismatched");
                VrPayInsideAPI.notifyResult(api, "-2000");
                return;
            }
            // The callback must carry the "<sellerAppID>_<tradeNo>" form built by Pay, not the
            // seller's raw trade number.
            if (!StringUtils.isEquals(VrPayInsideAPI.getWrappedOutTradeNo(api), orig_trade_no)) {
                Log.e(TAG, "Callback content trade_no mismatched");
                VrPayInsideAPI.notifyResult(api, "-2000");
                return;
            }
            try {
                // The callback amount is in yuan and sellerAmount is in fen, so it is scaled by
                // 100. For example, "0.5" becomes "50.0". If parsing fails, the original text is
                // compared unchanged.
                total_amount = String.valueOf(Float.parseFloat(total_amount) * 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Because the scaled text carries a decimal part, this check uses isValueEquals
            // instead of the plain isEquals used above.
            if (!StringUtils.isValueEquals(VrPayInsideAPI.getSellerAmount(api), total_amount)) {
                Log.e(TAG, "Callback content total_amount mismatched " + VrPayInsideAPI.getSellerAmount(api) + " " + total_amount);
                VrPayInsideAPI.notifyResult(api, "-2000");
                return;
            }
            VrPayInsideAPI.notifyResult(api, "9000");
        } else {
            Log.e(TAG, "Callback content verify failed");
            VrPayInsideAPI.notifyResult(api, "-2000");
        }
    }

    @Override
    public void onMyError(VolleyError error) {
        Log.e(TAG, "Callback content verify failed: " + error.toString());
        VrPayInsideAPI.notifyResult(api, "-2000");
    }
}
