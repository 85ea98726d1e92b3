/*
 * Gives the app account login, logout and account-name change by talking to a separately installed
 * SDK manager package. Status queries go synchronously through that package's content provider via
 * contentQuery. Login and name change instead start one of its activities and wait for a
 * broadcast, which PayResultReceiver hands to onResult. A pending request keeps its Java callback
 * and the receiver in static fields, so only one login and one name change can be pending at a
 * time. onResult delivers to the Java callback if one was set, otherwise to the native methods,
 * then clears the callback and unregisters the receiver.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DpPay {
    private static final String TAG = "DpPay";
    /**
     * Single table that every status query reads and that logout's delete targets.
     */
    private static final String CONTENT_URI = "content://com.seldator.sdk.manager.provider/pay";
    private static final String SDK_MANAGER_PROVIDER = "com.seldator.sdk.manager.provider";

    private static Uri mContentUri = Uri.parse(CONTENT_URI);
    /**
     * Cached by getContentResolver and stays null until Loader confirms the manager package.
     */
    private static ContentResolver contentResolver = null;
    /**
     * One-shot callbacks set by the callback overloads and cleared by onResult after delivery;
     * while null, results go to the native methods instead.
     */
    private static loginCallback mLoginCallback = null;
    private static changeOneKeyRegisterCallback mChangeOneKeyRegisterCallback = null;
    /**
     * Non-null exactly while a broadcast receiver is registered; registerReceiver and
     * unregisterReceiver both check it, so neither acts twice.
     */
    private static PayResultReceiver mReceiver = null;

    /**
     * Values of the "type" extra in the result broadcast, selecting which callback onResult
     * serves.
     */
    private static final int RESULT_LOGIN = 0;
    private static final int RESULT_CHANGE_ONEKEYREGISTER = 1;
    private static final String RESULT_TYPE = "type";
    private static final String RESULT_STATUS = "status";
    private static final String RESULT_USERNAME = "Username";
    private static final String RESULT_NICKNAME = "Nickname";
    private static final String RESULT_USERID = "Userid";
    private static final String RESULT_ISONEKEYREGISTER = "isOneKeyRegister";

    private static final String ISLOGIN = "isLogin";
    private static final String LOGOUT = "logout";
	
	/**
	 * Numeric values match the "status" extra of the broadcast, which toPayResult maps back to a
	 * constant.
	 */
	public static enum PayResult {
        PAY_RESULT_SUCCESS(0),
        PAY_RESULT_FAIL(1);
        int mValue;
        PayResult(int value) {
            mValue = value;
        }
        public int getValue(){
            return mValue;
        }
    }
	
	public static enum PayUiType {
		PAY_UI_DEFAULT(0),
		/**
		 * 2D皮肤
		 */
		PAY_UI_2D(1),
		/**
		 * VR皮肤
		 */
		PAY_UI_VR(2);

		int mValue;

		PayUiType(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Called by onResult or login when no Java callback is registered, passing the raw status int.
	 */
	private static native void  nativeChangeOneKeyRegisterCallback(int result,String username, String nickname, String userid);

	private static native void nativeLoginCallback(int result,String username, String nickname, String userid,
                                           boolean isOneKeyRegister);

	public interface changeOneKeyRegisterCallback {
		public void onResult(PayResult result, String username, String nickname, String userid);
	}

	public interface loginCallback {
		public void onResult(PayResult result, String username, String nickname, String userid,
                             boolean isOneKeyRegister);
	}

	/**
	 * Maps PAY_UI_DEFAULT to PAY_UI_VR and passes every other value through. Callers open the 2D
	 * screen only for PAY_UI_2D, so 0 becomes 2 and gets the VR activity, and an out-of-range
	 * value such as 5 also gets the VR activity.
	 */
	private static int getUiType(Activity context,int uiType) {
		int type = uiType;
		if (type == PayUiType.PAY_UI_DEFAULT.getValue()) {
			type = PayUiType.PAY_UI_VR.getValue();
		}
		return type;
	}

	private static void registerReceiver(Activity context) {
		// Keeps a second request, started before the first result arrives, from registering a
		// duplicate receiver.
		if (mReceiver == null) {
            mReceiver = new PayResultReceiver();
            context.registerReceiver(mReceiver, new IntentFilter(
                    PayResultReceiver.ACTION));
        }
	}

    private static void unregisterReceiver(Context context){
        if(mReceiver != null){
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Entry point from PayResultReceiver. Account fields are read only on success, so a failure
     * reports empty strings and false.
     */
    public static void onResult(Context context,Bundle bundle) {
        Log.d(TAG, "onResult: " + bundle);
        int type = bundle.getInt(RESULT_TYPE);
        int status = bundle.getInt(RESULT_STATUS);
        String username = "";
        String nickname = "";
        String userid = "";
        boolean isOneKeyRegister = false;

        switch (type) {
        case RESULT_LOGIN:
            if (status == PayResult.PAY_RESULT_SUCCESS.getValue()) {
                username = bundle.getString(RESULT_USERNAME);
                nickname = bundle.getString(RESULT_NICKNAME);
                userid = bundle.getString(RESULT_USERID);
                isOneKeyRegister = bundle.getBoolean(RESULT_ISONEKEYREGISTER);
            }
            if (mLoginCallback != null) {
                mLoginCallback.onResult(toPayResult(status), username, nickname, userid, isOneKeyRegister);
            } else {
                DpPay.nativeLoginCallback(status,username, nickname, userid, isOneKeyRegister);

            }
            // Clearing after delivery makes each callback fire once; a later request made without
            // a callback falls back to the native method.
            mLoginCallback = null;
            // Pairs with the registration made when the login activity was started.
            unregisterReceiver(context);
            break;
        case RESULT_CHANGE_ONEKEYREGISTER:
            if (status == PayResult.PAY_RESULT_SUCCESS.getValue()) {
                username = bundle.getString(RESULT_USERNAME);
                nickname = bundle.getString(RESULT_NICKNAME);
                userid = bundle.getString(RESULT_USERID);
            }
            if (mChangeOneKeyRegisterCallback != null) {
                mChangeOneKeyRegisterCallback.onResult(toPayResult(status), username, nickname, userid);
            } else {
                DpPay.nativeChangeOneKeyRegisterCallback(status,username, nickname, userid);
            }
            mChangeOneKeyRegisterCallback = null;
            unregisterReceiver(context);
            break;
        // Unknown types are only logged; the receiver stays registered and no callback is cleared.
        default:
            Log.w(TAG, "DpPay OnResult: invalid type " + type);
            break;
        }
    }

	/**
	 * Synchronized so that concurrent first calls resolve only once. Only a successful manager
	 * check caches the resolver; after a failed check the field stays null, and the next call
	 * checks again and gets Loader's cached answer.
	 */
	private synchronized static ContentResolver getContentResolver(Activity context){
		if (contentResolver == null) {
			if (Loader.checkSdkManager(context)) {
				contentResolver = context.getApplicationContext().getContentResolver();
			}else{
				contentResolver = null;
			}
		}

        return contentResolver;
	}

	/**
	 * Returns null when no resolver is available, and "" when the cursor is empty or the query
	 * throws. Otherwise it returns column 1 of the first row for the requested key; column 0 is
	 * only logged.
	 */
	private static String contentQuery(Activity context,String key){
		String value = "";
		ContentResolver contentResolver = getContentResolver(context);
		if (contentResolver == null) {
			Log.e(TAG, "query can't get content resolver, may not install correct sdk manager");
			return null;
		}
		try {
			Cursor cursor = contentResolver.query(mContentUri,new String[]{key},null,null,null);
			if (cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()){
					value = cursor.getString(1);
					Log.d(TAG, " key " + key + " value " + value + " " + cursor.getString(0));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 登录
	 * @param context 调用者上下文
	 * @param type	界面类型
	 * @param callback 处理登录结果
	 * @return true：成功启动登录界面，false：启动登录界面失败
	 */
	public static boolean login(Activity context, PayUiType type,loginCallback callback) {
		// Stored before delegating, so both the immediate already-logged-in answer and the later
		// broadcast reach this callback.
		mLoginCallback = callback;
		return login(context, type.getValue());
	}

	/**
	 * 登录
	 * @param context 调用者上下文
	 * @param uiType 界面类型
	 * @return true：已登录或成功启动登录界面，false：启动登录界面失败
	 */
	public static boolean login(Activity context, int uiType) {
		// A logged-in user is answered synchronously from four provider queries, without
		// registering a receiver or starting an activity.
		if (isLogin(context)) {
            Log.i(TAG, "login: already login");
            /**
             * 如果已经登录，就直接返回结果
             */
            int status = PayResult.PAY_RESULT_SUCCESS.getValue();
            String userName = getLoginUserName(context);
            String nickName = getLoginNickName(context);
            String userId = getLoginUserId(context);
            boolean isOneKeyRegister = isOneKeyRegister(context);
            if (mLoginCallback != null) {
                mLoginCallback.onResult(toPayResult(status), userName, nickName, userId, isOneKeyRegister);
            } else {
                DpPay.nativeLoginCallback(status,userName, nickName, userId, isOneKeyRegister);
            }

            return true;
        }

		if (!Loader.checkSdkManager(context)) {
			return false;
		}
		try {
			// Registered before startActivity, so a receiver already exists when the result
			// broadcast arrives.
			registerReceiver(context);
			if (getUiType(context,uiType) == PayUiType.PAY_UI_2D.getValue()) {
				Intent intent = new Intent("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivity");
				// The receiver compares this extra with its own package name, so results meant for
				// other apps are dropped.
				intent.putExtra(PayResultReceiver.PACKAGENAME, context.getPackageName());
				context.startActivity(intent);
			} else {
				Intent intent = new Intent("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivityVR");
				intent.putExtra(PayResultReceiver.PACKAGENAME, context.getPackageName());
				context.startActivity(intent);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Undoes the registration above, so a failed launch leaves no receiver behind.
			unregisterReceiver(context);
			return false;
		}
	}

	/**
     * 查询登录状态
     * @param context 调用者上下文
     * @return true：已登录，false：未登录
     */
	public static boolean isLogin(Activity context){
	    // Boolean.valueOf is true only for "true" in any letter case, so null, "" and any other
	    // text give false.
	    String result = contentQuery(context, ISLOGIN);
	    if (result != null) {
            return Boolean.valueOf(result);
        }else{
            return false;
        }
	}

	/**
     * 查询用户名
     * @param context 调用者上下文
     * @return 用户名
     */
    public static String getLoginUserName(Activity context){
        return contentQuery(context, RESULT_USERNAME);
    }

	/**
     * 查询用户昵称
     * @param context 调用者上下文
     * @return 用户昵称
     */
    public static String getLoginNickName(Activity context){
        return contentQuery(context, RESULT_NICKNAME);
    }

	/**
     * 查询用户id
     * @param context 调用者上下文
     * @return 用户id
     */
    public static String getLoginUserId(Activity context){
        return contentQuery(context, RESULT_USERID);
    }
	
	
	/**
     * 退出登录
     * @param context 调用者上下文
     * @return true：成功，false：失败
     */
	public static boolean logout(Activity context){
		ContentResolver contentResolver = getContentResolver(context);
		if (contentResolver == null) {
			Log.e(TAG, "logout can't get content resolver, may not install correct sdk manager");
			return false;
		}
		int ret = 0;
		try {
			// The "logout" selection string is passed to the provider's delete, and any nonzero
			// row count counts as success.
			ret = contentResolver.delete(mContentUri, LOGOUT, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return ret != 0;
	}

	/**
	 * 查询账号是否是一键注册账号
	 * @param context 调用者上下文
	 * @return true：一键注册，false：普通账号
	 */
	public static boolean isOneKeyRegister(Activity context){
	    String result = contentQuery(context, RESULT_ISONEKEYREGISTER);
	    if (result != null) {
            return Boolean.valueOf(result);
        }else{
            return false;
        }
	}
	
	/**
     * 修改一键注册用户名
     * @param context 调用者上下文
     * @param type 界面类型
     * @param callback 处理修改结果
     * @return true：成功启动修改界面，false：启动修改界面失败
     */
	public static boolean changeOneKeyRegister(Activity context, PayUiType type,changeOneKeyRegisterCallback callback){
		mChangeOneKeyRegisterCallback = callback;
		return changeOneKeyRegister(context, type.getValue());
	}
	
	/**
     * 修改一键注册用户名
     * @param context 调用者上下文
     * @param uiType 界面类型
     * @return true：成功启动修改界面，false：启动修改界面失败
     */
	public static boolean changeOneKeyRegister(Activity context, int uiType){
		// Only one-key-registered accounts may change their name; any other account fails here,
		// before the manager check or receiver registration.
		if (!isOneKeyRegister(context)) {
            Log.w(TAG, "changeOneKeyRegister: can't change none one key register account");
            return false;
        }

		if (!Loader.checkSdkManager(context)) {
			return false;
		}

		try {
			// Uses the same receiver, registration order and failure cleanup as login, but opens
			// the name-change screens.
			registerReceiver(context);
			if (getUiType(context,uiType) == PayUiType.PAY_UI_2D.getValue()) {
				Intent intent = new Intent("com.seldator.sdk.manager.login.activity.SetingUserNameActivity");
				intent.putExtra(PayResultReceiver.PACKAGENAME, context.getPackageName());
				context.startActivity(intent);
			} else {
				Intent intent = new Intent("com.seldator.sdk.manager.login.activity.SetingUserNameActivityVR");
				intent.putExtra(PayResultReceiver.PACKAGENAME, context.getPackageName());
				context.startActivity(intent);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			unregisterReceiver(context);
			return false;
		}
	}

    // 将状态码转换为PayResult
    private static PayResult toPayResult(int status) {
        // A status with no matching constant yields null, which onResult passes to the Java
        // callback unchanged.
        for (PayResult result : PayResult.values()) {
            if (result.getValue() == status) {
                return result;
            }
        }
        return null;
    }
}
