// Stand-in for the SDK manager app's bound service; its licence check always refuses.
package com.seldator.sdk.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seldator.sdk.manager.SdkManager;

/**
 * Stand-in for the SDK manager app's bound service. It shares the account with the provider
 * stand-in. downloadCertificate is the licence check, and this stand-in always refuses it.
 */
public class DpnSdkService extends Service {
    private static final int DOWNLOAD_FAIL = 1;

    public static String userId = "10001";
    public static String serialNo = "DPVR-STANDIN-0001";
    public static boolean network = true;

    private final IDpnSdkService.Stub binder = new IDpnSdkService.Stub() {
        public String getUserId() {
            return userId;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public long getTime() {
            return System.currentTimeMillis() / 1000;
        }

        public boolean hasNetwork() {
            return network;
        }

        public int downloadCertificate(String packageName, String developerId, String appId, int apiVersion) {
            return DOWNLOAD_FAIL;
        }

        public boolean isLogin() {
            return Boolean.parseBoolean(SdkManager.value("isLogin"));
        }

        public boolean logout() {
            return SdkManager.logOut();
        }

        public String getLoginUserName() {
            return SdkManager.value("Username");
        }

        public String getLoginNickName() {
            return SdkManager.value("Nickname");
        }

        public String getLoginUserId() {
            return SdkManager.value("Userid");
        }

        public boolean isOneKeyRegister() {
            return Boolean.parseBoolean(SdkManager.value("isOneKeyRegister"));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
