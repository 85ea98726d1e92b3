/*
 * Runs one scripted game session under Robolectric and prints each call with the answer the game
 * gets, asserting nothing. A vendor server is set up as proxy, then the session launches
 * DpvrActivity, hides the splash and sends volume keys. It then places an order through Main,
 * drives DpSdkApi through init, settings, pose and deinit, and reads login state through DpPay
 * once the SDK manager package, provider and service are registered. Messages meant for Unity are
 * read back from the Unity log tag, so each stage clears that log before or after it to keep
 * stages apart.
 */
package com.welrato.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.alipay.vr.vrpay.AlipayVrApp;
import com.seldator.dpnvrpay.Main;
import android.content.ComponentName;

import com.seldator.sdk.DpPay;
import com.seldator.sdk.DpSdkApi;
import com.seldator.sdk.Utils;
import com.seldator.sdk.manager.SdkManager;
import com.seldator.sdk.manager.provider.PayProvider;
import com.seldator.sdk.manager.service.DpnSdkService;
import com.seldator.sdk.variable.DpnnDeviceInfo;
import com.seldator.sdk.variable.DpnnQuarterion;
import com.seldator.sdk.variable.DpnnVector3;
import com.seldator.sdk.vector.DpnnDeviceType;
import com.seldator.sdk.vector.DpnnUsageMode;
import com.seldator.vendor.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Android (here Robolectric) launches DpvrActivity, then the game makes its calls as its
 * C# scripts would, and this prints what the game receives. Run it with
 * mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * Prints one line per game call; the answer goes through string concatenation, so null prints
     * as the word null and objects print through their toString.
     */
    private static void print(String call, Object answer) {
        System.out.println("game: " + call + " -> " + answer);
    }

    /**
     * Echoes every message logged under the Unity tag, then clears the whole shadow log; a second
     * call right after prints nothing.
     */
    private static void printUnityMessages() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game receives: " + item.msg);
        }
        ShadowLog.clear();
    }

    /**
     * Polls up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
     * posted callbacks can log; on timeout it returns silently, so a stage that never answers just
     * prints nothing.
     */
    private static void waitForUnityMessage() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        // Set up before anything else so it is in place for the payment stage, and stopped on the
        // last line; an exception in any earlier step skips that stop.
        VendorServer vendor = new VendorServer("seller-secret", "Kestrel");
        vendor.useAsProxy();

        // setupActivity drives create, start and resume, so the splash views are already added
        // when the child count is printed.
        DpvrActivity activity = Robolectric.setupActivity(DpvrActivity.class);
        print("launch DpvrActivity, splash views over the Unity player",
                DpvrActivityTest.player(activity).getChildCount());

        // The looper is idled before counting so any removal HideSplash posts to the main thread
        // has already run.
        activity.HideSplash();
        ShadowLooper.idleMainLooper();
        print("HideSplash, splash views left", DpvrActivityTest.player(activity).getChildCount());

        // Clearing first keeps earlier activity logs out of what the volume keys produce; both
        // presses run before one print, so their Unity messages appear together.
        ShadowLog.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        printUnityMessages();

        // The device has the Alipay VR app; the manifest's fingerprints are the integrator's, not
        // the stand-in's, so its signature check refuses it and the order ends in -1000.
        shadowOf(activity.getPackageManager()).installPackage(AlipayVrApp.packageInfo());
        // Init must come before Pay; the order number given to Pay comes back as out_trade_no in
        // the result message.
        Main.InitVRPayWithAppID("seller-app", "seller-secret");
        Main.Pay("order-1", "Sword", "100", "player-1");
        // The result arrives asynchronously, so the session waits until a Unity message is logged
        // before printing it.
        waitForUnityMessage();
        printUnityMessages();

        DpSdkApi sdk = DpSdkApi.getInstance();
        // Init takes the activity as context; the getters below only have something to read once
        // init and the pose update have run.
        print("sdkDpnnInit", sdk.sdkDpnnInit(21, DpnnUsageMode.DPNN_UM_DEFAULT, DpnnDeviceType.DPNN_DEVICE_GLES3, activity));
        print("sdkDpnnSetIntValue(\"msaa\", 4)", sdk.sdkDpnnSetIntValue("msaa", 4));
        print("sdkDpnnGetIntValue(\"msaa\", 0)", sdk.sdkDpnnGetIntValue("msaa", 0));
        DpnnQuarterion quat = new DpnnQuarterion();
        quat.setY(0.7071f);
        quat.setW(0.7071f);
        DpnnVector3 pos = new DpnnVector3();
        pos.setZ(-1.5f);
        // The pose written here is what sdkDpnnGetPose and sdkDpnnGetPosition copy into the empty
        // holders below, as DpSdkApiTest also checks.
        print("sdkDpnnUpdatePose", sdk.sdkDpnnUpdatePose(quat, pos));
        DpnnQuarterion pose = new DpnnQuarterion();
        DpnnVector3 position = new DpnnVector3();
        sdk.sdkDpnnGetPose(pose);
        sdk.sdkDpnnGetPosition(position);
        print("sdkDpnnGetPose, sdkDpnnGetPosition", pose + " " + position);
        DpnnDeviceInfo info = new DpnnDeviceInfo();
        // The holder is filled in place; concatenation runs left to right, so the call finishes
        // before info's toString is read.
        print("sdkDpnnGetDeviceInfo", sdk.sdkDpnnGetDeviceInfo(info) + " " + info);
        print("sdkDpnnDeinit", sdk.sdkDpnnDeinit());

        // The device has the SDK manager app, with its provider and bound service.
        shadowOf(activity.getPackageManager()).installPackage(SdkManager.packageInfo(21, "2.1.0"));
        Robolectric.setupContentProvider(PayProvider.class, "com.seldator.sdk.manager.provider");
        // Robolectric performs no real bind, so the binder from a freshly made DpnSdkService is
        // registered for that component name and handed to the caller.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(SdkManager.PACKAGE, DpnSdkService.class.getName()), new DpnSdkService().onBind(null));
        Utils.bindService(activity);
        // Idling runs the posted service connection callback before the DpPay calls.
        ShadowLooper.idleMainLooper();
        print("DpPay.isLogin", DpPay.isLogin(activity));
        // Quotes make an empty name visible; a null name prints as null inside them.
        print("DpPay.getLoginUserName", "\"" + DpPay.getLoginUserName(activity) + "\"");
        print("Utils.getUserId", Utils.getUserId(activity));
        vendor.stop();
    }
}
