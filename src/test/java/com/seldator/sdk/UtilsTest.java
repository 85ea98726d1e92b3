/*
 * Exercises Utils under Robolectric against the manager app's classes and a local VendorServer.
 * setUp clears the static state that Utils keeps between tests, routes HTTP through the server as
 * a proxy and starts a fresh Activity; tearDown stops the server. Tests that need the manager's
 * bound service call bindManagerService first. That installs the manager package, registers
 * DpnSdkService's binder for the bind and idles the main looper before any getter runs. The other
 * tests check the unbound fallbacks, the HTTPS fetches, the manifest and storage lookups, the
 * alert messages, and the statistics services started by resume and pause.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.seldator.sdk.manager.SdkManager;
import com.seldator.sdk.manager.service.DpnSdkService;
import com.seldator.vendor.VendorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private VendorServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test in the same JVM, so the fields dpnSdkService,
        // context and resumed are cleared by reflection. Otherwise a binding or resume left by an
        // earlier test would change what the getters, resume and pause do here.
        SdkManagerRun.reset();
        SdkManagerRun.setStatic(Class.forName("com.seldator.sdk.Utils$SdkService"), "dpnSdkService", null);
        SdkManagerRun.setStatic(Utils.class, "context", null);
        SdkManagerRun.setStatic(Utils.class, "resumed", false);
        // The static network flag is put back to true because one test sets it false, and
        // DpnSdkService's hasNetwork reads it.
        DpnSdkService.network = true;
        // The server is created before useAsProxy, because the proxy port is the free loopback
        // port the server got when it was created.
        server = new VendorServer("secret", "Kestrel");
        server.useAsProxy();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Installs the manager at version 21 and tells Robolectric which binder to hand back when that
     * component is bound. It then asks Utils to bind and idles the main looper, since Robolectric
     * posts the connection callback there.
     */
    private void bindManagerService() {
        SdkManagerRun.install(activity, 21, "2.1.0");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.seldator.sdk.manager", "com.seldator.sdk.manager.service.DpnSdkService"),
                new DpnSdkService().onBind(null));
        Utils.bindService(activity);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void boundServiceAnswersAndRefusesTheCertificate() {
        bindManagerService();
        // The login is set on SdkManager, whose values the bound service's login getters read
        // back. So the name, nick name, id and one-key assertions below compare against these four
        // arguments.
        SdkManager.logIn("erin", "Erin", "77", true);

        assertEquals("10001", Utils.getUserId(activity));
        assertEquals("DPVR-STANDIN-0001", Utils.getSerialNo(activity));
        // The service answers with the clock in seconds, so it is compared with a tolerance of 2
        // to absorb the moments between the two clock reads.
        assertEquals(System.currentTimeMillis() / 1000, Utils.getTime(activity), 2);
        assertTrue(Utils.isLogin());
        assertEquals("erin", Utils.getLoginUserName());
        assertEquals("Erin", Utils.getLoginNickName());
        assertEquals("77", Utils.getLoginUserId());
        assertTrue(Utils.isOneKeyRegister());
        // Even when bound, downloadCert is expected to give 1, because DpnSdkService's
        // downloadCertificate always returns 1.
        assertEquals(1, Utils.downloadCert(activity));
        // logout gives true only because a login was set above; it clears the shared account, so
        // isLogin reads false afterwards.
        assertTrue(Utils.logout());
        assertFalse(Utils.isLogin());
        Utils.unbindService(activity);
    }

    @Test
    public void unboundGettersFallBack() {
        // Nothing is bound here because setUp cleared the service handle, so each call below takes
        // its fallback value instead of asking DpnSdkService.
        assertEquals("1", Utils.getUserId(activity));
        assertEquals("null", Utils.getSerialNo(activity));
        assertFalse(Utils.isLogin());
        assertEquals("", Utils.getLoginUserName());
        assertEquals(1, Utils.downloadCert(activity));
        assertEquals(0, Utils.getTimeFromServer(activity));
    }

    @Test
    public void serverTimeComesFromThePassportHostElseItsErrorCodes() throws Exception {
        // serveHttps must come before the first fetch, so that the getTimestamp path answers on
        // loopback port 443.
        server.serveHttps();
        bindManagerService();
        assertEquals(System.currentTimeMillis() / 1000, Utils.getTimeFromServer(activity), 2);
        // The overload without a context is checked as well; both must match the clock within 2
        // seconds.
        assertEquals(System.currentTimeMillis() / 1000, Utils.getTimeFromServer(), 2);
        // With the server stopped the fetch fails and gives 0. With the bound service reporting no
        // network it gives 3, so the two codes tell a failed request apart from a missing network.
        server.stop();
        assertEquals(0, Utils.getTimeFromServer(activity));
        DpnSdkService.network = false;
        assertEquals(3, Utils.getTimeFromServer(activity));
    }

    @Test
    public void idsComeFromTheManifestAndStorage() {
        assertEquals("com.Belnetia.testForFree", Utils.getPackageName(activity));
        assertEquals("your-developer-id", Utils.getDeveloperId(activity));
        assertEquals("your-app-id", Utils.getAppId(activity));
        assertEquals(android.os.Build.SERIAL, Utils.getDeviceId(activity));
        assertEquals(Environment.getExternalStorageDirectory().getPath(), Utils.getExternalStorageDir(activity));
        assertEquals(activity.getFilesDir().getAbsolutePath(), Utils.getFilesDir(activity));
        // A missing asset gives null rather than an exception.
        assertNull(Utils.readAssets(activity, "missing.json"));

        // The app id is overwritten with an int entry, so getAppId must also read an integer
        // meta-data value and give its decimal text, 20161 becoming "20161".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("DPN_DEVELOPER_APP_ID", 20161);
        assertEquals("20161", Utils.getAppId(activity));
    }

    @Test
    public void fetchChecksTheHostFirst() throws Exception {
        server.serveHttps();
        // The reserved .invalid domain never resolves, so detectDNS must be false for it and true
        // for the host the HTTPS server answers for.
        assertTrue(Utils.detectDNS("updates.example"));
        assertFalse(Utils.detectDNS("nowhere.invalid"));
        assertTrue(Utils.getStringFromServer("https://updates.example/update.json").contains("\"versionCode\":21"));
        // An unresolvable host gives null from getStringFromServer rather than an exception.
        assertNull(Utils.getStringFromServer("http://nowhere.invalid/update.json"));
    }

    @Test
    public void debugFlagIsReadFromExternalStorage() throws Exception {
        // With no SeldaTor/sdkdebug.json under external storage yet, the flag is 0.
        assertEquals(0, Utils.getServerDebugFlag());
        File debug = new File(Environment.getExternalStorageDirectory(), "SeldaTor/sdkdebug.json");
        // mkdirs is needed because the SeldaTor folder does not exist yet under Robolectric's
        // external storage directory.
        debug.getParentFile().mkdirs();
        Files.writeString(debug.toPath(), "{\"serverdebug\":2}");
        assertEquals(2, Utils.getServerDebugFlag());
        // Text that is not JSON gives 0 again, so a bad file does not keep the earlier value 2.
        Files.writeString(debug.toPath(), "not json");
        assertEquals(0, Utils.getServerDebugFlag());
    }

    @Test
    public void managerSignatureIsItsCertificatesSha256() throws Exception {
        // The expected value is built independently from the same certificate
        // SdkManager.packageInfo gives for version 21 "2.1.0". It is a SHA-256 over the
        // certificate bytes, each byte written as two upper-case hex digits (0x0a becomes "0A").
        // getPackageSignature called with true must return exactly that string.
        SdkManagerRun.install(activity, 21, "2.1.0");
        byte[] certificate = SdkManager.packageInfo(21, "2.1.0").signatures[0].toByteArray();
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) {
            expected.append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), Utils.getPackageSignature(activity, true));
    }

    @Test
    public void eachVerifyCodeShowsItsMessage() throws Exception {
        // Each row pairs a code passed to showAlert with the message its dialog must show; the
        // last row expects an empty message.
        Object[][] codes = {
                {1, Constants.VERIFY_FAIL_STRING}, {3, Constants.VERIFY_NO_NETWORK_STRING},
                {4, Constants.VERIFY_NOT_LOG_IN_STRING}, {5, Constants.VERIFY_MISSING_APPID_OR_DEVID_STRING},
                {0xa0000006, Constants.VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING}, {0xa0000004, Constants.VERIFY_GAME_NOT_FOUND_STRING},
                {0xd0000001, Constants.VERIFY_GET_SYSTEM_TIME_ERROR}, {0xd0000003, Constants.VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING},
                {0xa0000005, Constants.VERIFY_NOT_PURCHASED_STRING}, {0xd0000004, Constants.VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING},
                {0xa0000003, Constants.VERIFY_MISSING_PARAMETER_STRING}, {0xa0000007, Constants.VERIFY_SYSTEM_BUSY_STRING},
                {0xd0000002, ""},
        };
        for (Object[] code : codes) {
            Utils.showAlert(activity, (Integer) code[0]);
            // The looper is idled before the latest dialog is read, so any work showAlert posted
            // to the main thread has run.
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(code[1], shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
        // ShadowDialog.reset clears the latest dialog. Without it the null check below would still
        // find the last dialog from the loop, so passing proves that code 0 shows nothing.
        ShadowDialog.reset();
        Utils.showAlert(activity, 0);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestDialog());

        // Static fields are fixed once Constants is initialized, so a loader with no parent loads
        // a fresh copy from target/classes under the French default locale. VERIFY_FAIL_STRING
        // must still be the English text. The old locale is restored in finally so later tests
        // keep it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try (URLClassLoader frenchStart = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null)) {
            Field failString = Class.forName(Constants.class.getName(), true, frenchStart).getField("VERIFY_FAIL_STRING");
            failString.setAccessible(true);
            assertEquals("Invalid Certificate", failString.get(null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void resumeAndPauseStartTheStatisticsServices() {
        // Before any Utils call has been given the activity, resume(1) starts no service. After
        // getPackageName and getAppId have seen the activity, resume(2) starts LocationService.
        Utils.resume(1);
        assertNull(shadowOf(activity).getNextStartedService());

        Utils.getPackageName(activity);
        Utils.getAppId(activity);
        Utils.resume(2);
        assertEquals("com.seldator.sdk.manager.stat.LocationService",
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The first pause starts PostDataService with the package name and app id from the
        // manifest. It also carries the usertype passed to resume, as text, API version 21 and a
        // totaltime of "0".
        Utils.pause();
        Intent post = shadowOf(activity).getNextStartedService();
        assertEquals("com.seldator.sdk.manager.stat.PostDataService", post.getComponent().getClassName());
        assertEquals("com.Belnetia.testForFree", post.getStringExtra("packagename"));
        assertEquals("your-app-id", post.getStringExtra("appid"));
        assertEquals("2", post.getStringExtra("usertype"));
        assertEquals("21", post.getStringExtra("apiversion"));
        assertEquals("0", post.getStringExtra("totaltime"));
        // A second pause with no resume between them starts nothing, so only one pause is counted
        // per resume.
        Utils.pause();
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
