/*
 * Drives DpSdkApi through one device session in the order a game would: a call before init, init,
 * int settings, a pose round trip, device info, pause and resume, and deinit. Each step relies on
 * the state the previous ones left.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.seldator.sdk.variable.DpnnDeviceInfo;
import com.seldator.sdk.variable.DpnnQuarterion;
import com.seldator.sdk.variable.DpnnVector3;
import com.seldator.sdk.vector.DpnnDeviceType;
import com.seldator.sdk.vector.DpnnEyeType;
import com.seldator.sdk.vector.DpnnUsageMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DpSdkApiTest {

    @Test
    public void gameDrivesTheDeviceSdk() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DpSdkApi sdk = DpSdkApi.getInstance();

        // Before init, recording a pose fails and leaves last error 6.
        assertFalse(sdk.sdkDpnnRecordPose(DpnnEyeType.DPNN_EYE_LEFT));
        assertEquals(6, sdk.sdkDpnnGetLastError());

        assertTrue(sdk.sdkDpnnInit(21, DpnnUsageMode.DPNN_UM_DEFAULT, DpnnDeviceType.DPNN_DEVICE_GLES3, activity));
        // A key never set returns the default passed in.
        assertEquals(7, sdk.sdkDpnnGetIntValue("never-set", 7));
        assertTrue(sdk.sdkDpnnSetIntValue("msaa", 4));
        assertEquals(4, sdk.sdkDpnnGetIntValue("msaa", 0));

        DpnnQuarterion quat = new DpnnQuarterion();
        quat.setY(0.7071f);
        quat.setW(0.7071f);
        DpnnVector3 pos = new DpnnVector3();
        pos.setZ(-1.5f);
        assertTrue(sdk.sdkDpnnUpdatePose(quat, pos));
        DpnnQuarterion readQuat = new DpnnQuarterion();
        DpnnVector3 readPos = new DpnnVector3();
        sdk.sdkDpnnGetPose(readQuat);
        sdk.sdkDpnnGetPosition(readPos);
        // Compared through toString, so every component is checked as printed.
        assertEquals(quat.toString(), readQuat.toString());
        assertEquals(pos.toString(), readPos.toString());

        DpnnDeviceInfo info = new DpnnDeviceInfo();
        assertTrue(sdk.sdkDpnnGetDeviceInfo(info));
        assertEquals(1440, info.getResolution_x());
        assertEquals(0.064f, info.getIpd(), 0f);

        assertTrue(sdk.sdkDpnnPause(1));
        // Compose fails while paused, works after resume, and fails again after deinit.
        assertFalse(sdk.sdkDpnnCompose());
        assertTrue(sdk.sdkDpnnResume(1));
        assertTrue(sdk.sdkDpnnCompose());
        assertTrue(sdk.sdkDpnnDeinit());
        assertFalse(sdk.sdkDpnnCompose());
    }
}
