/*
 * Exposes the native device runtime through one lazily created object: init, pose tracking,
 * per-eye texture submission, composition, settings and device info. The static block loads the
 * native library when the class initialises, so it is loaded before any native method can be
 * called. getInstance uses double-checked locking so that concurrent first callers share one
 * instance.
 */
package com.seldator.sdk;

import android.app.Activity;

import com.seldator.sdk.variable.DpnnDeviceInfo;
import com.seldator.sdk.variable.DpnnQuarterion;
import com.seldator.sdk.variable.DpnnVector3;
import com.seldator.sdk.vector.DpnnDeviceType;
import com.seldator.sdk.vector.DpnnEyeType;
import com.seldator.sdk.vector.DpnnTwType;
import com.seldator.sdk.vector.DpnnUsageMode;

public class DpSdkApi {
    private static DpSdkApi instance;
    static {
        System.loadLibrary("seldator_sdk");
    }

    public native boolean sdkDpnnInit(int apiVer, DpnnUsageMode usage, DpnnDeviceType deviceType, Activity context);
    public native boolean sdkDpnnDeinit();
    public native int sdkDpnnGetIntValue(String setting, int def);
    public native boolean sdkDpnnSetIntValue(String setting, int value);
    public native boolean sdkDpnnResetPose();
    public native boolean sdkDpnnRecordPose(DpnnEyeType eye);
    public native boolean sdkDpnnUpdatePose(DpnnQuarterion quat, DpnnVector3 pos);
    public native void    sdkDpnnGetPose(DpnnQuarterion quat);
    public native void    sdkDpnnGetPosition(DpnnVector3 pos);
    public native boolean sdkDpnnSetTexture(int handle, DpnnEyeType eye, DpnnTwType tex);
    public native boolean sdkDpnnCompose();
    public native boolean sdkDpnnGetDeviceInfo(DpnnDeviceInfo info);
    public native int sdkDpnnGetVersion();
    public native int sdkDpnnGetLastError();

    public native boolean sdkDpnnPause(int handle);
    public native boolean sdkDpnnResume(int handle);
    public native int sdkDpnnSkipSetFullScreen(boolean flag);
    
    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops a thread that waited on the lock from creating a second object.
     */
    public static DpSdkApi getInstance(){
    	if (instance == null) {
    		synchronized (DpSdkApi.class) {
    			if(instance == null){
    				instance = new DpSdkApi();   			
    		}
    	}
    }
    	return instance;
    }
    
    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private DpSdkApi(){};
}
