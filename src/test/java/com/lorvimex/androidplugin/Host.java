package com.lorvimex.androidplugin;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity game's part in tests: a built activity becomes UnityPlayer.currentActivity.
 */
public final class Host {
	public static Activity start() {
		return start(Activity.class);
	}

	public static <T extends Activity> T start(Class<T> activityClass) {
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		// Set after setup(), so plugin code that reads currentActivity gets a resumed activity.
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	/** Runs the UI work posted so far. */
	public static void idle() {
		// Robolectric's main looper is paused, so posted work runs only when idled.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
