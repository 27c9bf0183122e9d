/*
 * Drives GPSPlugin's static calls against Robolectric's shadow LocationManager of the activity
 * that Host.start() returns. Each test begins in start(), which builds the plugin and calls
 * initGPS(1000, 5), so a location listener is already registered when the test body runs. The
 * tests then feed fixes with simulateLocation, switch providers on and off, or click dialog
 * buttons. They read the results back through the plugin's static getters, the IGPS callback or
 * the activity's started intents.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import com.lorvimex.androidplugin.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import static android.location.LocationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GPSPlugin's calls as a Unity game makes them. */
@RunWith(RobolectricTestRunner.class)
public class GPSPluginTest {
	private Activity activity;
	/**
	 * Shadow of the activity's LocationManager. Simulated fixes, provider toggles and cached fixes
	 * all go through it, and the listeners that the plugin registered are read back from it.
	 */
	private ShadowLocationManager lm;

	@Before
	public void start() {
		activity = Host.start();
		lm = shadowOf(activity.getSystemService(LocationManager.class));
		// The instance is thrown away; only GPSPlugin's static calls are used after this.
		new GPSPlugin();
		GPSPlugin.initGPS(1000, 5);
	}

	@Test
	public void locationReachesListenerAndGetLocation() {
		double[] got = new double[2];
		GPSPlugin.setLocationChangeListener(new IGPS() {
			public void LocationChange(double lat, double lon) { got[0] = lat; got[1] = lon; }
			public void EnableGPS(String msg) {}
		});
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(51.5);
		l.setLongitude(-0.12);
		// The fix goes to the listener that initGPS registered. After Host.idle() the IGPS
		// callback and getLocation must both show it. getLocation joins latitude and longitude
		// with a comma, so 51.5 and -0.12 give "51.5,-0.12".
		lm.simulateLocation(l);
		Host.idle();
		assertArrayEquals(new double[] {51.5, -0.12}, got, 0);
		assertEquals("51.5,-0.12", GPSPlugin.getLocation());
	}

	@Test
	public void updateReplacesTheCachedFix() {
		Location cached = new Location(GPS_PROVIDER);
		cached.setLatitude(1);
		// The cached fix is seeded on every provider, so it is visible whichever provider initGPS
		// reads. The second initGPS call then reports latitude 1 as "1.0", and a later simulated
		// fix of 2 must replace it.
		for (String p : activity.getSystemService(LocationManager.class).getAllProviders())
			lm.setLastKnownLocation(p, cached);
		GPSPlugin.initGPS(1000, 5);
		assertEquals("1.0", GPSPlugin.getLatitude());
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(2);
		lm.simulateLocation(l);
		Host.idle();
		assertEquals("2.0", GPSPlugin.getLatitude());
	}

	@Test
	public void noFixGivesEmptyLocation() {
		// With no simulated fix and no last-known location, getLocation must give the empty
		// string, not null.
		assertEquals("", GPSPlugin.getLocation());
	}

	@Test
	public void checkGPSFollowsProviders() {
		// checkGPS must be true when either the GPS or the network provider is enabled, and false
		// only when both are off.
		lm.setProviderEnabled(GPS_PROVIDER, false);
		lm.setProviderEnabled(NETWORK_PROVIDER, false);
		assertFalse(GPSPlugin.checkGPS());
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		assertTrue(GPSPlugin.checkGPS());
		lm.setProviderEnabled(NETWORK_PROVIDER, false);
		lm.setProviderEnabled(GPS_PROVIDER, true);
		assertTrue(GPSPlugin.checkGPS());
	}

	@Test
	public void stopGPSRemovesUpdates() {
		// initGPS in start() left at least one listener registered, and stopGPS must remove all of
		// them.
		assertFalse(lm.getLocationUpdateListeners().isEmpty());
		GPSPlugin.stopGPS();
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void alertYesOpensLocationSettings() {
		GPSPlugin.showGPSAlert();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Clicking the positive button must launch the system location-source settings screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
