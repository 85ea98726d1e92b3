/*
 * Handles the order server's reply to a pay request. On success it pulls the order string from the
 * JSON body and hands it to the VR pay service in a Bundle. A blank body, a pay call that throws,
 * or a network error all report "-1000" through VrPayInsideAPI.notifyResult. It keeps the
 * VrPayInsideAPI whose Pay call created it, and reads the debug flag and pay service from that
 * instance.
 */
package com.seldator.dpnvrpay;

import android.os.Bundle;
import android.util.Log;

import com.alipay.vr.pay.sdk.VrPayException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seldator.dpnvrpay.bean.DpnRequestResult;
import com.seldator.dpnvrpay.network.VolleyListenerInterface;
import com.seldator.dpnvrpay.utils.GsonUtil;
import com.seldator.dpnvrpay.utils.StringUtils;

class PayOrderListener extends VolleyListenerInterface {
    private static final String TAG = "DpnVrPay-api";

    final VrPayInsideAPI api;

    PayOrderListener(VrPayInsideAPI api, Response.Listener<String> mListener, Response.ErrorListener mErrorListener) {
        super(mListener, mErrorListener);
        this.api = api;
    }

    @Override
    public void onMySuccess(String result) {
        // A blank reply can carry no order, so it is reported as the same "-1000" order failure as
        // a network error.
        if (StringUtils.isBlank(result)) {
            Log.e(TAG, "get request get content == null");
            VrPayInsideAPI.notifyResult(api, "-1000");
            return;
        }
        DpnRequestResult requestResult = GsonUtil.parseJsonToBean(result, DpnRequestResult.class);
        if (VrPayInsideAPI.isDebug(api)) {
            Log.d(TAG, "dpn request result: " + requestResult.toString());
        }
        String orderStr = requestResult.getData();
        if (VrPayInsideAPI.isDebug(api)) {
            Log.d(TAG, "orderStr: " + orderStr);
        }
        // The order string goes to the pay service under the key "orderStr". An exception from
        // pay() is turned into "-1000", so Unity gets exactly one result either way.
        Bundle extra = new Bundle();
        extra.putString("orderStr", orderStr);
        try {
            VrPayInsideAPI.getPayService(api).pay(extra);
        } catch (VrPayException e) {
            e.printStackTrace();
            VrPayInsideAPI.notifyResult(api, "-1000");
        }
    }

    @Override
    public void onMyError(VolleyError error) {
        Log.e(TAG,"VRPay request out trade no failed: " + error.toString());
        VrPayInsideAPI.notifyResult(api, "-1000");
    }
}
