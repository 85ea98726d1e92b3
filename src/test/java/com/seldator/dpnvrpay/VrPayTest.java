/*
 * Tests the payment path from Main.Pay to the message the game receives, with a local vendor
 * server answering order requests and AlipayVrApp providing the Alipay VR app's package,
 * fingerprint and answers. Each test starts from a cleared VrPayInsideAPI singleton field, a fresh
 * proxy server, an unpaid app state, a new DpvrActivity and an initialised app id and secret, so
 * tests don't depend on each other's order. A payment is followed by catching the Intent the
 * activity starts, building the app's reply, delivering it to VrPayTransActivity and reading the
 * first Unity log message. LoaderTest reuses waitFor.
 */
package com.seldator.dpnvrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.vr.pay.sdk.VrPay;
import com.alipay.vr.pay.sdk.VrPayException;
import com.alipay.vr.pay.sdk.VrPayTransActivity;
import com.alipay.vr.vrpay.AlipayVrApp;
import com.seldator.dpnvrpay.bean.DpnRequestResult;
import com.seldator.dpnvrpay.bean.PayResponseResult;
import com.seldator.dpnvrpay.utils.GsonUtil;
import com.seldator.vendor.VendorServer;
import com.welrato.sdk.DpvrActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VrPayTest {
    /**
     * Shared by the vendor server and InitVRPayWithAppID; initialising with a different secret
     * makes the order request fail with -1000.
     */
    private static final String SECRET = "seller-secret";
    private VendorServer vendor;
    private DpvrActivity activity;

    /**
     * Idles the main looper, then polls the supplier up to 500 times at 20 ms, about ten seconds;
     * null means not yet, so a supplier can't report a real null, and timing out throws
     * AssertionError.
     */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Before
    public void setUp() throws Exception {
        // Clears the static mInstance field by reflection so getInstance in this test does not
        // find the instance a previous test left.
        Field instance = VrPayInsideAPI.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        vendor = new VendorServer(SECRET, "Kestrel");
        vendor.useAsProxy();
        // Every test starts unpaid; tests expecting success call setPaid(true) after installing.
        AlipayVrApp.setPaid(false);
        activity = Robolectric.setupActivity(DpvrActivity.class);
        Main.InitVRPayWithAppID("seller-app", SECRET);
    }

    @After
    public void tearDown() {
        vendor.stop();
    }

    /**
     * Always installs the Alipay VR package; with the flag set it also writes the app's
     * fingerprint into this game's manifest metadata under fingerprint_release, so the signature
     * check accepts the app, and without it the order ends in -1000.
     */
    private void installAlipay(boolean trusted) throws Exception {
        shadowOf(activity.getPackageManager()).installPackage(AlipayVrApp.packageInfo());
        if (trusted) {
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("fingerprint_release", AlipayVrApp.fingerprint());
        }
    }

    /** Runs Main.Pay until the Alipay VR app is asked to pay, and returns that request. */
    private Intent payRequest(String tradeNo, String fen) throws InterruptedException {
        // Cleared first so gameReceives only sees messages from this payment; waitFor returns the
        // first Intent the activity starts, which is the request to the app.
        ShadowLog.clear();
        Main.Pay(tradeNo, "Sword", fen, "user-1");
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Waits until the Unity tag holds any message and returns the first one, so callers must clear
     * the log before the action they check.
     */
    private String gameReceives() throws InterruptedException {
        List<ShadowLog.LogItem> messages = waitFor(() -> ShadowLog.getLogsForTag("Unity").isEmpty() ? null : ShadowLog.getLogsForTag("Unity"));
        return messages.get(0).msg;
    }

    /**
     * Builds the exact UnitySendMessage line sent to DpnVrPay.OnPayResult, with resultCode,
     * description and out_trade_no as JSON string fields.
     */
    private static String message(String code, String description, String tradeNo) {
        return "UnitySendMessage DpnVrPay.OnPayResult({\"resultCode\":\"" + code + "\",\"description\":\""
                + description + "\",\"out_trade_no\":\"" + tradeNo + "\"})";
    }

    @Test
    public void paidPaymentReachesTheGameAs9000() throws Exception {
        installAlipay(true);
        AlipayVrApp.setPaid(true);
        Intent request = payRequest("T-1", "1999");
        // The pay request must carry this action for AlipayVrApp.answer to reply as a payment.
        assertEquals("action.alipay.vr.pay", request.getAction());

        // Building the activity with the app's reply and calling setup delivers the result through
        // onCreate.
        Robolectric.buildActivity(VrPayTransActivity.class, AlipayVrApp.answer(request)).setup();

        assertEquals(message("9000", "payment succeeded", "T-1"), gameReceives());
    }

    @Test
    public void blankAppIdOrSecretIsRefused() {
        // A whitespace-only app id counts as blank, like a null secret, and both are rejected with
        // a RuntimeException.
        assertThrows(RuntimeException.class, () -> Main.InitVRPayWithAppID(" ", SECRET));
        assertThrows(RuntimeException.class, () -> Main.InitVRPayWithAppID("seller-app", null));
    }

    @Test
    public void failedOrderRequestGivesMinus1000() throws Exception {
        installAlipay(true);
        Main.InitVRPayWithAppID("seller-app", "another-secret");
        Main.Pay("T-2", "Sword", "100", "user-1");
        assertEquals(message("-1000", "order failed", "T-2"), gameReceives());
    }

    @Test
    public void missingOrUntrustedAlipayAppGivesMinus1000() throws Exception {
        ShadowLog.clear();
        // No Alipay VR app is installed yet, so the order ends in -1000.
        Main.Pay("T-3", "Sword", "100", "user-1");
        assertEquals(message("-1000", "order failed", "T-3"), gameReceives());

        // Installed but without the fingerprint in the manifest, the signature check refuses it
        // and the result is the same -1000.
        installAlipay(false);
        ShadowLog.clear();
        Main.Pay("T-4", "Sword", "100", "user-1");
        assertEquals(message("-1000", "order failed", "T-4"), gameReceives());
    }

    @Test
    public void unpaidAnswerGivesItsOwnCode() throws Exception {
        installAlipay(true);
        Intent request = payRequest("T-5", "100");
        // Without setPaid(true) the app's answer is a cancel, which reaches the game as 6001.
        ActivityController<VrPayTransActivity> trans = Robolectric.buildActivity(VrPayTransActivity.class, AlipayVrApp.answer(request)).setup();
        assertEquals(message("6001", "cancelled by user", "T-5"), gameReceives());

        // A later answer reaches the running VrPayTransActivity through onNewIntent.
        request = payRequest("T-7", "100");
        trans.newIntent(AlipayVrApp.answer(request));
        assertEquals(message("6001", "cancelled by user", "T-7"), gameReceives());
    }

    @Test
    public void failedOrMismatchedVerificationGivesMinus2000() throws Exception {
        installAlipay(true);
        AlipayVrApp.setPaid(true);
        Intent answer = AlipayVrApp.answer(payRequest("T-6", "100"));
        // Amounts go to Main.Pay in fen, so 100 is expected back as 1.00; changing the paid total
        // to 0.01 makes verification fail with -2000.
        answer.putExtra("result", answer.getStringExtra("result").replace("\"1.00\"", "\"0.01\""));
        Robolectric.buildActivity(VrPayTransActivity.class, answer).setup();
        assertEquals(message("-2000", "verification failed", "T-6"), gameReceives());

        VrPayInsideAPI api = VrPayInsideAPI.getInstance(activity);
        // Each entry differs from the T-6 order in one field: app id, out_trade_no, or amount 2.00
        // against 1.00; out_trade_no is the app id, an underscore and the trade number, as in
        // seller-app_T-6.
        String[] mismatched = {
                "{'app_id':'other','out_trade_no':'seller-app_T-6','total_amount':'1.00'}",
                "{'app_id':'Kestrel','out_trade_no':'seller-app_T-0','total_amount':'1.00'}",
                "{'app_id':'Kestrel','out_trade_no':'seller-app_T-6','total_amount':'2.00'}",
        };
        for (String response : mismatched) {
            PayResponseResult.PayResponse paid = GsonUtil.parseJsonToBean(
                    "{'alipay_trade_app_pay_response':" + response + "}", PayResponseResult.class).getPayResponse();
            ShadowLog.clear();
            // Calls the listener's success path directly with the parsed response, so each
            // mismatch is checked without a new payment.
            new VerifyCallbackListener(api, null, null, paid).onMySuccess("1");
            assertTrue(response, gameReceives().contains("\"resultCode\":\"-2000\""));
        }
    }

    @Test
    public void jsonArrayBecomesAListOfBeans() {
        // Single-quoted JSON is accepted, and the list keeps the array's order.
        List<DpnRequestResult> orders = GsonUtil.parseJsonToList("[{'data':'order-1'},{'data':'order-2'}]", DpnRequestResult.class);
        assertEquals("order-2", orders.get(1).getData());
    }

    /**
     * Consumes the next started Intent and checks action, method extra and target package, so each
     * call checks the following request.
     */
    private Intent assertAsked(String action, String method) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, request.getAction());
        assertEquals(method, request.getStringExtra("method"));
        assertEquals(AlipayVrApp.PACKAGE, request.getPackage());
        return request;
    }

    @Test
    public void accountCallsAskTheAlipayVrApp() throws Exception {
        VrPay vrPay = VrPayInsideAPI.getPayService(VrPayInsideAPI.getInstance(activity));
        // Before the app is installed, checkBinding throws instead of starting an Intent.
        assertThrows(VrPayException.class, () -> vrPay.checkBinding(null));
        installAlipay(true);

        // accountInit and accountInitCancel share one action and differ only in the method extra.
        vrPay.accountInit(null);
        assertAsked("action.alipay.vr.accountInit", "accountInit");
        vrPay.accountInitCancel(null);
        assertAsked("action.alipay.vr.accountInit", "accountInitCancel");
        Bundle args = new Bundle();
        args.putString("user", "user-1");
        vrPay.checkBinding(args);
        Intent request = assertAsked("action.alipay.vr.checkBinding", "checkBinding");
        // Values from the given Bundle are carried as extras on the request Intent.
        assertEquals("user-1", request.getStringExtra("user"));
    }
}
