/*
 * Tests how Loader checks for the SDK manager and what it does when the manager is missing, too
 * old or marked for a forced update. A local vendor server serves HTTPS for the update description
 * and the package download, and external storage is mounted so the download has a place to go.
 * Loader keeps its check result and version in statics, which SdkManagerRun.reset clears before
 * each test and between cases inside one test. Dialogs are found by polling for the newest showing
 * dialog with an exact message, and its OK button is clicked to move the flow on.
 */
package com.seldator.sdk;

import static com.seldator.dpnvrpay.VrPayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.seldator.vendor.VendorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private VendorServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkManagerRun.reset();
        server = new VendorServer("secret", "Kestrel");
        server.serveHttps();
        activity = Robolectric.setupActivity(Activity.class);
        // Mounted storage is needed for the download target and the debug file used below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Matches only the newest dialog, so an older dialog with the same text doesn't count once a
     * newer one is shown.
     */
    private AlertDialog dialogSaying(String message) throws InterruptedException {
        return waitFor(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString()) ? dialog : null;
        });
    }

    private void clickOk(AlertDialog dialog) {
        // The click's work runs on the main looper, which is idled so its effect is visible right
        // after.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void currentManagerIsFoundAndGivesAHandle() {
        SdkManagerRun.install(activity, 23, "2.1.5");
        assertTrue(Loader.checkSdkManager(activity));
        // Version name 2.1.5 is reported packed as 0x020105, one byte per dotted part.
        assertEquals(0x020105, Loader.GetSdkManagerVersion());
        // The handle holds 21 in the upper 32 bits and the passed 3 in the lower bits.
        assertEquals((21L << 32) | 3, Loader.getHandle(activity, 3));
    }

    @Test
    public void oldOrForcedUpdateManagerIsRefused() throws Exception {
        // Version code 20 is refused.
        SdkManagerRun.install(activity, 20, "2.0.0");
        assertFalse(Loader.checkSdkManager(activity));

        SdkManagerRun.reset();
        SdkManagerRun.install(activity, 23, "2.1.5");
        // An update offering version 24 as forced makes an installed 23 fail; the same offer
        // unforced is accepted.
        server.setUpdate("update.json", 24, true);
        assertFalse(Loader.checkSdkManager(activity));

        SdkManagerRun.reset();
        server.setUpdate("update.json", 24, false);
        assertTrue(Loader.checkSdkManager(activity));

        SdkManagerRun.reset();
        // With serverdebug 1 in this file, Loader reads update_test.json, so only the forced
        // update set there applies and the check fails.
        File debug = new File(Environment.getExternalStorageDirectory(), "SeldaTor/sdkdebug.json");
        debug.getParentFile().mkdirs();
        Files.writeString(debug.toPath(), "{\"serverdebug\":1}");
        server.setUpdate("update_test.json", 24, true);
        assertFalse(Loader.checkSdkManager(activity));
    }

    @Test
    public void missingManagerIsDownloadedAndInstalledFromThePackageArchive() throws Exception {
        // Nothing is installed: the check fails and offers the download dialog, whose OK starts
        // the download.
        assertFalse(Loader.checkSdkManager(activity));
        clickOk(dialogSaying(Constants.NO_SDK_MSG2_STRING));

        // After the download the installer is started with a VIEW Intent of the package archive
        // type, the file on disk matches the served bytes, and the activity then finishes.
        Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(Arrays.equals(VendorServer.APK, Files.readAllBytes(apk.toPath())));
        waitFor(() -> activity.isFinishing() ? true : null);
    }

    @Test
    public void silentInstallServiceInstallsWithoutAsking() throws Exception {
        SdkManagerRun.install(activity, 20, "2.0.0");
        // Registering a service for the silent installer action makes Loader start it with
        // InstallPath pointing at seldator_sdk.apk in external storage.
        ComponentName installer = new ComponentName("com.seldator.sdk.manager", "com.seldator.sdk.manager.InstallService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(installer, new IntentFilter(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME));

        assertFalse(Loader.checkSdkManager(activity));

        Intent install = waitFor(() -> shadowOf(activity).getNextStartedService());
        assertEquals(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME, install.getAction());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "seldator_sdk.apk").getPath(), install.getStringExtra("InstallPath"));
    }

    @Test
    public void withoutPermissionsTheUserIsSentToTheWebsite() throws Exception {
        // An empty requested-permission list leads to the other message, whose OK opens the
        // developer site and finishes the activity.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        assertFalse(Loader.checkSdkManager(activity));
        clickOk(dialogSaying(Constants.NO_SDK_MSG1_STRING));

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://developer.example/sdk/", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void droppedDownloadShowsTheNetworkDialogAndInstallsNothing() throws Exception {
        server.dropApkDownload();
        assertFalse(Loader.checkSdkManager(activity));
        clickOk(dialogSaying(Constants.NO_SDK_MSG2_STRING));
        dialogSaying(Constants.NET_CON_MSG_STRING);

        // The newest ProgressDialog is the download one; the test waits for it to close and checks
        // that no installer was started.
        Dialog download = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        waitFor(() -> download.isShowing() ? null : true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheNetworkDialogShows() throws Exception {
        // With the server stopped, the download fails and the network dialog shows.
        server.stop();
        assertFalse(Loader.checkSdkManager(activity));
        clickOk(dialogSaying(Constants.NO_SDK_MSG2_STRING));
        dialogSaying(Constants.NET_CON_MSG_STRING);
        ShadowLooper.idleMainLooper();
    }
}
