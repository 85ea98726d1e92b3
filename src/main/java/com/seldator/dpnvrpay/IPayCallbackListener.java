/*
 * Adds nothing to VrPayCallback; it gives the pay callback a type here.
 */
package com.seldator.dpnvrpay;

import com.alipay.vr.pay.sdk.VrPayCallback;

public interface IPayCallbackListener extends VrPayCallback {
}
