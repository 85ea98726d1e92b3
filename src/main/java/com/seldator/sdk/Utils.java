/*
 * Static helpers for an Android SDK that talks to a separate manager app through a bound AIDL
 * service and collects identifiers for usage stats. bindService connects to the manager; the
 * connection callbacks store the binder in mSdkService, and each service-backed getter reads it
 * under that object's lock and falls back to a default value when the service is not bound or a
 * remote call fails. The getters that take an Activity also store it and their results in static
 * fields, which getMetaDataValue, showAlert, resume and pause rely on later. Network reads check
 * DNS on a worker thread with a timeout before an HTTP GET. resume and pause time a session in
 * seconds and start stat services in the manager package, and pause sends the cached identifiers.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.seldator.sdk.manager.service.IDpnSdkService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONObject;

public class Utils {

	private static final String TAG = "seldator_sdk_api";

	/**
	 * Explicit component names for services in another package: one is bound for remote calls and
	 * two are started for stats. DPN_SDK_SERVICE_PACKAGE is also the package whose signature
	 * getPackageSignature reads when manager is true.
	 */
	private static final String DPN_SDK_SERVICE_CLASS   = "com.seldator.sdk.manager.service.DpnSdkService";
	private static final String DPN_SDK_SERVICE_PACKAGE = "com.seldator.sdk.manager";
	private static final String DPN_SDK_STAT_LOCATION_SERVICE = "com.seldator.sdk.manager.stat.LocationService";
	private static final String DPN_SDK_STAT_POST_SERVICE = "com.seldator.sdk.manager.stat.PostDataService";

	/**
	 * Small local status codes that ShowDialogRunnable maps to messages;
	 * getTimeFromServer(Activity) also returns VERIFY_NO_NETWORK (3). GET_TIME_ERROR and the
	 * DOWNLOAD_* values are only compared within their own methods.
	 */
	private static final int VERIFY_FAIL = 1;
	private static final int VERIFY_RETRY = 2;
	private static final int VERIFY_NO_NETWORK = 3;
	private static final int VERIFY_NOT_LOG_IN = 4;
	private static final int VERIFY_MISSING_APPID_OR_DEVID = 5;
	private static final int GET_TIME_ERROR = 0;
	private static final int DOWNLOAD_NO_NETWORK = 2;
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_FAIL = 1;

	private static final String DPN_APP_LAUNCHER = "com.seldator.dpnLauncher";

	/**
	 * Identity and session state filled in by the getters and read by resume and pause. Each stays
	 * null, or 0 for userType, until its getter or resume has run, and is sent that way.
	 */
	private static int     userType;
	private static String  serialNo;
	private static String  developerId;
	private static String  userId;
	private static String  appId;
	private static String  packageName;
	/**
	 * Set by every getter that takes an Activity and by showAlert; getMetaDataValue dereferences
	 * it directly, while resume and pause check it for null.
	 */
	private static Activity context;
	private static long     startTime;
	private static boolean resumed;
	/**
	 * Longest wait, in milliseconds, that detectDNS allows for a host lookup.
	 */
	private static long DNSDectectTime = 3000;

	/**
	 * Status codes with the high bit set, so these int values are negative; ShowDialogRunnable
	 * switches on them together with the small local codes.
	 */
	private static final int VERIFY_SUCCESS = 0;
	private static final int VERIFY_EXCEED_NUMBER_OF_DEVICE = 0xa0000006;
	private static final int VERIFY_GAME_NOT_FOUND = 0xa0000004;
	private static final int VERIFY_GET_SYSTEM_TIME_SPECIAL = 0xd0000001;
	private static final int VERIFY_LICENSE_KEY_EXPIRED = 0xd0000002;
	private static final int VERIFY_LICENSE_KEY_EXPIRED_SPECIAL = 0xd0000003;
	private static final int VERIFY_NOT_PURCHASED = 0xa0000005;
	private static final int VERIFY_LICENSE_KEY_EXPIRED_DEVELOP = 0xd0000004;
	private static final int VERIFY_MISSING_PARAMETER = 0xa0000003;
	private static final int VERIFY_SYSTEM_BUSY = 0xa0000007;
	
	/**
	 * Returns null when the asset cannot be opened or read.
	 */
	public static byte[] readAssets(Activity activity, String fileName) {
		return readFromAssets(activity, fileName);
	}


	/**
	 * The instance also serves as the monitor shared by the connection callbacks and
	 * getDpnSdkService. The stored binder is a static field of SdkService, so every instance sees
	 * the same one.
	 */
	private static SdkService mSdkService = new SdkService();

	/**
	 * Callbacks arrive asynchronously after bindService, so getters called before
	 * onServiceConnected or after onServiceDisconnected see null and return their defaults.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (mSdkService) {
				mSdkService.setService(IDpnSdkService.Stub.asInterface(binder));
			}
			Log.i(TAG, "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "onServiceDisconnected");
			synchronized (mSdkService) {
				mSdkService.setService(null);
			}
			
		}

	};
	
	/**
	 * Bind service
	 * 
	 * @param activity
	 */
	public static void bindService(Activity activity) {
		// The intent names an explicit component in the manager package. BIND_AUTO_CREATE starts
		// that service if it is not running, but the binder only arrives later through
		// serviceConnection.
		Log.i(TAG, "bindService");
		Intent mIntent = new Intent();
		mIntent.setComponent(new ComponentName(DPN_SDK_SERVICE_PACKAGE,
				DPN_SDK_SERVICE_CLASS));
		activity.bindService(mIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbind service
	 * 
	 * @param activity
	 */
	public static void unbindService(Activity activity) {
		Log.i(TAG, "unbindService");
		// Must use the same connection object that was bound; Android throws
		// IllegalArgumentException if the connection is not registered.
		activity.unbindService(serviceConnection);
	}

	/**
	 * InputStream to byte array
	 * 
	 * @param stream
	 * @return the bytes read, or null on a read error
	 */
	private static byte[] convertStreamToByteArray(InputStream stream) {
		// Reads byte by byte until read() returns -1, then closes the stream. On an IOException it
		// returns null, so callers see the same result as a missing asset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int length = 0;
			while ((length = stream.read()) != -1) {
				baos.write(length);
			}
			stream.close();
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	
	
	/**
	 * 获取assets下面的文件
	 * 
	 * @param activity
	 * @param fileName
	 * @return
	 */
	private static byte[] readFromAssets(Activity activity, String fileName) {
		// The stream is closed inside convertStreamToByteArray after a full read. If open fails,
		// the method returns null.
		byte[] data = null;
		InputStream inputStream = null;
		try {
			AssetManager assetsManager = activity.getResources().getAssets();
			inputStream = assetsManager.open(fileName);
			data = convertStreamToByteArray(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * The file counts as present when open succeeds. The stream is closed in finally whether or
	 * not open threw.
	 */
	private static boolean hasAssetsFile(Activity activity, String fileName) {
		boolean isHave = false;
		InputStream inputStream = null;
		try {
			AssetManager assetsManager = activity.getResources().getAssets();
			inputStream = assetsManager.open(fileName);
			isHave = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return isHave;
	}

	/**
	 * 获取AndroidManifest.xml文件中meta-data标签key对应的value
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private static String getMetaDataValue(String key, String defaultValue) {
		// Getters pass the literal text "null" as the default, so a missing key yields the string
		// "null", not a null reference.
		String value = getMetaDataValue(key);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Needs context set by an earlier getter. A numeric value is given as its text; a missing key
	 * gives null, which is only logged.
	 */
	private static String getMetaDataValue(String key) {
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, and the value then
			// stays null.
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(key);
			}

		} catch (NameNotFoundException e) {
			// Rethrown unchecked, so getDeveloperId and getAppId need no checked handling.
			throw new RuntimeException(
					"Could not read the name in the manifest file.", e);
		}
		if (value == null) {
			Log.w(TAG,
					"The name " + key
							+ " is not defined in the manifest file's meta data.");
		}
		// Non-string values go through toString, so an integer entry 12345 comes back as "12345".
		return value == null ? null : value.toString();
	}

	/**
	 * 获得SDK服务
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	private static IDpnSdkService getDpnSdkService()
			throws InterruptedException {

		// Takes the same lock the connection callbacks use. InterruptedException is declared but
		// not thrown here, although callers still catch it.
		synchronized (mSdkService) {
			return mSdkService.getService();
		}
	}
	

	public static String getDeviceId(Activity context) {
		// Returns the platform build serial rather than asking the manager service.
		String deviceid = android.os.Build.SERIAL; 
		return deviceid;
	}
	
	public static String getPackageName(Activity context) {

		// Caches the activity and package name for later getMetaDataValue calls and for the pause
		// bundle.
		Utils.context = context;
		packageName = context.getPackageName();
		return packageName;
	}

	static public String getDeveloperId(Activity context) {

		Utils.context = context;
		// Stored in the static field so that pause can send it; it is "null" text when the
		// meta-data key is absent.
		developerId = getMetaDataValue("DPN_DEVELOPER_ID", "null");
		return developerId;
	}

	static public String getAppId(Activity context) {
		
		Utils.context = context;
		appId = getMetaDataValue("DPN_DEVELOPER_APP_ID", "null");
		return appId;
	}
	
	static public String getExternalStorageDir(Activity activity) {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	static public String getFilesDir(Activity activity) {
		return activity.getApplication().getFilesDir()
				.getAbsolutePath();
	}

	static public String getUserId(Activity context) {
		
		Utils.context = context;
		// Default "1" remains when the service is unbound or the remote call throws. The service
		// is looked up again for each call, so the null check and the call may see different
		// binders.
		userId = "1"; 
		try {
			if (getDpnSdkService() != null)
				userId = getDpnSdkService().getUserId();
			Log.d("z-getDpnSdkService", "" + (getDpnSdkService() != null));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return userId;
	}

	static public String getSerialNo(Activity context) {
		
		Utils.context = context;
		// Text "null" is cached and returned unless the bound service supplies a serial.
		serialNo = "null";
		try {
			if (getDpnSdkService() != null)
				serialNo = getDpnSdkService().getSerialNo();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return serialNo;
	}
	
	static public long getTime(Activity activity) {
		
		// local time in seconds, used when the service is unavailable
		long time = (long)(System.currentTimeMillis() * 0.001);
		// With a bound service its value is returned unchanged; only the fallback is computed
		// locally.
		try {
			if (getDpnSdkService() != null)
				return getDpnSdkService().getTime();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return time;
	}

	static public long getTimeFromServer() throws RemoteException {
		
		// The body is parsed as a decimal long, so "12345" gives 12345. A null result from a
		// failed fetch or non-numeric text gives 0.
		String result = getStringFromServer("https://passport.vendor.example/api/common/getTimestamp");
		if (result != null) {
			try {
				long timestamp = Long.parseLong(result);
				Log.d(TAG, "getTime from server");
				return timestamp;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "getTime from server");
		return 0;
	}

	
	static public long getTimeFromServer(Activity activity) {
		
		try {
			// When the bound service reports no network, the method returns VERIFY_NO_NETWORK (3)
			// in place of a timestamp.
			if (getDpnSdkService() != null &&  !getDpnSdkService().hasNetwork())
				return VERIFY_NO_NETWORK;
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		} 
		catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		long time = 0;
		try {
			// The server is only queried while the service is bound; otherwise time stays 0. A
			// failed fetch also gives 0 through GET_TIME_ERROR.
			if (getDpnSdkService() != null) {
				time = getTimeFromServer();
				if (time == 0) {
					return GET_TIME_ERROR;
				}
			}
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		} 
		catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		return time;
	}


	static public int downloadCert(Activity activity) {
		
		// Stays DOWNLOAD_FAIL when unbound or when the call throws. The three getters in the call
		// also refresh the cached context, packageName, developerId and appId.
		int result = DOWNLOAD_FAIL;
		try {
			if (getDpnSdkService() != null) {
				result = getDpnSdkService().downloadCertificate(getPackageName(activity), getDeveloperId(activity), getAppId(activity), 21);
				Log.d("z-test downloadCert", "downloadCert after" + result);
			}
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		} 
		catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		
		return result;
	}

	
	/**
	 * Like the login queries below, this returns false or "" when the service is unbound or the
	 * remote call throws, so callers cannot tell a failure from a real negative answer.
	 */
	static public boolean isLogin() {

		try {
			if (getDpnSdkService() != null)
				return getDpnSdkService().isLogin();
			
		} catch (RemoteException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		return false;
	}


	static public boolean logout() {

		try {
			if (getDpnSdkService() != null)
				return getDpnSdkService().logout();
			
		} catch (RemoteException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		
		return false;
	}

	
	static public String getLoginUserName() {
		
		try {
			if (getDpnSdkService() != null)
				return getDpnSdkService().getLoginUserName();
		} catch (RemoteException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		return "";
	}

	
	static public String getLoginNickName() {
		
		try {
			if (getDpnSdkService() != null)
				return getDpnSdkService().getLoginNickName();
		} catch (RemoteException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		return "";
	}
	
	static public String getLoginUserId() {
		
		try {
			if (getDpnSdkService() != null)
				return getDpnSdkService().getLoginUserId();
		} catch (RemoteException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		return "";
	}

	
	static public boolean isOneKeyRegister() {
		
		try {			
			if (getDpnSdkService() != null)
				return getDpnSdkService().isOneKeyRegister();
		} catch (RemoteException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Caches the activity and posts the dialog to its UI thread, so this can be called from any
	 * thread.
	 */
	static public void showAlert(Activity context, final int state) {
		Utils.context = context;
		
		ShowDialogRunnable.execute(context, state);
	}

	/**
	 * Builds and shows a one-button dialog for a verify status code; it is created fresh for each
	 * call, so showStr starts out null.
	 */
	static class ShowDialogRunnable implements Runnable {
		private Activity activity;
		private int state;
		private String showStr;

		public ShowDialogRunnable(Activity ac, int state) {
			this.activity = ac;
			this.state = state;
		}

		@Override
		public void run() {
			// VERIFY_SUCCESS shows nothing. Codes not listed, such as VERIFY_LICENSE_KEY_EXPIRED,
			// leave showStr null and show the dialog without message text.
			switch (state) {
			case VERIFY_SUCCESS:
				return;
			case VERIFY_GET_SYSTEM_TIME_SPECIAL:
				showStr = Constants.VERIFY_GET_SYSTEM_TIME_ERROR;
				break;
			case VERIFY_EXCEED_NUMBER_OF_DEVICE:
				showStr = Constants.VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING;
				break;
			case VERIFY_GAME_NOT_FOUND:
				showStr = Constants.VERIFY_GAME_NOT_FOUND_STRING;
				break;
			case VERIFY_LICENSE_KEY_EXPIRED_SPECIAL:
				showStr = Constants.VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING;
				break;
			case VERIFY_LICENSE_KEY_EXPIRED_DEVELOP:
				showStr = Constants.VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING;
				break;
			case VERIFY_NOT_PURCHASED:
				showStr = Constants.VERIFY_NOT_PURCHASED_STRING;
				break;
			case VERIFY_MISSING_PARAMETER:
				showStr = Constants.VERIFY_MISSING_PARAMETER_STRING;
				break;
			
			case VERIFY_SYSTEM_BUSY:
				showStr = Constants.VERIFY_SYSTEM_BUSY_STRING;
				break;
			
			case VERIFY_NO_NETWORK:
				showStr = Constants.VERIFY_NO_NETWORK_STRING;
				break;
			case VERIFY_FAIL:
				showStr = Constants.VERIFY_FAIL_STRING;
				break;
			case VERIFY_NOT_LOG_IN:
				showStr = Constants.VERIFY_NOT_LOG_IN_STRING;
				break;
			case VERIFY_MISSING_APPID_OR_DEVID:
				showStr = Constants.VERIFY_MISSING_APPID_OR_DEVID_STRING;
				break;
			default:
				break;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("");
			builder.setMessage(showStr);
			// Not cancelable, so the OK button is the only way out, and it finishes the activity.
			builder.setCancelable(false);
			builder.setPositiveButton(Constants.NO_SDK_OK_STRING,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		public static void execute(Activity activity, final int state) {
			activity.runOnUiThread(new ShowDialogRunnable(activity, state));
		}
	}

	/**
	 * Holds the lookup result for detectDNS. The accessors are synchronized because the worker
	 * thread writes the address while the caller reads it after join returns, possibly before the
	 * lookup has finished.
	 */
	private static class DNSResolver implements Runnable{
		private InetAddress inetAddr;

	    private final String domain;

	    public DNSResolver(String domain){
	        this.domain=domain;
	    }

	    public void run()  {
	        try{
	            InetAddress addr = InetAddress.getByName(domain);
	            set(addr);
	        }catch (UnknownHostException e){
	            // A failed lookup leaves inetAddr null, which detectDNS reports as false.
	            Log.e(TAG, " DNSResolver:Fail" + e.toString());
	        }
	    }

	    public synchronized void set(InetAddress inetAddr) {
	        this.inetAddr=inetAddr;
	    }

	    public synchronized InetAddress get() {
	        return this.inetAddr;
	    }
	}
	

	/**
	 * Runs the blocking InetAddress lookup on its own thread and waits at most DNSDectectTime
	 * (3000 ms). If the lookup is still running then, get returns null and the result is false,
	 * while the thread continues in the background. Any exception also gives false.
	 */
	static public boolean detectDNS(String uri) {
		try {
			
			 DNSResolver dnsRes = new DNSResolver(uri);
             Thread t = new Thread(dnsRes);
             t.start();
             t.join(DNSDectectTime);
             InetAddress inetAddr = dnsRes.get();
             Log.d(TAG, "detect dns " + inetAddr);
			
			if (null != inetAddr)
				return true;
			
		} catch (Exception e) {
		}
		
		return false;
	}
	
	static public String getStringFromServer(String urlString) {
		
		HttpURLConnection conn = null;
		InputStream is = null;
		String result = null;

		BufferedReader reader = null;
		String retString = null;

		URL url = null;
		String uri = null;
		try {
			url = new URL(urlString);
			uri = url.getHost();
						
			// Skips the connection entirely when the host does not resolve, and returns null.
			if (!detectDNS(uri))
			{
				return null;
			}
			
			Log.d(TAG, "getStringFromServer " + urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			// One second each for connecting and reading; a timeout throws and ends in the catch
			// below.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);

			is = conn.getInputStream();
			
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so a body "12\n34" becomes "1234".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			retString = sb.toString();
			result = retString;
			Log.d(TAG, "result " + result);

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "no network");
		} finally {
			// Closes the reader, then the raw stream, then the connection, ignoring close errors;
			// the second close of the same stream is harmless.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}

		return result;
	}

	/**
	 * Reads the JSON file sdkdebug.json from a SeldaTor folder on external storage and returns its
	 * integer "serverdebug" value, so {"serverdebug":1} gives 1. A missing file, a missing key or
	 * bad JSON gives 0.
	 */
	static public int getServerDebugFlag() {
		String str = "";
		int ret = 0;
		String dirPath = getExternalStorageDir(null) + "/SeldaTor/";
		String filePath = dirPath + "sdkdebug.json";
		try{
			File debugFile = new File(filePath);
		    if(debugFile.exists()){
				InputStreamReader inputReader = new InputStreamReader(new FileInputStream(debugFile),"UTF-8");
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while((line = bufReader.readLine()) != null){
					str += line;
				}
				bufReader.close();
				Log.d(TAG,"str: " + str);
				JSONObject obj = new JSONObject(str);
				ret = obj.getInt("serverdebug");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return ret;
	}

	/**
	 * With manager true it reads the manager package; otherwise it reads this app's package
	 * through getPackageName, which also caches context. Only the first signature is used: its
	 * X.509 certificate is DER-encoded, hashed with SHA-256, and each byte is written as two
	 * uppercase hex digits, so byte 0x0a becomes "0A" and the result is 64 characters. A missing
	 * digest algorithm returns "", and a certificate error is rethrown unchecked.
	 */
	public static String getPackageSignature(Activity activity, boolean manager) throws NameNotFoundException {
		PackageManager pm = activity.getPackageManager();
		String pkgName = manager ? DPN_SDK_SERVICE_PACKAGE : getPackageName(activity);
		InputStream is = null;
		X509Certificate cert = null;
		String result = "";
	    try{
	        PackageInfo sign=pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

	        is = new ByteArrayInputStream(sign.signatures[0].toByteArray());
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            cert = (X509Certificate) cf.generateCertificate(is);
            MessageDigest shaSigature = MessageDigest.getInstance("SHA256");
            final byte[] rawCert = shaSigature.digest(cert.getEncoded());
            for (int i = 0; i < rawCert.length; i++) {
            		String mString = Integer.toHexString(0xFF & rawCert[i]);
            		if (mString.length() == 1) mString  = "0" + mString;
            		result += mString.toUpperCase();
            }
            
	    } catch (CertificateException e) {
	        throw new RuntimeException(e);
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
		return result;
	}
	
	/**
	 * Needs context cached by an earlier getter. It records the start in whole seconds and starts
	 * the location stat service in the manager package; the logged identifiers are whatever the
	 * getters last cached.
	 */
	static public void resume(int type) {
		if (context == null) {
			Log.w(TAG, "Stat: resume context is null");
			return;
		}
		resumed = true;
		userType = type;
		startTime = (long)(System.currentTimeMillis() * 0.001);
		Log.d(TAG, "Stat: resume packageName " + packageName + " developerId " + developerId + " appId " + appId
				+ " serialNo " + serialNo + " userId " + userId + " userType " + userType  + " apiVersion " + Constants.SDK_VERSION_CODE + " startTime " + startTime);
		Intent service = new Intent();
		service.setComponent(new ComponentName(DPN_SDK_SERVICE_PACKAGE, DPN_SDK_STAT_LOCATION_SERVICE));
		context.startService(service);	
	}
	
	/**
	 * Reports only once per resume, because resumed is cleared here. totalTime is in whole
	 * seconds, so a start at 1000 and a pause at 1090 send 90. Every value goes into the bundle as
	 * a string, and identifiers no getter has set go in as null.
	 */
	static public void pause() {
		if (context == null) {
			Log.w(TAG, "Stat: pause context is null");
			return;
		}
		if (!resumed) {
			Log.w(TAG, "Stat: pause, not resumed");
			return;
		}
		resumed = false;
		long currentTime = (long)(System.currentTimeMillis() * 0.001);
		long totalTime = currentTime - startTime;
		Log.d(TAG, "Stat: pause packageName " + packageName + " developerId " + developerId
				+ " appId " + appId + " serialNo " + serialNo + " userId " + userId + " userType " + userType
				+ " apiVersion " + Constants.SDK_VERSION_CODE + " startTime " + startTime + " currentTime " + currentTime + " totalTime " + totalTime);
		Bundle bundle = new Bundle();
		bundle.putString("packagename", packageName);
		bundle.putString("developerid", developerId);
		bundle.putString("appid", appId);
		bundle.putString("serialno", serialNo);
		bundle.putString("userid", userId);
		bundle.putString("usertype", String.valueOf(userType));
		bundle.putString("apiversion", String.valueOf(Constants.SDK_VERSION_CODE));
		bundle.putString("starttime", String.valueOf(startTime));
		bundle.putString("totaltime", String.valueOf(totalTime));
		
		Intent service = new Intent();
		service.setComponent(new ComponentName(DPN_SDK_SERVICE_PACKAGE, DPN_SDK_STAT_POST_SERVICE));
	    service.putExtras(bundle);
		context.startService(service);
	}

	/**
	 * Holder for the bound service proxy. Its field is static, so the instance in mSdkService
	 * matters only as the lock.
	 */
	private static class SdkService {
		public static IDpnSdkService dpnSdkService;
		void setService(IDpnSdkService service) {
			dpnSdkService = service;
		}
		
		IDpnSdkService getService() {
			return dpnSdkService;
		}
	}
	

}
