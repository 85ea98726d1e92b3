/*
 * Static bridge between the Android VR framework and the native dpvr_api library. initAtw stores
 * the activity, adds this package's listener to the system's enabled VR listener setting and
 * starts native atw. setVrMode asks the platform to turn VR mode on or off, and setVrThread hands
 * a native-reported thread id to ActivityManager after a delay. atwEnabled is a shared flag that
 * initAtw sets after a zero native result and setAtwEnable can change.
 */
package com.welrato.aw.vrsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.vr.VrListenerService;
import android.util.Log;

public class AvrAPI {

    // Load the native libraries
    static {
        // The static block runs on first use of the class, so the library is loaded before any
        // native method here can be called; if it cannot be loaded, class initialization fails.
        System.loadLibrary("dpvr_api");
    }

    static final String TAG = "AvrAPI";
    static final String LISTENER_NAME = "com.welrato.aw.vrsdk.VrListener";
    static final boolean OPT_ON = true;
    static private boolean atwEnabled = true;
    static final int VR_DEOMON = 6;
    /**
     * Set by initAtw and read by enableVrSetting, which is why initAtw assigns it before calling
     * that method.
     */
    private static Activity gActivity;
    /**
     * -1 means no id has been fetched yet; setVrThreadAsync returns at once in that state.
     */
    private static int threadTid = -1;

    public static final int MODE_NORMAL = 1;
    public static final int MSAA_4X = 1024;

    native private static int nativeGetTid();
    public native static int nativeSkipAtw(int skip);
    public native static int nativeDisableDevice();
    public native static int nativeEnableDevice();
    private static native int nativeAtwInit(int mode);

    /**
     * mode goes to native init unchanged; DpvrActivity passes MODE_NORMAL | MSAA_4X, that is 1 |
     * 1024 = 1025.
     */
    public static boolean initAtw(Activity act, int mode) {
        gActivity = act;
        enableVrSetting();
        int ret = nativeAtwInit(mode);
        // Zero is taken as success; a nonzero result leaves atwEnabled as it was instead of
        // clearing it.
        if (ret == 0) {
            atwEnabled = true;
        }
        return (ret == 0);
    }

    public static void setAtwEnable(boolean enable) {
        atwEnabled = enable;
    }

    public static boolean isAtwEnabled() {
        return atwEnabled;
    }

    public static void setVrMode(Activity activity, boolean enable) {
        try {
            ComponentName vr_listener = new ComponentName(activity.getPackageName(), LISTENER_NAME);
            // This lookup only feeds the log line; VR mode is requested below whatever it returns.
            boolean enabled = VrListenerService.isVrModePackageEnabled(activity, vr_listener);
            if (enabled)
                Log.d(TAG, "isVrModePackageEnabled:" + enabled);
            activity.setVrModeEnabled(enable, vr_listener);
            Log.d(TAG, "setVrMode success:" + enable);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "setVrMode fail!");
            e.printStackTrace();
        }
    }

    private static void enableVrSetting() {
        try {
            ComponentName listener = new ComponentName(gActivity.getPackageName(), LISTENER_NAME);
            String flat = Settings.Secure.getString(gActivity.getContentResolver(),
                    "enabled_vr_listeners");

            // The full listener name is appended with ':' as separator, but only when the short
            // form of the name is not already in the list.
            if (!flat.contains(listener.flattenToShortString())) {
                flat = flat + ":" + listener.flattenToString();
                Settings.Secure.putString(gActivity.getContentResolver(),
                        "enabled_vr_listeners", flat);
            }
        } catch (Exception e) {
            Log.d(TAG, "enableVrSetting fail!");
            e.printStackTrace();
        }
    }

    private static void setVrThreadAsync() {
        if (threadTid == -1)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one-second wait runs on a new thread, so the caller of setVrThread does
                    // not block before the id reaches ActivityManager.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ActivityManager.setVrThread(threadTid);
            }
        }).start();
    }

    public static void setVrThread() {
        // The id comes from native code and is stored before the async hand-off, which skips it if
        // it is -1.
        threadTid = AvrAPI.nativeGetTid();
        Log.d(TAG, "setVrThread:" + threadTid);
        setVrThreadAsync();
    }
}
