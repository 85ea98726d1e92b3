/*
 * Sends requests to the payment app and routes its replies back to a callback. Each constructor
 * keeps weak references to the Activity and callback, and makes the new object the one getInstance
 * returns, so the most recently created instance gets every reply. Each request method first runs
 * SignatureChecker, then starts an explicit Intent that names the operation and VrPayTransActivity
 * as the return target. That activity later hands the reply Intent to dispatchResponse.
 */
package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class VrPay {

	/**
	 * Shared by all instances and replaced by each constructor; read by VrPayTransActivity through
	 * getInstance.
	 */
	private static VrPay current;

	/**
	 * Weak references let the Activity be collected while a request is pending; every entry point
	 * returns quietly once it is gone.
	 */
	private final WeakReference<Activity> activityRef;
	private final WeakReference<VrPayCallback> callbackRef;

	/**
	 * 构造函数
	 * 
	 * 该构造函数要求参数Activity必须实现VrPayCallback接口
	 */
	public VrPay(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("activity must not be null.");

		if (!(activity instanceof VrPayCallback))
			throw new IllegalArgumentException("activity must implement VrPayCallback.");

		this.activityRef = new WeakReference<Activity>(activity);
		// Here the Activity itself is the callback, so both references point to the same object.
		this.callbackRef = new WeakReference<VrPayCallback>((VrPayCallback) activity);

		current = this;
	}

	/**
	 * 构造函数
	 * 
	 * 该构造函数要求在参数中指定callback
	 */
	public VrPay(Activity activity, VrPayCallback callback) {
		if (activity == null)
			throw new IllegalArgumentException("activity must not be null.");
		if (callback == null)
			throw new IllegalArgumentException("callback must not be null.");

		this.activityRef = new WeakReference<Activity>(activity);
		this.callbackRef = new WeakReference<VrPayCallback>(callback);

		current = this;
	}

	/**
	 * 返回当前最新的VrPay对象
	 */
	static VrPay getInstance() {
		return current;
	}

	/**
	 * 后台拉起正在运行的App Activity
	 */
	private void bringToFront(Activity activity) {
		try {
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			// Brings the caller's task back to the front before the reply is delivered; any
			// failure is only logged, so the callback still runs.
			am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确保版本支持，失败抛出异常
	 */
	private void ensureSupported(Activity activity) throws VrPayException {
		// A minimum of 0 leaves installation and the signing fingerprint as the real checks; the
		// ResultCode's name becomes the exception message.
		ResultCode resultCode = SignatureChecker.checkVrPay(activity, 0);
		if (resultCode != ResultCode.SUCCESS)
			throw new VrPayException(resultCode.toString());
	}

	/**
	 * 处理VrPay返回的结果 该方法供VrPayTransActivity调用
	 */
	void dispatchResponse(Intent intent) {
		VrPayCallback callback = callbackRef.get();
		if (callback == null)
			return;

		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		boolean fromAlipayVr = bundle.getBoolean("from_alipay_vr", false);
		boolean fromAlipayInside = bundle.getBoolean("from_alipay_inside", false);
		String method = bundle.getString("method", "");

		// A reply is passed on only when both origin flags are true and a method name is present;
		// anything else is dropped without notice.
		if (fromAlipayVr && fromAlipayInside && !TextUtils.isEmpty(method)) {
			Activity activity = activityRef.get();
			if (activity != null)
				bringToFront(activity);

			callback.onResponse(method, bundle);
		}

	}

	public void accountInit(Bundle args) throws VrPayException {
		Activity activity = activityRef.get();
		if (activity == null)
			return;
		
		ensureSupported(activity);
		
		// accountInit and accountInitCancel use the same action and differ only in the method
		// extra.
		Intent request = new Intent("action.alipay.vr.accountInit");
		request.setPackage("com.alipay.vr.vrpay");
		request.putExtra("method", "accountInit");
		request.putExtra("callingPkgName", activity.getPackageName());
		request.putExtra("callingActivity", VrPayTransActivity.class.getName());

		// Caller extras are added last, so a key such as method in args replaces the value set
		// above.
		if (args != null)
			request.putExtras(args);

		activity.startActivity(request);
		// Zero animations make the switch to the payment app happen with no transition.
		activity.overridePendingTransition(0, 0);
	}
	
	public void accountInitCancel(Bundle args) throws VrPayException {
		Activity activity = activityRef.get();
		if (activity == null)
			return;
		
		ensureSupported(activity);
		
		Intent request = new Intent("action.alipay.vr.accountInit");
		request.setPackage("com.alipay.vr.vrpay");
		request.putExtra("method", "accountInitCancel");
		request.putExtra("callingPkgName", activity.getPackageName());
		request.putExtra("callingActivity", VrPayTransActivity.class.getName());

		if (args != null)
			request.putExtras(args);

		activity.startActivity(request);
		activity.overridePendingTransition(0, 0);
	}
	
	/**
	 * 检查当前支付宝帐号绑定状态
	 */
	public void checkBinding(Bundle args) throws VrPayException {
		Activity activity = activityRef.get();
		if (activity == null)
			return;
		
		ensureSupported(activity);
		
		Intent request = new Intent("action.alipay.vr.checkBinding");
		request.setPackage("com.alipay.vr.vrpay");
		request.putExtra("method", "checkBinding");
		request.putExtra("callingPkgName", activity.getPackageName());
		request.putExtra("callingActivity", VrPayTransActivity.class.getName());

		if (args != null)
			request.putExtras(args);

		activity.startActivity(request);
		activity.overridePendingTransition(0, 0);
	}
	
	/**
	 * 发起支付
	 */
	public void pay(Bundle args) throws VrPayException {
		// Unlike the other requests, pay needs arguments, and it throws before the activity or
		// signature checks run.
		if (args == null)
			throw new IllegalArgumentException("args must not be null.");

		Activity activity = activityRef.get();
		if (activity == null)
			return;

		ensureSupported(activity);

		Intent request = new Intent("action.alipay.vr.pay");
		request.setPackage("com.alipay.vr.vrpay");
		request.putExtra("method", "pay");
		request.putExtra("callingPkgName", activity.getPackageName());
		request.putExtra("callingActivity", VrPayTransActivity.class.getName());
		request.putExtras(args);

		activity.startActivity(request);
		activity.overridePendingTransition(0, 0);
	}
	
}
