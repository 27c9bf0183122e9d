package com.lorvimex.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.lorvimex.androidplugin.main.AndroidUltimatePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does what a Unity game does with the plugin and prints what it gets back. Run it with
 * mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheUnityHost() {
		Activity activity = Host.start();
		// The device's sticky battery state, which the plugin reads on construction.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

		new AndroidUltimatePlugin();
		// Runs the UI work the constructor posted before anything is queried.
		Host.idle();

		System.out.println("getPackageId: " + AndroidUltimatePlugin.getPackageId());
		System.out.println("getAndroidVersion: " + AndroidUltimatePlugin.getAndroidVersion());
		System.out.println("getBatteryLife: " + AndroidUltimatePlugin.getBatteryLife());
		System.out.println("checkInternet: " + AndroidUltimatePlugin.checkInternet());
		System.out.println("getTime: " + AndroidUltimatePlugin.getTime());
		AndroidUltimatePlugin.sendMessageFromJava();
		// Delivery goes through the main looper. After idling, each one shows up as a log entry
		// under the tag UnitySendMessage.
		Host.idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			System.out.println("sendMessageFromJava delivered: " + item.msg);
		}
	}
}
