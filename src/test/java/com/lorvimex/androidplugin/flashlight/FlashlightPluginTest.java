/*
 * Tests FlashlightPlugin and Flashlight on Robolectric's camera, reading the plugin's static
 * flashlight object and its camera field by reflection. A lit torch means flash mode torch with
 * the preview running; off means flash mode off with no preview. The tests turn the torch on and
 * off, and light it again with a new camera after release. They also retry once a held camera
 * frees up, and check that toggling needs the camera-flash feature and shows an alert without it.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.lorvimex.androidplugin.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

/** FlashlightPlugin's torch on, off and release, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashlightPluginTest.HeldCamera.class)
public class FlashlightPluginTest {
	private Activity activity;

	/** A camera that another app can hold, so that opening it fails. */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		/**
		 * Static, so setUp resets it for each test.
		 */
		static boolean held;

		@Implementation
		protected static Camera open() {
			if (held) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}
	}

	@Before
	public void setUp() {
		HeldCamera.held = false;
		activity = Host.start();
		// Host.start() runs first, so the plugin finds UnityPlayer.currentActivity set.
		new FlashlightPlugin();
	}

	private static Camera camera() {
		return getField(getStaticField(FlashlightPlugin.class, "flashlight"), "camera");
	}

	private static void assertLit(Camera c, boolean lit) {
		assertEquals(lit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF, c.getParameters().getFlashMode());
		assertEquals(lit, shadowOf(c).isPreviewing());
	}

	@Test
	public void onSetsTorchWithPreview() {
		FlashlightPlugin.setFlashlightOn();
		assertLit(camera(), true);
	}

	@Test
	public void offTurnsTorchOff() {
		FlashlightPlugin.setFlashlightOn();
		FlashlightPlugin.setFlashlightOff();
		assertLit(camera(), false);
	}

	@Test
	public void lightsAgainAfterRelease() {
		FlashlightPlugin.setFlashlightOn();
		Camera first = camera();
		FlashlightPlugin.releaseFlashlight();
		assertTrue(shadowOf(first).isReleased());
		FlashlightPlugin.setFlashlightOn();
		// After release, turning on opens a new camera.
		assertNotSame(first, camera());
		assertLit(camera(), true);
	}

	@Test
	public void onWaitsForAHeldCamera() {
		HeldCamera.held = true;
		// Built while the camera is held, so opening fails and camera() stays null until a later
		// on retries.
		new FlashlightPlugin();
		FlashlightPlugin.setFlashlightOn();
		assertNull(camera());
		HeldCamera.held = false;
		FlashlightPlugin.setFlashlightOn();
		assertLit(camera(), true);
	}

	@Test
	public void toggleNeedsCameraFlash() {
		Flashlight flashlight = new Flashlight(activity);
		// Without FEATURE_CAMERA_FLASH, toggling shows an alert with this message.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		flashlight.onOffFlashLight();
		assertEquals("Flash light is not available in this android device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		flashlight.onOffFlashLight();
		// With flash available, the first toggle lights this camera and the second turns the same
		// camera off.
		Camera c = getField(flashlight, "camera");
		assertLit(c, true);
		flashlight.onOffFlashLight();
		assertLit(c, false);
	}
}
