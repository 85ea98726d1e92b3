/*
 * Checked exception with only a message; checkBinding throws it when the Alipay VR app is absent.
 */
package com.alipay.vr.pay.sdk;

public class VrPayException extends Exception {

    public VrPayException(String message) {
        super(message);
    }
}
