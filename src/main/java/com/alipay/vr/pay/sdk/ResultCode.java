/*
 * Results of checking VrPay: success, app missing, wrong version, or bad signature.
 */
package com.alipay.vr.pay.sdk;

/**
 * 检查VrPay的结果
 */
public enum ResultCode {
    SUCCESS,
    ALIPAY_NOT_INSTALL,
    ALIPAY_VERSION_NOT_MATCH,
    ALIPAY_CHECK_SIGN_ERROR
}
