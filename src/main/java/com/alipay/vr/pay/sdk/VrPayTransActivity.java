/*
 * Receives the payment app's reply Intent, passes it to the latest VrPay instance, then closes
 * itself. finish is posted to the handler instead of being called directly, so it runs after the
 * current lifecycle callback returns. onNewIntent follows the same path when the activity is
 * already running.
 */
package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class VrPayTransActivity extends Activity {

	private Handler handler;

	@Override
	public void finish() {
		super.finish();
		// Clearing the exit animation keeps this pass-through screen from being seen.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		VrPay current = VrPay.getInstance();
		if (current != null)
			current.dispatchResponse(getIntent());

		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		VrPay current = VrPay.getInstance();
		if (current != null)
			current.dispatchResponse(intent);

		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

}
