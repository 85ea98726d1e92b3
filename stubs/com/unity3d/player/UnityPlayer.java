// Stand-in for Unity's UnityPlayer view (Unity is not rebuilt).
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player view. Unity is not rebuilt: this is a plain view group, and
 * UnitySendMessage logs what the game's scripts would receive.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only logs here; Unity delivers the message to the named GameObject's method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + object + "." + method + "(" + message + ")");
    }
}
