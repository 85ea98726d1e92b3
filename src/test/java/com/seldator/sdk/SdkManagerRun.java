/*
 * Helpers shared by DpPayTest and LoaderTest, both of which call reset first in setUp.
 */
package com.seldator.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.seldator.sdk.manager.SdkManager;
import com.seldator.sdk.manager.provider.PayProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Joins the SDK manager stand-in to a run, and clears the static state that a run leaves. */
class SdkManagerRun {

    /**
     * Writes a static field by reflection, private ones included; a wrong name throws
     * NoSuchFieldException.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Clears Loader's checked flag and version and DpPay's cached resolver and receiver so the
     * next check starts over, then logs the account out.
     */
    static void reset() throws Exception {
        setStatic(Loader.class, "bCheckedSdkManager", false);
        setStatic(Loader.class, "sdkManagerVersion", 0);
        setStatic(DpPay.class, "contentResolver", null);
        setStatic(DpPay.class, "mReceiver", null);
        SdkManager.logOut();
    }

    /**
     * Registers the manager package with the given version and its provider under its authority;
     * DpPay and Loader need both to find the manager.
     */
    static void install(Activity activity, int versionCode, String versionName) {
        shadowOf(activity.getPackageManager()).installPackage(SdkManager.packageInfo(versionCode, versionName));
        Robolectric.setupContentProvider(PayProvider.class, "com.seldator.sdk.manager.provider");
    }
}
