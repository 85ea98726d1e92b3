/*
 * Receives a VrPay answer as the method it belongs to plus its Bundle.
 */
package com.alipay.vr.pay.sdk;

import android.os.Bundle;

/**
 * VrPay返回结果的回调
 */
public interface VrPayCallback {
    void onResponse(String method, Bundle bundle);
}
