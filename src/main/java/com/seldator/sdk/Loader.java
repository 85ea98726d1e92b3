/*
 * Decides whether the separately installed SDK manager package is usable and, if so, loads its
 * implementation through that package's own class loader. checkSdkManager does its full check once
 * per process: it reads the installed package's version and fetches an update descriptor from a
 * server. If the package is absent or too old, it calls updateSdkApk, which on the UI thread
 * starts an install task or shows a dialog or web page. getHandle relies on that check and then
 * calls the manager's loader class reflectively. The last Activity passed in is kept in a static
 * field and used by the UI-thread code.
 */
package com.seldator.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Loader {
    /**
     * Packed form of the manager's dotted version name, one byte per component, filled by the
     * first checkSdkManager call; it stays 0 until then or when the package is missing.
     */
    public static int sdkManagerVersion = 0;

    public static Context createContext(Application application) throws PackageManager.NameNotFoundException {
        // CONTEXT_INCLUDE_CODE yields a class loader for the other package's code, which getHandle
        // needs to load its classes.
        return application.createPackageContext("com.seldator.sdk.manager", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }

	private static boolean bHasSdkManager = false;
	/**
	 * Set before any work, so even a failed check is never repeated and later calls return the
	 * cached bHasSdkManager.
	 */
	private static boolean bCheckedSdkManager = false;
	/**
	 * Replaced on every call; the runnables in updateSdkApk use this latest activity rather than
	 * their parameter.
	 */
	private static Activity context = null;

	public static synchronized  boolean checkSdkManager(final Activity context) {
		Loader.context = context;
		if (bCheckedSdkManager) {
			return bHasSdkManager;
		}
		bCheckedSdkManager = true;

		// These policies only log disk, network and leaked-object violations, including the server
		// fetch below, instead of stopping the thread.
		StrictMode.ThreadPolicy policy;
		policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads(). 
				detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build();
		StrictMode.setVmPolicy(vmPolicy);

		int localSdkVer = 0;
		try {
			int debugFlag = Utils.getServerDebugFlag();
			if (debugFlag == Constants.SERVER_DEBUG_TEST || debugFlag == Constants.SERVER_DEBUG_PRERELEASE) {
				Constants.UPDATE_JSON_URL = "https://updates.example/update_test.json";
			} else {
				Constants.UPDATE_JSON_URL = "https://updates.example/update.json";
			}

			PackageInfo pkInfo = context.getPackageManager().getPackageInfo("com.seldator.sdk.manager", 0);
			localSdkVer = pkInfo.versionCode;

			String versionName = pkInfo.versionName;
			String[] verNums = versionName.split("\\.");
			int len = verNums.length;
			// Shifts in each component as one byte: for "1.2.3" the value goes 0, 1, 0x102,
			// 0x10203 (66051).
			for (int i = 0; i < len; i++) {
				int verNum = Integer.parseInt(verNums[i]);
				sdkManagerVersion <<= 8;
				sdkManagerVersion |= verNum;
			}

			String json = Utils.getStringFromServer(Constants.UPDATE_JSON_URL);
			int webSdkVer = 0;
			boolean forceUpdate = false;
			// With no response or unparsable JSON, forceUpdate stays false, so only the
			// minimum-version test below can trigger an update.
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					webSdkVer = jsonObj.getInt("versionCode");
					forceUpdate = jsonObj.getBoolean("forceUpdate");

				} catch (JSONException e) {

					Log.e("UpdateChecker", "parse json error");
				}
			}

			Log.i("UpdateChecker", "gameVer " + Constants.SDK_VERSION_CODE + " localSdkVer " + localSdkVer + " forceUpdate " + forceUpdate + " webSdkVer " + webSdkVer);
			// Updates when the installed code is below what this SDK requires, or when the server
			// forces a newer code. With local 5, required 4 and server 7 with forceUpdate there is
			// an update; the same without forceUpdate gives none.
			if (localSdkVer < Constants.SDK_VERSION_CODE ||
					(forceUpdate && localSdkVer < webSdkVer)) {
				Log.i("UpdateChecker", "updateSdkApk as sdk apk version low");
				updateSdkApk(context);
				bHasSdkManager = false;
				return false;
			}

			bHasSdkManager = true;
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("UpdateChecker", "updateSdkApk as no sdk apk");
			updateSdkApk(context);
			bHasSdkManager = false;
			return false;
		}
	}

	public static long getHandle(Activity context, int ver) {
		Loader.context = context;
		// Returns 0 without loading anything when the manager is missing or outdated.
		if (checkSdkManager(context)) {
			return getHandle(context.getApplication(), ver);
		} else {
			return 0;
		}
	}

	/**
	 * Loads the manager's loader class with the package's class loader and passes it this SDK's
	 * version code. It then calls its static loadByHandle with ver and returns the long it yields;
	 * a missing package or a failed invocation gives 0.
	 */
	public static long getHandle(Application application, int ver) {
        Context packContex = null;
        try {
            packContex = createContext(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        ClassLoader c = packContex.getClassLoader();
        Class<?> loaderCls = null;
        try {
            loaderCls = Class.forName("com.seldator.sdk.manager.ApiLoader", true, c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method m = null;
        Method setApiVersion = null;
        try {
            m = loaderCls.getMethod("loadByHandle", Integer.TYPE);
            setApiVersion = loaderCls.getMethod("setApiVersion", Integer.TYPE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Log.i("UpdateChecker", "SDK_VERSION_CODE " + Constants.SDK_VERSION_CODE);
        if (setApiVersion != null)
            try {
                // Reported before loadByHandle so the manager receives the caller's version; this
                // step is skipped when the method is absent.
                setApiVersion.invoke(null, Constants.SDK_VERSION_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        long sdkHandle = 0;
        try {
            sdkHandle = (Long)m.invoke(null, ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return sdkHandle;
    }

	/**
	 * All UI work is posted with runOnUiThread because checkSdkManager may run on any thread.
	 */
	private static void updateSdkApk(final Activity context) {
		PackageManager manager = context.getPackageManager();
		Intent i = new Intent();
		i.setAction(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME);

		ServiceInfo si = null;
		// The first service answering the silent-installer action, if any, decides between
		// installing directly and prompting the user.
		List<ResolveInfo> servicesList = manager.queryIntentServices(i, 0);
		if(servicesList != null && !servicesList.isEmpty()) {
			si = servicesList.get(0).serviceInfo;
		}
		boolean hasInternetPermission = manager.checkPermission(Manifest.permission.INTERNET,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean hasWriteStoragePermission = manager.checkPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		final boolean hasUpdateService = si != null;
		boolean canDetectUpdate = hasInternetPermission && hasWriteStoragePermission;
		Log.v("UpdateChecker", "hasUpdateService:" + hasUpdateService);
		// Without INTERNET or storage write permission no download is attempted. The user is sent
		// to a web page and the activity finishes: directly when the install service exists,
		// otherwise after a dialog.
		if(!canDetectUpdate) {
			Log.v("UpdateChecker", "has no permission,INTERNET or WRITE_EXTERNAL_STORAGE ");
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(hasUpdateService) {
						final Uri uri = Uri.parse("http://developer.example/sdk/");
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						Loader.context.startActivity(intent);
						Loader.context.finish();
					} else {
						//!update service  !network permission
						AlertDialog.Builder builder = new AlertDialog.Builder(Loader.context);
						builder.setTitle(Constants.NO_SDK_TITLE_STRING);
						builder.setMessage(Constants.NO_SDK_MSG1_STRING);
						builder.setPositiveButton(Constants.NO_SDK_OK_STRING, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final Uri uri = Uri.parse("http://developer.example/sdk/");
								final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								Loader.context.startActivity(intent);
								Loader.context.finish();
							}
						});
						builder.create().show();

					}
				}

			});
			return;
		}

		//permission ok
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(hasUpdateService) {
					final DirectInstallTask t = new DirectInstallTask(Loader.context, true);
					t.execute();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Loader.context);
					builder.setTitle(Constants.NO_SDK_TITLE_STRING);
					builder.setMessage(Constants.NO_SDK_MSG2_STRING);
					// Not cancelable, so the only way out is the OK button, which starts the
					// install task.
					builder.setCancelable(false);
					builder.setPositiveButton(Constants.NO_SDK_OK_STRING, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final DirectInstallTask t = new DirectInstallTask(Loader.context, true);
							t.execute();
						}
					});
					builder.create().show();
				}
			}

		});
	}

    public static int GetSdkManagerVersion() {
        return sdkManagerVersion;
    }
}
