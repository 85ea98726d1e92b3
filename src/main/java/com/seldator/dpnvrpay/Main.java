/*
 * Activity that exposes static payment entry points and forwards results to VrPayInsideAPI.
 * onCreate stores the API object in a static field that InitVRPayWithAppID, Pay and onResponse all
 * use, so before onCreate runs, that field is null.
 */
package com.seldator.dpnvrpay;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class Main extends UnityPlayerActivity implements IPayCallbackListener {
    private static VrPayInsideAPI instance = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DpnVrPay-api","onCreate");
        instance = VrPayInsideAPI.getInstance(this);
    }
    //支付回调
    @Override
    public void onResponse(String method, Bundle bundle) {
        instance.SyncPayCallbackData(method,bundle);
    }

    //初始化商户app_id
    public static void InitVRPayWithAppID(final String app_id, final String user_id){
        instance.SetSellerAppID(app_id,user_id);
    }

    //支付宝支付
    public static void Pay(final String out_trade_no,final String subject,final String total_amount,final String user_id){
        // The order differs from this method's parameters: total_amount is passed before subject.
        instance.Pay(out_trade_no,total_amount,subject,user_id);
    }

}
