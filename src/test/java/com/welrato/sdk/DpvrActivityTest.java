/*
 * Drives DpvrActivity, AvrAPI and VrListener under Robolectric and checks them through what they
 * leave behind. That is the views under the content root, the messages logged under the Unity,
 * dpvr_api and AvrAPI tags, a secure setting, and the activity's finishing state. The helper
 * player takes the UnityPlayer as the first child of android.R.id.content. deviceLog gathers the
 * device-tag lines and then clears the log, so each call sees only what happened since the last
 * one. The tests idle the main looper after HideSplash and pause before checking, so work those
 * calls posted has run.
 */
package com.welrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;
import com.welrato.aw.vrsdk.AvrAPI;
import com.welrato.aw.vrsdk.VrListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DpvrActivityTest {

    /**
     * Assumes the UnityPlayer is the content root's first child; any other view there makes the
     * cast fail.
     */
    static UnityPlayer player(DpvrActivity activity) {
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashShowsTwoRunningAnimationsOverBlackUntilHideSplash() {
        // setup runs the activity through create, start and resume, so the splash is already built
        // when the views are read.
        ActivityController<DpvrActivity> controller = Robolectric.buildActivity(DpvrActivity.class).setup();
        UnityPlayer player = player(controller.get());

        // Child order matters: index 0 must be the black backdrop and index 1 the row holding the
        // two running animations.
        assertEquals(2, player.getChildCount());
        ImageView backdrop = (ImageView) player.getChildAt(0);
        assertEquals(Color.BLACK, ((ColorDrawable) backdrop.getBackground()).getColor());
        LinearLayout eyes = (LinearLayout) player.getChildAt(1);
        assertEquals(2, eyes.getChildCount());
        for (int i = 0; i < 2; i++) {
            AnimationDrawable animation = (AnimationDrawable) ((ImageView) eyes.getChildAt(i)).getDrawable();
            assertTrue(animation.isRunning());
        }

        controller.get().HideSplash();
        ShadowLooper.idleMainLooper();
        // After HideSplash and an idle the player has no children at all, so both the backdrop and
        // the animation row were removed.
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void volumeKeysReachDpnTips() {
        DpvrActivity activity = Robolectric.setupActivity(DpvrActivity.class);
        // The log is cleared after setup so the two volume messages are entries 0 and 1 of the
        // Unity tag; anything logged during start-up would shift them.
        ShadowLog.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        assertEquals("UnitySendMessage DpnTips.OnKeyVolumeUpDown()", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("UnitySendMessage DpnTips.OnKeyVolumeDownDown()", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }

    private static List<String> deviceLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Unity and other tags are dropped, so the expected lists hold only device calls, in
            // the order they were logged.
            if (item.tag.equals("dpvr_api") || item.tag.equals("AvrAPI")) {
                lines.add(item.msg);
            }
        }
        ShadowLog.clear();
        return lines;
    }

    @Test
    public void vr9HardwareDrivesAtwDeviceAndVrMode() {
        // The hardware name and an existing listener entry are set before the activity is built,
        // because the expected device calls and the settings write happen during setup.
        ShadowBuild.setHardware("sun50iw3p1");
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(settings, "enabled_vr_listeners", "com.other/.Listener");
        ShadowLog.clear();
        ActivityController<DpvrActivity> controller = Robolectric.buildActivity(DpvrActivity.class).setup();
        // During setup the expected order is: ATW init, skipAtw 1 while the splash shows, device
        // enabled, then VR mode on.
        assertEquals(List.of("atwInit 1025", "skipAtw 1", "device enabled 1", "setVrMode success:true"), deviceLog());
        String listeners = "com.other/.Listener:com.Belnetia.testForFree/com.welrato.aw.vrsdk.VrListener";
        // The app's listener is appended after the existing entry with a colon, not written over
        // it.
        assertEquals(listeners, Settings.Secure.getString(settings, "enabled_vr_listeners"));

        controller.get().HideSplash();
        ShadowLooper.idleMainLooper();
        // Hiding the splash is expected to log only skipAtw 0.
        assertEquals(List.of("skipAtw 0"), deviceLog());

        controller.pause();
        ShadowLooper.idleMainLooper();
        // Pausing turns the device and VR mode off and sets skipAtw 0 again, in that order.
        assertEquals(List.of("device enabled 0", "setVrMode success:false", "skipAtw 0"), deviceLog());

        Robolectric.buildActivity(DpvrActivity.class).setup();
        // A second activity's setup must not add the listener twice, so the setting is unchanged.
        assertEquals(listeners, Settings.Secure.getString(settings, "enabled_vr_listeners"));
    }

    @Test
    public void failedAtwInitLeavesAtwEnabledAsItWas() {
        DpvrActivity activity = Robolectric.setupActivity(DpvrActivity.class);
        // ATW is switched off first so that the failing initAtw with mode 2 can be seen to leave
        // it off; the later successful init with MODE_NORMAL turns it on.
        AvrAPI.setAtwEnable(false);
        assertFalse(AvrAPI.initAtw(activity, 2));
        assertFalse(AvrAPI.isAtwEnabled());
        assertTrue(AvrAPI.initAtw(activity, AvrAPI.MODE_NORMAL));
        assertTrue(AvrAPI.isAtwEnabled());
    }

    @Test
    public void vrListenerLogsTheCurrentVrActivityOrNone() {
        VrListener listener = Robolectric.setupService(VrListener.class);
        ShadowLog.clear();
        listener.onCurrentVrActivityChanged(new ComponentName("com.Belnetia.testForFree", DpvrActivity.class.getName()));
        // A null component must be logged as the text "null" rather than throw.
        listener.onCurrentVrActivityChanged(null);
        assertEquals("onCurrentVrActivityChanged:com.Belnetia.testForFree/com.welrato.sdk.DpvrActivity",
                ShadowLog.getLogsForTag("AvrAPI").get(0).msg);
        assertEquals("onCurrentVrActivityChanged:null", ShadowLog.getLogsForTag("AvrAPI").get(1).msg);
    }

    @Test
    public void vrThreadIsTheCallingThreadsTid() throws Exception {
        // On Linux /proc/thread-self links to /proc/<pid>/task/<tid>, so the text after the last
        // slash is the calling thread's id, which setVrThread must log.
        String threadSelf = java.nio.file.Files.readSymbolicLink(java.nio.file.Path.of("/proc/thread-self")).toString();
        ShadowLog.clear();
        AvrAPI.setVrThread();
        assertEquals("setVrThread:" + threadSelf.substring(threadSelf.lastIndexOf('/') + 1),
                ShadowLog.getLogsForTag("AvrAPI").get(0).msg);
    }

    @Test
    @SuppressWarnings("removal")
    public void exitFinishesTheActivityThenEndsTheProcess() {
        DpvrActivity activity = Robolectric.setupActivity(DpvrActivity.class);
        SecurityManager previous = System.getSecurityManager();
        // Exit is expected to end the process with status 0. This manager's checkExit throws a
        // SecurityException carrying the status instead. Its empty checkPermission lets every
        // other check pass, so installing it and running the test are not blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, DpvrActivity::Exit).getMessage());
        } finally {
            // The previous manager is restored in finally, so a failed assertion does not leave
            // exits blocked for later tests.
            System.setSecurityManager(previous);
        }
        // The activity is finishing even though the exit threw, which shows finish ran before the
        // exit was attempted.
        assertTrue(activity.isFinishing());
    }
}
