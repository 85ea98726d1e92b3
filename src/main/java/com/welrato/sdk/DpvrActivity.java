/*
 * Unity host activity that, on one specific hardware, starts atw through AvrAPI and turns the
 * device and VR mode on while resumed and off when paused. On create it covers the Unity player
 * with a black full-screen view and two side-by-side animated loading images, keeping atw skipped
 * meanwhile. HideSplash, run from onPause or any caller, stops the animations, removes the overlay
 * and re-enables atw. Volume keys are forwarded to Unity as messages.
 */
package com.welrato.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.seldator.dpnvrpay.Main;
import com.welrato.aw.vrsdk.AvrAPI;
import com.unity3d.player.UnityPlayer;

public class DpvrActivity extends Main {
    private static DpvrActivity currentActivity;
	private static final String TAG = "DpvrSdkActivity";
	/**
	 * Decided once in onCreate; every AvrAPI call in this class is gated on it, so other hardware
	 * runs as a plain Unity activity.
	 */
	private boolean m_bVR9 = false;
	private static final String VR9_HARDWARE = "sun50iw3p1";
	
	private static final int MODE_NORMAL = 1;
	private ImageView mViewLeft = null;
	private ImageView mViewRight = null;
	private ImageView mViewBackground = null;
	private LinearLayout mLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate: hardware " + Build.HARDWARE);
		
		// Exact string match against the hardware name; any other value leaves all VR setup off.
		m_bVR9 = Build.HARDWARE.equals(VR9_HARDWARE);
		if (m_bVR9) {
			// The result is only logged; onResume and onPause still call AvrAPI even if init
			// failed.
			boolean ret = AvrAPI.initAtw(this, MODE_NORMAL | AvrAPI.MSAA_4X);
			Log.d(TAG, "nativeAtwInit ret " + ret);
		}
		
		// Kept static so Exit can finish this instance without holding a reference to it.
		currentActivity = this;
		
		
		// Zero means the app has no drawable with that name, in which case no overlay is built and
		// every view field stays null.
		int loadingList = getResources().getIdentifier("load_animation_list", "drawable", getPackageName());
		if (loadingList != 0) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
	
			int left_margin = metrics.widthPixels;
			int top_margin = metrics.heightPixels;
		    int width = left_margin / 8;
		    int height = top_margin / 4;

		    // For a 2560x1440 screen each image is 320x360 with margins 480 left and right and 540
		    // top and bottom, so 480+320+480 = 1280 centres one image in each half and 540+360+540
		    // = 1440 centres it vertically.
		    left_margin = (int)(left_margin * 1.5 / 8);
		    top_margin = (int)(top_margin * 1.5 / 4);

	        // The same params object is shared by both images.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
	        params.setMargins(left_margin, top_margin, left_margin, top_margin);

	        mViewLeft = new ImageView(this);
	        mViewLeft.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        mViewLeft.setImageResource(loadingList);
	        mViewLeft.setScaleType(ScaleType.CENTER_INSIDE);
	        mViewLeft.setLayoutParams(params);


	        mViewRight = new ImageView(this);
	        mViewRight.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        mViewRight.setImageResource(loadingList);
	        mViewRight.setScaleType(ScaleType.CENTER_INSIDE);
	        mViewRight.setLayoutParams(params);


	        mLayout = new LinearLayout(this);
	        mLayout.setOrientation(LinearLayout.HORIZONTAL);
	        mLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        mLayout.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));
	        mLayout.addView(mViewLeft, 0);
	        mLayout.addView(mViewRight, 1);
	        // Z of 1001 over the backdrop's 1000 keeps the images drawn above the black
	        // background.
	        mLayout.setZ(1001.0f);

	        mViewBackground = new ImageView(this);
	        mViewBackground.setBackgroundColor(Color.BLACK);
	        mViewBackground.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));
	        mViewBackground.setZ(1000.0f);
			
			mUnityPlayer.addView(mViewBackground);
	        mUnityPlayer.addView(mLayout);

	        // Start the animation 
	        AnimationDrawable rocketAnimation;
		    // The drawable must be an AnimationDrawable for this cast to succeed.
		    rocketAnimation = (AnimationDrawable)mViewLeft.getDrawable();             
		    rocketAnimation.start();
		    
		    rocketAnimation = (AnimationDrawable)mViewRight.getDrawable();             
		    rocketAnimation.start();
		    
		    
		    // atw stays skipped while the splash shows; HideSplash sets it back.
		    if (m_bVR9) {
		    	// disable atw
		    	AvrAPI.nativeSkipAtw(1);
		    }
		    Log.d(TAG, "width " + metrics.widthPixels + " height " +metrics.heightPixels);
		}
		Log.d(TAG, "mLayout " + mLayout + "mViewLeft " + mViewLeft +
			    "mViewRight " + mViewRight + " loadingList " + loadingList);
	    
	}
	
	@Override
    protected void onResume() {
	   super.onResume();

	    Log.d(TAG, "onResume");	    
	    if (m_bVR9) {
		    //start pose 
		    AvrAPI.nativeEnableDevice();
		    //set as VR
		    AvrAPI.setVrMode(this, true);
	    }
    }
	
    @Override
    protected void onPause() {
    	super.onPause();
	
    	Log.d("debug", "onPause");
    	
    	// Reverses onResume in the same order: device first, then VR mode.
    	if (m_bVR9) {
		    AvrAPI.nativeDisableDevice();   
		    AvrAPI.setVrMode(this, false);
	    }
    	
    	// Hiding on pause means the splash is already gone when the activity resumes.
    	HideSplash();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Sends to the Unity object DpnTips a method name per key with an empty argument;
				// the event still reaches the base handler afterwards.
				UnityPlayer.UnitySendMessage("DpnTips", "OnKeyVolumeUpDown", "");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				UnityPlayer.UnitySendMessage("DpnTips", "OnKeyVolumeDownDown", "");
				break;
		}
	    return super.onKeyDown(keyCode, event);
	}


	/**
	 * Finishes the activity and then ends the process; does nothing when no instance has been
	 * created.
	 */
	public static void Exit(){
		if (currentActivity == null) return;
		currentActivity.finish();
		Process.killProcess(Process.myPid());
		System.exit(0);
		currentActivity = null;
	}

	public void HideSplash() {
		Log.d(TAG, "HideSplash");

		// Posted to the main looper so it can be called from any thread, since view changes must
		// happen on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "HideSplash run");

		    	if (m_bVR9) {
			    	// enable atw
			    	AvrAPI.nativeSkipAtw(0);
		    	}
				
				// The null check makes repeat calls, and calls when no overlay was built, skip the
				// view work and only re-enable atw.
				if (DpvrActivity.this.mLayout != null) {
					
					AnimationDrawable rocketAnimation;
				    rocketAnimation = (AnimationDrawable)mViewLeft.getDrawable();             
				    rocketAnimation.stop();
				    // Each animation is stopped before its view is removed and its field cleared.
				    mLayout.removeView(mViewLeft);
					mViewLeft = null;
	
					rocketAnimation = (AnimationDrawable)mViewRight.getDrawable();             
				    rocketAnimation.stop();
					mLayout.removeView(mViewRight);
					mViewRight = null;
					
					mUnityPlayer.removeView(mLayout);
					mLayout = null;
					
					// The backdrop is removed last, after the layout holding the images.
					mUnityPlayer.removeView(mViewBackground);
					mViewBackground = null;	
				}	
			}
		});
        
    }
}
