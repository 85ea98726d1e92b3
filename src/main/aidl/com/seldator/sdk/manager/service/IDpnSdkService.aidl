package com.seldator.sdk.manager.service;

// The bound service of the SDK manager app, as Utils calls it.
interface IDpnSdkService {
    String getUserId();
    String getSerialNo();
    long getTime();
    boolean hasNetwork();
    int downloadCertificate(String packageName, String developerId, String appId, int apiVersion);
    boolean isLogin();
    boolean logout();
    String getLoginUserName();
    String getLoginNickName();
    String getLoginUserId();
    boolean isOneKeyRegister();
}
