/*
 * Checks that AndroidDeviceInfo.getAndroidId returns Settings.Secure.ANDROID_ID. It also checks
 * that DeviceInfoController.generateUniqueId gives the same result when called twice and a
 * different one when that setting changes. The telephony device id and SIM serial stay fixed
 * through the TelephonyManager shadow.
 */
package com.lorvimex.androidplugin.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.lorvimex.androidplugin.Host;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Android id through AndroidDeviceInfo, and DeviceInfoController's unique id. */
@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInfoTest {
	private Activity a;

	@Before
	public void setUp() {
		a = Host.start();
	}

	/**
	 * Writes the Android id into Robolectric's secure settings through the activity's content
	 * resolver.
	 */
	private void androidId(String id) {
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@Test
	public void getAndroidIdReturnsTheSetting() {
		androidId("a1b2c3d4e5f60708");
		new AndroidDeviceInfo();
		assertEquals("a1b2c3d4e5f60708", AndroidDeviceInfo.getAndroidId());
	}

	@Test
	public void uniqueIdIsStableAndFollowsAndroidId() {
		TelephonyManager tm = a.getApplicationContext().getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("358240051111110");
		shadowOf(tm).setSimSerialNumber("8991101200003204510");
		DeviceInfoController c = new DeviceInfoController(a);
		androidId("a1b2c3d4e5f60708");
		String id = c.generateUniqueId();
		// The same inputs must give the same id. Changing only the Android id must change the
		// result, so the id depends on that setting.
		assertEquals(id, c.generateUniqueId());
		androidId("0f1e2d3c4b5a6978");
		assertNotEquals(id, c.generateUniqueId());
	}
}
