/*
 * Gson target for the pay result; VrPayTest compares the nested app id, trade number and amount
 * with the order.
 */
package com.seldator.dpnvrpay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The Alipay app-pay result: {"alipay_trade_app_pay_response":{...},"sign":...}
 */
public class PayResponseResult {
    /**
     * The JSON key differs from the field name, so this mapping is required or payResponse stays
     * null.
     */
    @SerializedName("alipay_trade_app_pay_response")
    private PayResponse payResponse;

    public PayResponse getPayResponse() {
        return payResponse;
    }

    public static class PayResponse {
        /**
         * Names match JSON keys exactly, underscores included; total_amount stays a string such as
         * 1.00.
         */
        private String out_trade_no;
        private String total_amount;
        private String app_id;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public String getApp_id() {
            return app_id;
        }
    }
}
