package com.welrato.sdk;

import android.view.KeyEvent;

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

    private static void print(String call, Object answer) {
        System.out.println("game: " + call + " -> " + answer);
    }

    private static void printUnityMessages() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game receives: " + item.msg);
        }
        ShadowLog.clear();
    }

    @Test
    public void start() {
        DpvrActivity activity = Robolectric.setupActivity(DpvrActivity.class);
        print("launch DpvrActivity, splash views over the Unity player",
                DpvrActivityTest.player(activity).getChildCount());

        activity.HideSplash();
        ShadowLooper.idleMainLooper();
        print("HideSplash, splash views left", DpvrActivityTest.player(activity).getChildCount());

        ShadowLog.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        printUnityMessages();
    }
}
