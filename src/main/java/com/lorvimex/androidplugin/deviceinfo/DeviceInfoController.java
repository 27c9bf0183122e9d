/*
 * Reads device identifiers from the Android settings store and the telephony service, and folds
 * them into one UUID string. Each telephony getter fetches the service itself before use, so the
 * methods work whether or not init was called first.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfoController {
	private Activity activity;
	private TelephonyManager tm;
	
	public DeviceInfoController(Activity activity) {
		this.activity = activity;
	}
	
	public void init() {
		tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public String getAndroidId() {
		return Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}
	
	public String getTelephonyDeviceId() {
		tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with the empty string turns a null ID into the text "null" instead of
		// returning null.
		return tm.getDeviceId() + "";
	}
	
	public String getTelephonySimSerialNumber() {
		tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber() + "";
	}
	
	public String generateUniqueId() {
		tm = (TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = tm.getDeviceId() + "";
		final String tmSerial = tm.getSimSerialNumber() + "";
		final String androidId = getAndroidId() + "";

		// The Android ID hash fills the high 64 bits; the low 64 bits hold the device ID hash
		// shifted into the top 32 bits, ORed with the SIM serial hash, which is sign-extended
		// first, so a negative serial hash sets every bit of the upper half.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
}
