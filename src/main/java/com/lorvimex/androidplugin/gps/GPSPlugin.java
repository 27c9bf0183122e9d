/*
 * Gives a Unity caller static access to one GPSController, running every controller call on the
 * activity's UI thread. The constructor must run first to capture the current activity, and
 * initGPS must run before any other call that touches the controller. Fire-and-forget calls post a
 * Runnable, while the query calls wrap their work in a FutureTask, post it and block the caller on
 * get until the UI thread has run it. Each query returns its result as text, or a default of false
 * or an empty string when the task fails.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GPSPlugin {
	private static Activity activity = null;
	private static boolean isDebug = true;
	private static GPSController gpsController;
	public GPSPlugin() {
		activity = UnityPlayer.currentActivity; 
	}
	
	/**
	 * The flag is read by later calls here and reaches the controller only when initGPS runs.
	 */
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(val == 0)
            		isDebug = false;
            	else{ 
            		isDebug = true;
            		Toast.makeText(activity, "[GPSPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
            	}
            }
        });
	}
	
	/**
	 * The interval is in milliseconds and the distance in meters, passed straight to
	 * GPSController.init.
	 */
	public static void initGPS(final long updateInterval, final long minimumMeterChangeForUpdate){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	// Each call builds a fresh controller, so a listener set earlier has to be set
            	// again afterwards.
            	gpsController =  new GPSController(activity);
            	gpsController.init(isDebug, updateInterval, minimumMeterChangeForUpdate);
            	if(isDebug)Toast.makeText(activity, "initGPS", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	public static void setLocationChangeListener(final IGPS igps){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	
            	// Called from another thread after initGPS, this Runnable is queued behind the
            	// init one, so it sees the new controller.
            	gpsController.setLocationChangeListener(igps);
            	if(isDebug)Toast.makeText(activity, "[BlueToothPlugin] setLocationChangeListener", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	public static boolean checkGPS(){
		// The toast and the query task go to the same UI queue, so the toast is shown before the
		// check runs.
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(isDebug)Toast.makeText(activity, "checking GPS...", Toast.LENGTH_SHORT).show();
            }
        });
		boolean isEnable = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean> (new Callable<Boolean>() { 
            @Override
            public Boolean call() throws Exception {
           	 return gpsController.checkEnable();
            }
        });
        // From another thread get waits until the UI thread runs the task; from the UI thread
        // itself runOnUiThread runs it at once, so get returns without waiting.
        activity.runOnUiThread(futureResult);   
        try {
			// An exception thrown inside checkEnable surfaces as ExecutionException, leaving false
			// as the result.
			isEnable = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isEnable;
	}
	
	public static void stopGPS(){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	gpsController.stopUsingGPS();
            	if(isDebug)Toast.makeText(activity, "stopGPS", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	public static String getLocation(){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(isDebug)Toast.makeText(activity, "getting Location", Toast.LENGTH_SHORT).show();
            }
        });
		String location = "";
		FutureTask<String> futureResult = new FutureTask<String> (new Callable<String>() { 
            @Override
            public String call() throws Exception {
           	 	// When no fix exists loc is null, the task throws, get reports an
           	 	// ExecutionException and the empty string is returned.
           	 	Location loc = gpsController.getLocation();
                String latitude = Double.toString(loc.getLatitude());
                String longitude = Double.toString(loc.getLongitude());
                // A fix at 51.5, -0.12 gives "51.5,-0.12".
                return latitude + "," + longitude;
            }
        });
        activity.runOnUiThread(futureResult);   
        try {
        	location = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return location;
	}
	
	public static String getLatitude(){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(isDebug)Toast.makeText(activity, "getLatitude", Toast.LENGTH_SHORT).show();
            }
        });
		String latitude = "";
		FutureTask<String> futureResult = new FutureTask<String> (new Callable<String>() { 
            @Override
            public String call() throws Exception {
                // Before any fix the controller returns 0.0, so the caller gets "0.0" rather than
                // an empty string.
                return Double.toString(gpsController.getLatitude());
            }
        });
        activity.runOnUiThread(futureResult);   
        try {
        	latitude = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return latitude;
	}
	
	public static String getLongitude(){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(isDebug)Toast.makeText(activity, "getLongitude", Toast.LENGTH_SHORT).show();
            }
        });
		String longitude = "";
		FutureTask<String> futureResult = new FutureTask<String> (new Callable<String>() { 
            @Override
            public String call() throws Exception {
                return Double.toString(gpsController.getLongitude());
            }
        });
        activity.runOnUiThread(futureResult);   
        try {
        	longitude = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return longitude;
	}
	
	public static void showGPSAlert(){
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	// The dialog is built here because it must be shown on the UI thread.
            	gpsController.buildAlertMessageNoGps();
            	if(isDebug)Toast.makeText(activity, "openGPSOption", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
}
