// Stand-in for the SDK manager app: its package, account and login screens.
package com.seldator.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

/**
 * Stand-in for the SDK manager app (com.seldator.sdk.manager), a host that is not rebuilt: its
 * package as the package manager lists it, the account that its provider and service share, and
 * its login and rename screens, which a run answers as the manager would by calling answer.
 */
public class SdkManager {
    public static final String PACKAGE = "com.seldator.sdk.manager";
    /** The stand-in's own self-signed certificate. */
    private static final String CERTIFICATE = "MIIBlDCCATugAwIBAgIUIm1yO7b4Z5+jmet58sd/20tYlgYwCgYIKoZIzj0EAwIwHzEdMBsGA1UEAwwUU0RLIG1hbmFnZXIgc3RhbmQtaW4wIBcNMjYxMjE2MDMxNTE2WhgPMjEyNjExMjIwMzE1MTZaMB8xHTAbBgNVBAMMFFNESyBtYW5hZ2VyIHN0YW5kLWluMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEVtQ/w0tYkQ6/RY1HrQOqSx4i40FcxNbtTeriquSGs0e1CY58I3riouMHi8p84wA7EYEkiACdezVI4Hv83b4scaNTMFEwHQYDVR0OBBYEFCczPyGabQqQ44CD9Zmcr/htnz+2MB8GA1UdIwQYMBaAFCczPyGabQqQ44CD9Zmcr/htnz+2MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgMb0ddSDDWQtuxG5eVb6JfUpduk0cmK7MRBQGbTrohZsCIC9dkpIkfhyd2B7wPj+LfqfZr/Xkx7UNYxdXBIN4LKZt";

    static boolean loggedIn;
    static String username = "";
    static String nickname = "";
    static String userid = "";
    static boolean oneKeyRegister;

    public static PackageInfo packageInfo(int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.signatures = new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        return info;
    }

    public static synchronized void logIn(String user, String nick, String id, boolean oneKey) {
        loggedIn = true;
        username = user;
        nickname = nick;
        userid = id;
        oneKeyRegister = oneKey;
    }

    /** The rename screen: a one-key account takes a name of its own and is one-key no more. */
    public static synchronized void rename(String user) {
        username = user;
        oneKeyRegister = false;
    }

    /** Logs out; false where nobody was logged in. */
    public static synchronized boolean logOut() {
        boolean was = loggedIn;
        loggedIn = false;
        username = nickname = userid = "";
        oneKeyRegister = false;
        return was;
    }

    /** The value of one of the provider's keys, as text. */
    public static synchronized String value(String key) {
        switch (key) {
            case "isLogin":
                return String.valueOf(loggedIn);
            case "Username":
                return username;
            case "Nickname":
                return nickname;
            case "Userid":
                return userid;
            case "isOneKeyRegister":
                return String.valueOf(oneKeyRegister);
            default:
                return null;
        }
    }

    /**
     * Closes the screen that request opened and sends its result to the calling app, as the
     * manager's PayResultReceiver broadcast: type 0 for login, 1 for rename; status 0 or 1.
     */
    public static synchronized void answer(Context context, Intent request, boolean success) {
        Intent result = new Intent("com.seldator.sdk.PayResultReceiver");
        result.putExtra("type", request.getAction().contains("SetingUserName") ? 1 : 0);
        result.putExtra("status", success ? 0 : 1);
        result.putExtra("Username", username);
        result.putExtra("Nickname", nickname);
        result.putExtra("Userid", userid);
        result.putExtra("isOneKeyRegister", oneKeyRegister);
        result.putExtra("packagename", request.getStringExtra("packagename"));
        context.sendBroadcast(result);
    }
}
