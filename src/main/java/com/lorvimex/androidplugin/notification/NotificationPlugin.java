/*
 * Bridges calls from the Unity player to a NotificationController, running every request on the
 * activity's UI thread. While debug is on, it also shows a toast echoing the arguments. The
 * constructor fills the static activity and controller fields that every static method reads, so
 * it must run before any of them. The debug flag is shared static state: scheduleNotification
 * turns it into a last argument of 1 or 0, and SetDebug changes it. isOpenUsingNotification blocks
 * the caller until the controller's value has been read on the UI thread.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin
{
		private static Activity                	       activity;      
		private static NotificationController          notificationController;
		/**
		 * Starts on, so toasts appear until SetDebug(0) has run on the UI thread.
		 */
		private static boolean isDebug = true;
		
		/**
		 * Must be constructed before any static method is used, since they all dereference
		 * activity and notificationController; a later construction replaces both for every
		 * caller.
		 */
		public NotificationPlugin()
		{		
			activity = UnityPlayer.currentActivity;
			notificationController = new NotificationController(activity);
		}
		
		public static void scheduleNotification(final String notificationTitle, 
				final String notificationMessage,
				final String notificationTickerMessage,
				final int delay,final boolean enableVibrate,final boolean enableSound)
		{				
			activity.runOnUiThread(new Runnable() 
			{				
				public void run()
				{
					
					// Both branches build the notification the same way and differ only in the
					// last argument: 1 in debug mode, otherwise 0.
					if(isDebug)
						notificationController.scheduleNotification(
							notificationController.notificationSimple(notificationTitle,notificationMessage,
							notificationTickerMessage,enableVibrate,enableSound),delay,1);
					else
						notificationController.scheduleNotification(
								notificationController.notificationSimple(notificationTitle,notificationMessage,
										notificationTickerMessage,enableVibrate,enableSound),delay,0);
					
					if(isDebug)
					{
						Toast.makeText(
						activity, 
						"start scheduleNotification intent " +
						"notificationTitle"+ notificationTitle +
						" notificationMessage  "+ notificationMessage +
						" notificationTickerMessage "+ notificationTickerMessage +
						" delay "+ delay , 
						Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		public static void showSimpleNotification(final String notificationTitle, 
				final String notificationMessage,
				final String notificationTickerMessage)
		{				
			activity.runOnUiThread(new Runnable() 
			{				
				public void run()
				{
					// Vibration and sound are always enabled here, while scheduleNotification lets
					// the caller choose.
					notificationController.showSimpleNotification(notificationTitle,notificationMessage, notificationTickerMessage, true, true);	
					
					if(isDebug)
					{
						Toast.makeText(
						activity, 
						"start sharing image intent " +
						"notificationTitle"+ notificationTitle +
						" notificationMessage  "+ notificationMessage +
						" notificationTickerMessage "+ notificationTickerMessage , 
						Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * Returns the controller's GetExtra value, computed on the UI thread. If the wait is
		 * interrupted or GetExtra throws, the stack trace is printed and 0 is returned.
		 */
		public static int isOpenUsingNotification()
		{
			int exists = 0;
			FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>()
			{
				@Override
				public Integer call() throws Exception 
				{
					return notificationController.GetExtra();
				}
			});
			// A FutureTask is a Runnable, so it can be posted. When the caller is already on the
			// UI thread, runOnUiThread runs it at once and get() returns without waiting.
			activity.runOnUiThread(futureResult);	
			
			try
			{
				exists = futureResult.get();
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			} catch (ExecutionException e) 
			{
				e.printStackTrace();
			}
			
			return exists;
		}
		
		/**
		 * Any nonzero value, for example 2, turns debug on and shows a toast with that value; 0
		 * turns it off without a toast.
		 */
		public static void SetDebug(final int val)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					if(val == 0)
						isDebug = false;
					else
					{
						isDebug = true;
						Toast.makeText(
						activity,"enable debug " + val, 
				    	Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * An instance method, unlike the other entry points, so the caller needs a
		 * NotificationPlugin object; it still uses the static activity.
		 */
		public void ShowMessage(final String message)
		{
			activity.runOnUiThread(new Runnable()
			{
			@Override
				public void run() 
				{
			Toast.makeText(
			activity,message, 
		   	Toast.LENGTH_SHORT).show();
				}
			});
		}
}
