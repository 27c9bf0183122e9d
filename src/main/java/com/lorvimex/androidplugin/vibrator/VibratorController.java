/*
 * Wraps the system Vibrator service for one activity and fetches it lazily, so any method can be
 * called before init. vibrate and vibratePattern set isVibrating, and stopVibrate cancels only
 * while that flag is set, so stopping twice issues one cancel.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorController {

	private Activity activity;
	private Vibrator vibrator;
	/**
	 * Tracks only vibrations started through this class. It is not cleared when a one-shot
	 * vibration ends by itself, so a later stopVibrate still calls cancel.
	 */
	public boolean isVibrating = false;

	public VibratorController(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		if (vibrator == null) {
			vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	// check vibrator hasVibrator
	public boolean checkVibrator() {
		
		if (vibrator == null) {
			vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (vibrator != null) {
			vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (vibrator.hasVibrator()) {
			return true;
		}
		
		return false;
	}

	/**
	 * duration is in milliseconds.
	 */
	public void vibrate(long duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (vibrator != null) {
			vibrator.vibrate(duration);
			isVibrating = true;
		}
	}

	// repeats the pattern from index 0 until stopVibrate is called
	public void vibratePattern(long[] pattern) {
		if (vibrator == null) {
			vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (vibrator != null) {
			vibrator.vibrate(pattern, 0);
			isVibrating = true;
		}
	}

	public void stopVibrate() {
		if (vibrator == null) {
			vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (vibrator != null && isVibrating) {
			isVibrating = false;
			vibrator.cancel();
		}
	}
}
