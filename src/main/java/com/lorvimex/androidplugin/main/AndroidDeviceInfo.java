/*
 * Gives Unity code a static call that returns the device's Android ID. The lookup runs in a
 * DeviceInfoController on the Activity's UI thread, and the caller blocks until it finishes. The
 * constructor must run first, because it fills the static Activity and controller that
 * getAndroidId reads.
 */
package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.widget.Toast;

import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AndroidDeviceInfo {
		
	//android context
	private static Activity activity;
	private static DeviceInfoController deviceInfoController;
	private static boolean isDebug = true;
	
	public  AndroidDeviceInfo(){
		activity = UnityPlayer.currentActivity;
		deviceInfoController = new DeviceInfoController(activity);
	}	
	
	public static String getAndroidId(){
		
		
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				if(isDebug)
					Toast.makeText(activity,"getting Android Id...", Toast.LENGTH_SHORT).show();
		      }
			});
		
		//synchronous call
		String returnedString= "";
		final FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				return deviceInfoController.getAndroidId();
			}
			
		});
		// The FutureTask is a Runnable that keeps its result, so get() below blocks until the UI
		// thread has run it. If the wait is interrupted or the lookup throws, the stack trace is
		// printed and the empty string is returned.
		activity.runOnUiThread(futureResult);
		try{
		returnedString = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return returnedString;
	}
	
	
}
