/*
 * Platform VR listener service that only logs the component of each newly current VR activity, or
 * null, then defers to the base class.
 */
package com.welrato.aw.vrsdk;

import android.content.ComponentName;
import android.service.vr.VrListenerService;
import android.util.Log;

public class VrListener extends VrListenerService {
    static final String TAG = "AvrAPI";

    @Override
    public void onCurrentVrActivityChanged(ComponentName activity) {
        Log.d(TAG, "onCurrentVrActivityChanged:" + (activity == null ? null : activity.flattenToString()));
        super.onCurrentVrActivityChanged(activity);
    }
}
