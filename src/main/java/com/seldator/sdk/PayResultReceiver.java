/*
 * Receives result broadcasts from the SDK manager's login and name-change screens and forwards
 * them to DpPay.onResult.
 */
package com.seldator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayResultReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.seldator.sdk.PayResultReceiver";
    public static final String PACKAGENAME = "packagename";
    private static final String TAG = "PayResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "PayResultReceiver: onReceiver " + context + " " + intent
                + " action " + intent.getAction());
        if (intent.getAction().equals(ACTION)) {
            Bundle bundle = intent.getExtras();
            String packageName = bundle.getString(PACKAGENAME);
            // Every app using this SDK listens on the same action, so only broadcasts whose
            // package-name extra matches this app are handled.
            if (packageName.equals(context.getPackageName())) {
                DpPay.onResult(context,bundle);
            }
        }
    }
}
