/*
 * Static entry points for a Unity app: a connectivity check, native alert popups and toasts, run
 * on the Unity activity's UI thread. The constructor must run first, because it captures
 * UnityPlayer.currentActivity and builds the shared Utils instance that the static methods use;
 * until then both static fields are null. isDebug is on by default, and while it is set the
 * connectivity check and alerts also show a toast.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class UtilsPlugin {
	private static Activity activity;
	private static boolean isDebug = true;
	private static Utils utils;

	public UtilsPlugin() {
		activity = UnityPlayer.currentActivity;
		utils = new Utils(activity);
	}

	/**
	 * The caller waits on futureResult.get() until the UI thread has run the check. An
	 * interruption, or an exception thrown by the check, is printed and the method returns false.
	 */
	public static boolean hasActiveInternetConnection() {
		
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(
			     new Callable<Boolean>() {
			         public Boolean call() throws Exception {
			        	 return utils.hasActiveInternetConnection();
				     }
			     });
		
		// run the check on the UI thread and block until it delivers a result
		activity.runOnUiThread(futureResult);
		
		boolean isConnected = false;
		
		try {
			isConnected = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		
		if(isDebug) {
			// Shown on the UI thread, since the caller's thread may have no Looper.
			final boolean result = isConnected;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "hasInternetConnection"
							+ result, Toast.LENGTH_SHORT).show();
				}
			});
		}
	    
		return isConnected;
	}

	public static void showAlert(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				utils.showNativePopup( title, message);
				
				if(isDebug) {
					Toast.makeText(activity, "show alert title " +  title + " message  " + message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Any nonzero value enables debug; for example 2 turns it on and toasts "enable debug 2". The
	 * flag changes only when the posted runnable runs on the UI thread.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "enable debug "
							+ val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void ShowMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
