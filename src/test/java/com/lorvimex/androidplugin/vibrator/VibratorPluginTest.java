/*
 * Drives VibratorPlugin's static calls against the shadow Vibrator of the activity from
 * Host.start(). It covers a timed vibration, a pattern with a repeat index, and cancelling.
 */
package com.lorvimex.androidplugin.vibrator;

import android.os.Vibrator;
import com.lorvimex.androidplugin.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** VibratorPlugin's calls as a Unity game makes them. */
@RunWith(RobolectricTestRunner.class)
public class VibratorPluginTest {
	@Test
	public void vibratesForATimeOrAPatternAndStops() {
		ShadowVibrator v = shadowOf(Host.start().getSystemService(Vibrator.class));
		new VibratorPlugin();
		// Stopping before any vibration has started must not register a cancel.
		VibratorPlugin.stopVibrate();
		assertFalse(v.isCancelled());
		VibratorPlugin.vibrate(500);
		assertTrue(v.isVibrating());
		assertEquals(500, v.getMilliseconds());
		long[] pattern = {0, 100, 200};
		VibratorPlugin.vibrate(pattern);
		assertArrayEquals(pattern, v.getPattern());
		// Repeat index 0 means the pattern loops from its first entry until stopVibrate cancels
		// it.
		assertEquals(0, v.getRepeat());
		VibratorPlugin.stopVibrate();
		assertTrue(v.isCancelled());
		assertFalse(v.isVibrating());
	}
}
