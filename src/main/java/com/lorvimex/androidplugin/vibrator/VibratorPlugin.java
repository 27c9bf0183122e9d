/*
 * Unity-facing static facade over a single VibratorController. The constructor must run before any
 * static method, because it captures UnityPlayer.currentActivity and creates the controller. Each
 * command is posted to the activity's UI thread, so calls return at once and run there in the
 * order they were posted. While isDebug is set, each vibration command first shows a toast naming
 * itself.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class VibratorPlugin {

	private static Activity activity;
	private static VibratorController vibratorController;
	/**
	 * Separate from UtilsPlugin's flag of the same name; it stays true until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;

	public VibratorPlugin() {
		activity = UnityPlayer.currentActivity;
		vibratorController = new VibratorController(activity);
	}

	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[VibratorPlugin] enable debug "
							+ val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void init() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (isDebug) {
					Toast.makeText(activity, 
							"[VibratorPlugin] init", Toast.LENGTH_SHORT)
							.show();
				}
				
				vibratorController.init();
			}
		});
	}

	public static void vibrate(final long duration) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (isDebug) {
					Toast.makeText(activity, 
							"[VibratorPlugin] vibrate, duration " + duration, Toast.LENGTH_SHORT)
							.show();
				}
				
				vibratorController.vibrate(duration);
			}
		});
	}

	/**
	 * pattern holds alternating off and on durations in milliseconds, and the first entry is the
	 * delay before vibrating.
	 */
	public static void vibrate(final long[] pattern) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (isDebug) {
					Toast.makeText(activity, 
							"[VibratorPlugin] vibrate, pattern " + pattern, Toast.LENGTH_SHORT)
							.show();
				}
				
				vibratorController.vibratePattern(pattern);
			}
		});
	}

	public static void stopVibrate() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (isDebug) {
					Toast.makeText(activity, 
							"[VibratorPlugin] stopVibrate", Toast.LENGTH_SHORT)
							.show();
				}
				
				vibratorController.stopVibrate();
			}
		});
	}
}
