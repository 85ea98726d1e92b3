/*
 * Builds the two server URLs and reads package details: manifest meta-data, version code and a
 * timestamp. The VR_PAY URL takes eight named values from the map in a fixed order. The VR_VERIFY
 * URL is the bare endpoint because its data travels in the POST body.
 */
package com.seldator.dpnvrpay.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;

public class HttpUtils {

    public static final String VR_PAY_BASEURL = "http://m.api.vendor.example/vrpay/alipay";

    public static final String VR_VERIFY_BASEURL  = "http://m.api.vendor.example/pay/verify/alipay";

    public static final int VR_PAY = 100;

    public static final int VR_VERIFY = 200;

    /**
     * The values are pasted in as given, so they must already be URL-encoded, as Pay does. A
     * missing key appears as the text "null". Any type other than VR_PAY or VR_VERIFY returns
     * null, and VR_VERIFY may pass a null map.
     */
    public static String getRequestUrl(int type, Map params) {
        String url = null;
        switch (type) {
            case VR_PAY:
                url = VR_PAY_BASEURL + "?total_amount=" +
                        params.get("total_amount") + "&body=" +
                        params.get("body") + "&subject=" +
                        params.get("subject") + "&app_id=" +
                        params.get("app_id") + "&order_id=" +
                        params.get("order_id") + "&timestamp=" +
                        params.get("timestamp") + "&version=" +
                        params.get("version") + "&sign=" +
                        params.get("sign");
                break;
            case VR_VERIFY:
                url = VR_VERIFY_BASEURL;
                break;
            default:
                break;
        }
        return url;
    }


    /**
     * The default is used only when the lookup returns null. A value that is present but blank is
     * returned as is.
     */
    public static String getMetaDataValue(Context context, String name, String defaultValue) {
        String value = getMetaDataValue(context, name);
        return (value == null) ? defaultValue : value;
    }

    /**
     * Bundle.getString returns null for a key whose meta-data is not a string, such as an integer.
     * A missing package throws, while a blank value only logs a warning.
     */
    public static String getMetaDataValue(Context context, String name) {
        String value  = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo && null != applicationInfo.metaData) {
                value = applicationInfo.metaData.getString(name);
            }

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not find " + name + " in the manifest.", e);
        }

        if (StringUtils.isBlank(value)) {
            Log.w("DpnVrPay-api", "The name " + name + " is not defined in the manifest file's meta data.");
        }
        return value;
    }

    public static String getTimeStamp() {
        // Gives whole seconds as text. For example, 12345678 ms becomes "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int getVersionCode(Context context) {
        int verCode = 0;
        if (null != context) {
            try {
                // A null context or a failed lookup leaves 0, which Pay then sends as version "0".
                verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return verCode;
    }
}
