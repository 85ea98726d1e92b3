package com.welrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DpvrActivityTest {

    static UnityPlayer player(DpvrActivity activity) {
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashShowsTwoRunningAnimationsOverBlackUntilHideSplash() {
        ActivityController<DpvrActivity> controller = Robolectric.buildActivity(DpvrActivity.class).setup();
        UnityPlayer player = player(controller.get());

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
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void volumeKeysReachDpnTips() {
        DpvrActivity activity = Robolectric.setupActivity(DpvrActivity.class);
        ShadowLog.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        assertEquals("UnitySendMessage DpnTips.OnKeyVolumeUpDown()", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("UnitySendMessage DpnTips.OnKeyVolumeDownDown()", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }
}
