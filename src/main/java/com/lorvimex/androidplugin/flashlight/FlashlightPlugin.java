/*
 * Exposes static flashlight calls to a Unity caller, posting each one onto the activity's UI
 * thread where it drives a single shared Flashlight. The constructor must run first, since it
 * captures Unity's current activity and creates the Flashlight that every static method uses
 * without a null check. Debug mode, on by default, adds a toast before each action.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class FlashlightPlugin {
	private static Activity activity = null;
	private static boolean isDebug = true;
	private static Flashlight flashlight; 
	public FlashlightPlugin() {
		activity = UnityPlayer.currentActivity; 
		flashlight = new Flashlight(activity);
	}
	
	/**
	 * Zero turns debug toasts off; any other value turns them on and shows a toast with that
	 * value.
	 */
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(val == 0)
            		isDebug = false;
            	else{ 
            		isDebug = true;
            		Toast.makeText(activity, "[FlashlightPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
            	}
            }
        });
	}
	
	/*
	 * Turning on flashlight
	 */
	public static void setFlashlightOn(){
		// The work is queued rather than awaited, so this returns before the flash state has
		// changed.
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	
            	if(isDebug)Toast.makeText(activity, "[FlashlightPlugin] turning flash light on", Toast.LENGTH_SHORT).show();
            	flashlight.setFlashlightOn();
            }
        });
	}

	/*
	 * Turning off flashlight
	 */
	public static void setFlashlightOff() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(isDebug)Toast.makeText(activity, "[FlashlightPlugin] turning flash light off", Toast.LENGTH_SHORT).show();
				flashlight.setFlashlightOff();
			}
		});
	}

	/*
	 * Releasing camera for other apps to access
	 */
	public static void releaseFlashlight() {
		// After release the Flashlight reopens the camera on its next on call, so this can be
		// followed by setFlashlightOn.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)Toast.makeText(activity, "[FlashlightPlugin] releasing flash light", Toast.LENGTH_SHORT).show();
				flashlight.stopCamera();
			}
		});
	}
}
