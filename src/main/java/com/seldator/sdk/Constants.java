/*
 * Holds the package-wide constants for the update flow: package and class names, the downloaded
 * APK's file name, the keys of the update JSON, the update URLs and the user-facing texts. The
 * localized text fields start out null, and the static initializer fills them once by calling
 * ChangeToLocale when the class is first used. DirectInstallTask reads the JSON keys, the file
 * name, the current update URL, the dialog texts and the installer service action from here.
 */
package com.seldator.sdk;

import java.util.Locale;

/**
 * Package-private, so only classes in com.seldator.sdk can read these fields.
 */
class Constants {
    public static final int SDK_VERSION_CODE = 21;
    public static final String TAG                  = "UpdateChecker";
    public static final String PACKAGE_NAME         = "com.seldator.sdk.manager";
    public static final String CLASS_NAME           = "com.seldator.sdk.manager.MainActivity";
    /**
     * Same string as PACKAGE_NAME.
     */
    public static final String APP_NAME             = PACKAGE_NAME;

    public static final String LOAD_NAME = "com.seldator.sdk.manager.ApiLoader";
    public static final String LOAD_METHOD_NAME = "load";

    public static final String DEBUG_FILE_NAME     = "sdkdebug.json";
    /**
     * File name at the root of external storage; getFileFromServer writes the APK there and
     * installApk passes the same path to the installer service.
     */
    public static final String DOWNLOAD_APP_NAME   = "seldator_sdk.apk";
    public static final String SDK_ADDRESS         = "http://developer.vendor.example/sdk/";
    /**
     * The url, versionCode and updateMessage keys are read with getString or getInt in parseJson,
     * so if any one is missing the whole update is abandoned.
     */
    public static final String APK_DOWNLOAD_URL    = "url";
    public static final String APK_VERSION_CODE    = "versionCode";
    public static final String APK_UPDATE_CONTENT  = "updateMessage";
    public static final String APK_FORCE_UPDATE    = "forceUpdate";
    public static final String SERVER_DEBUG_FLAG   = "serverdebug";
    public static final int    SERVER_DEBUG_TEST       = 1;
    public static final int    SERVER_DEBUG_PRERELEASE = 2;
    public static final String UPDATE_URL_NORMAL       = "https://cdn.vendor.example/update.json";
    public static final String UPDATE_URL_TEST         = "https://cdn.vendor.example/update_test.json";

    //Localized strings, set in ChangeToLocale
    public static String LOAD_UPDATE_INFO_STRING;
    public static String DOWNLOAD_SDK_STRING   ;
    public static String NO_SDK_TITLE_STRING   ;
    public static String NO_SDK_MSG1_STRING    ;
    public static String NO_SDK_MSG2_STRING    ;
    public static String NO_SDK_OK_STRING      ;
    public static String NET_CON_TITLE_STRING  ;
    public static String NET_CON_MSG_STRING    ;
    public static String NET_CON_OK_STRING     ;
    public static String NET_CON_CANCEL_STRING ;
    /**
     * Not final and starts as the normal URL; doInBackground reads it when the task runs, so
     * assigning it before execute() changes which document is fetched.
     */
    public static String UPDATE_JSON_URL = UPDATE_URL_NORMAL;

    /**
     * Like the texts above, these are assigned in both branches of ChangeToLocale, so none stays
     * null after class initialization.
     */
    public static String VERIFY_FAIL_STRING;
    public static String VERIFY_NO_NETWORK_STRING;
    public static String VERIFY_GET_SYSTEM_TIME_ERROR;
    public static String VERIFY_MISSING_PARAMETER_STRING;
    public static String VERIFY_GAME_NOT_FOUND_STRING;
    public static String VERIFY_NOT_PURCHASED_STRING;
    public static String VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING;
    public static String VERIFY_SYSTEM_BUSY_STRING;
    public static String VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING;
    public static String VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING;
    public static String VERIFY_NOT_LOG_IN_STRING;
    public static String VERIFY_MISSING_APPID_OR_DEVID_STRING;


    /**
     * Not final; it is built as PACKAGE_NAME plus ".InstallService". installApk uses it both to
     * look for a matching service and as the action of the intent that starts it.
     */
    public static String SILENT_INSTALLER_SERVICE_ACTION_NAME  = PACKAGE_NAME+".InstallService";

    public static final String MD_DEVELOPER_ID = "DPN_DEVELOPER_ID";
    public static final String MD_APP_ID = "DPN_DEVELOPER_APP_ID";

    static {
        // Runs once, when the class is first initialized, so the locale is sampled only then; a
        // later locale change does not update the texts.
        ChangeToLocale();
    }

    /**
     * Chooses the texts by language code alone, ignoring country and script. "zh" gets Chinese,
     * and every other language gets English.
     */
    private static void ChangeToLocale(){
        String  languageToLoad  = Locale.getDefault().getLanguage();

        // For example, zh_TW and zh_CN both give "zh" and take this branch, while fr_FR gives "fr"
        // and falls through to English.
        if(languageToLoad.equals("zh")){

            LOAD_UPDATE_INFO_STRING = "加载更新文件";
            DOWNLOAD_SDK_STRING     = "正在下载SDK";
            NO_SDK_TITLE_STRING     = "更新SDK";
            NO_SDK_MSG1_STRING      = "点击确定，将转到官网\n手动下载安装SDK";
            NO_SDK_MSG2_STRING      = "点击确定，下载并安装SDK";
            NO_SDK_OK_STRING        = "确定";
            NET_CON_TITLE_STRING    = "网络断开";
            NET_CON_MSG_STRING      = "没有网络，请链接网";
            NET_CON_OK_STRING       = "好的";
            NET_CON_CANCEL_STRING   = "下一次";

            VERIFY_FAIL_STRING = "证书验证失败";
            VERIFY_NO_NETWORK_STRING = "请连接网络";
            VERIFY_GET_SYSTEM_TIME_ERROR = "获得系统时间失败";
            VERIFY_MISSING_PARAMETER_STRING = "缺少参数";
            VERIFY_GAME_NOT_FOUND_STRING = "游戏不存在或者下线";
            VERIFY_NOT_PURCHASED_STRING = "您尚未购买该游戏";
            VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING = "超出设备数量限制";
            VERIFY_SYSTEM_BUSY_STRING = "系统繁忙";
            VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING = "游戏超期";
            VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING = "请重新获得开发者证书";
            VERIFY_NOT_LOG_IN_STRING = "请绑定账号";
            VERIFY_MISSING_APPID_OR_DEVID_STRING = "缺少developer id或 app id";

        }else{

            // Fallback for every language other than "zh".
            LOAD_UPDATE_INFO_STRING = "Load update info";
            DOWNLOAD_SDK_STRING     = "Download the SDK";
            NO_SDK_TITLE_STRING     = "Updating SDK";
            NO_SDK_MSG1_STRING      = "App has not rights to download apk\n you should manually download and install the SDK";
            NO_SDK_MSG2_STRING      ="Press OK，download and install the SDK";
            NO_SDK_OK_STRING        = "OK";
            NET_CON_TITLE_STRING    = "No Network";
            NET_CON_MSG_STRING      = "Please link network connection ";
            NET_CON_OK_STRING       = "OK";
            NET_CON_CANCEL_STRING   = "Cancel";

            VERIFY_FAIL_STRING = "Invalid Certificate";
            VERIFY_NO_NETWORK_STRING = "Please check network connection";
            VERIFY_GET_SYSTEM_TIME_ERROR = "Cannot get system time";
            VERIFY_MISSING_PARAMETER_STRING = "Missing parameter";
            VERIFY_GAME_NOT_FOUND_STRING = "Game not found";
            VERIFY_NOT_PURCHASED_STRING = "You have not purchased this game";
            VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING = "Exceeds number of device";
            VERIFY_SYSTEM_BUSY_STRING = "System busy";
            VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING = "The trial period is over";
            VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING = "Please get the developer certificate";
            VERIFY_NOT_LOG_IN_STRING = "Please bind your account";
            VERIFY_MISSING_APPID_OR_DEVID_STRING = "Missing developer id or app id";
        }
    }

}
