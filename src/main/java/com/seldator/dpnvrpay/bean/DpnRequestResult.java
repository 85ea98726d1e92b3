/*
 * Filled by Gson from the vendor's JSON; data has no setter, so only deserialization sets it, and
 * toString shows it quoted.
 */
package com.seldator.dpnvrpay.bean;

/**
 * The vendor server's answer to an order request: data is the order string for the Alipay VR app.
 */
public class DpnRequestResult {
    private String data;

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DpnRequestResult{" +
                "data='" + data + '\'' +
                '}';
    }
}
