/*
 * Tracks the device position through LocationManager and forwards each fix to an optional IGPS
 * listener. init must run first: it stores the update thresholds, picks a provider from coarse,
 * no-cost criteria, replays the last known fix and registers this object for updates. The
 * coordinate getters reuse the cached location and fall back to getLocation, which reads which of
 * the network and GPS providers are enabled and requests updates from them. Provider enable and
 * disable events reach the listener as plain text, and debug toasts trace most steps.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class GPSController extends Service implements LocationListener {

	/**
	 * Defaults until init replaces them; distance is in meters and time in milliseconds, the units
	 * requestLocationUpdates expects.
	 */
	private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	private long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute


	// Declaring a Location Manager
	protected LocationManager locationManager;
	private String provider;
	/**
	 * Last status code from onStatusChanged, returned by getStatus; zero until a status arrives.
	 */
	private int gpsStatus = 0;
	// flag for showing debug toasts
	private boolean isDebug;
	// flag for GPS status
	boolean isGPSEnabled = false;
	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for whether any location provider is enabled
	boolean canGetLocation = false;
	private Activity activity;
	private IGPS igps = null;

	private Criteria criteria;
	/**
	 * Newest fix from either a callback or a last-known lookup; null until one is found.
	 */
	private Location location;
	/**
	 * Cached coordinates keep their last values and read 0.0 before any fix.
	 */
	private double latitude;
	private double longitude;


	public GPSController(Activity activity) {
		this.activity = activity;
	}



	/**
	 * For example init(true, 30000, 5) asks for updates at most every 30 seconds and only after
	 * moving 5 meters.
	 */
	public void init(boolean isDebug, long updateInterval, long minimumMeterChangeForUpdate) {
		this.isDebug = isDebug;
		MIN_TIME_BW_UPDATES = updateInterval;
		MIN_DISTANCE_CHANGE_FOR_UPDATES = minimumMeterChangeForUpdate;

		if (this.isDebug)showToastMessage("[GPS Controller] init: MIN_TIME_BW_UPDATES " + MIN_TIME_BW_UPDATES + " MIN_DISTANCE_CHANGE_FOR_UPDATES " + MIN_DISTANCE_CHANGE_FOR_UPDATES );

		locationManager = (LocationManager) activity
				.getSystemService(LOCATION_SERVICE);

		// Creating an empty criteria object
		criteria = new Criteria();
		// Accuracy is set before getBestProvider runs; calling setFineLocation later changes the
		// criteria, but no code here picks a provider again.
		setCoarseLocation();
		criteria.setCostAllowed(false);

		// Passing false allows a provider that is currently disabled to be chosen, so it may not
		// deliver fixes yet.
		provider = locationManager.getBestProvider(criteria, false);
		location = locationManager.getLastKnownLocation(provider);

		if (location != null) {
			// A cached fix goes through the same handler as live updates, so the fields and any
			// listener already set get it at once.
			onLocationChanged(location);
		}

		// Updates keep arriving on this object until stopUsingGPS removes it.
		locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
				MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	}

	public void setLocationChangeListener(IGPS igps) {
		this.igps = igps;
	}

	/**
	 * Refreshes both provider flags and canGetLocation, returning true when at least one of GPS or
	 * network is enabled.
	 */
	public boolean checkEnable() {
		// getting GPS status
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			// no network provider is enabled
			this.canGetLocation = false;

			if (this.isDebug)showToastMessage("[GPS Controller] enable: false");
			return false;
		} else {
			this.canGetLocation = true;
			if (this.isDebug)showToastMessage("[GPS Controller] enable: true");
			return true;
		}
	}

	/**
	 * Function to get the user's current location
	 * 
	 * @return the last known location, or null if none is available
	 */
	public Location getLocation() {
		
		//check enable
		if (!canGetLocation) {
			// Flags are refreshed only while canGetLocation is false; once it is true the stored
			// flags are reused as they are.
			checkEnable();
		}

		try {

			//get network if enable
			if (isNetworkEnabled) {
				// The network provider is tried first, and each call registers this object with it
				// again.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Log.d("Network", "Network");
				if (locationManager != null) {
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
			}


			//get gps if enable & no location yet
			if (isGPSEnabled) {
				// GPS is asked only while location is still null, so a network fix or any earlier
				// cached fix takes precedence.
				if (location == null) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Log.d("GPS Enabled", "GPS Enabled");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
			}

			if (this.isDebug)showToastMessage("[GPS Controller] getLocation");

		} catch (Exception e) {
			if (this.isDebug)showToastMessage("[GPS Controller] getLocation failed");
			e.printStackTrace();
		}

		// May be null when no provider has a last known fix.
		return location;
	}

	public void setFineLocation() {
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}

	public void setCoarseLocation() {
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopUsingGPS() {
		if (locationManager != null) {
			// Removing the listener ends its registrations with every provider, including those
			// added by getLocation.
			locationManager.removeUpdates(GPSController.this);
		}
		if (this.isDebug)showToastMessage("[GPS Controller] stoping GPS...");
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {
		// With no fix yet one lookup is tried; if it still finds none, the cached latitude, 0.0 at
		// first, is returned.
		if (location == null) {
			if (!canGetLocation) {
				checkEnable();
			}
			getLocation();
		}

		// return latitude
		if (location != null) {
			latitude = location.getLatitude();
		}

		if (this.isDebug)showToastMessage("[GPS Controller] getLatitude: " + latitude);
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {
		if (location == null) {
			if (!canGetLocation) {
				checkEnable();
			}
			getLocation();
		}

		// return longitude
		if (location != null) {
			longitude = location.getLongitude();
		}

		if (this.isDebug)showToastMessage("[GPS Controller] getLongitude: " + longitude);

		return longitude;
	}

	/**
	 * Function to check GPS/wifi enabled
	 * 
	 * @return boolean
	 * */
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Function to show settings alert dialog On pressing Yes button will
	 * launch Location Settings
	 * */
	public void buildAlertMessageNoGps() {
		// Needs an activity context on the UI thread; Yes opens the system location settings
		// screen and No only dismisses the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// set title
		alertDialogBuilder.setTitle("Alert");

		// set dialog message
		alertDialogBuilder
		.setMessage("Your GPS seems to be disabled, do you want to enable it?")
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
			}
		})
		.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public String getProvider() {
		return provider;
	}

	public int getStatus() {
		return gpsStatus;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	@Override
	public void onLocationChanged(Location location) {

		// Every callback overwrites the cache, so the getters return the newest fix without
		// another lookup.
		this.location = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		System.out.println("Latitude: " + latitude);
		System.out.println("Longitude: " + longitude);
		System.out.println(""+ provider + " provider has been selected.");

		// The listener gets plain coordinates, and nothing is sent while none is set.
		if(igps!= null)igps.LocationChange(latitude , longitude);

		if (this.isDebug) {
			showToastMessage("[GPS Controller] Location changed Latitude: " + latitude + " longitude: " + longitude);
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		gpsStatus = status;
		if (this.isDebug) {
			Toast.makeText(activity, provider + "'s status changed to "+status +"!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		// The listener receives the literal text "Enable" or "Disable", not the provider name.
		if(igps!= null)igps.EnableGPS("Enable");
		if (this.isDebug) {
			Toast.makeText(activity, "Provider " + provider + " enabled!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if(igps!= null)igps.EnableGPS("Disable");
		if (this.isDebug) {
			Toast.makeText(activity, "Provider " + provider + " disabled!",
					Toast.LENGTH_SHORT).show();
		}
	}

	void showToastMessage(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
