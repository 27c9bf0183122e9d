/*
 * Receives a broadcast carrying a prebuilt Notification, an id and a debug flag as extras, and
 * posts the notification through the system NotificationManager. With a nonzero debug flag it
 * posts unconditionally. With 0, it inspects the top activity of the most recent running task and
 * suppresses the post when that class name matches one of the listed activity names.
 */
package com.lorvimex.androidplugin.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotificationPublisher extends BroadcastReceiver {

	/**
	 * Keys under which the sender must store the id, the Notification parcelable and the debug
	 * flag.
	 */
	public static String NOTIFICATION_ID  = "notification-id";
	public static String NOTIFICATION     = "notification";
	public static String IS_DEBUG         = "notification-debug";
	public final String TAG = "CRAR";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		boolean bIsWorking = false;
		System.out.println("[NotificationPublisher] onReceive ");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// Missing extras default to 0. An intent without a debug extra therefore goes through the
		// foreground check, and one without an id posts under id 0, replacing any shown
		// notification that has that id.
		int isDebug = intent.getIntExtra(IS_DEBUG, 0);
		int  id   = intent.getIntExtra(NOTIFICATION_ID, 0);
		
		if(isDebug == 0)
		{		
		    // Outside debug mode, skip the notification while the game is in the foreground
		    try 
	        {
		    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		    	// Asking for one task returns at most the most recent task, so the loop checks at
		    	// most one top activity.
		    	List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
		    	for (ActivityManager.RunningTaskInfo aTask : alltasks)
		    	{
		    		System.out.println("[NotificationPublisher] top activity "+ aTask.topActivity.getClassName());
		    		if(aTask.topActivity.getClassName().equals("com.lorvimex.androidplugin.main.MainActivity")||
		    		   aTask.topActivity.getClassName().equals("com.unity3d.player.UnityPlayer.currentActivity")||
		    		   aTask.topActivity.getClassName().equals("com.unity3d.player.UnityPlayerNativeActivity")||
		    		   aTask.topActivity.getClassName().equals("com.unity3d.player.UnityPlayerNativeActivity")
		    		)
		    		{
		    			System.out.println("[NotificationPublisher] get " + aTask.topActivity.getClassName().toString());
		    			bIsWorking = true;
		    		}
		    	}
			}
			catch (Throwable t)
			{
			  // A failure during the check is only logged and leaves bIsWorking false, so the
			  // notification is still posted.
			  Log.i(TAG, "Throwable caught: " + t.getMessage(), t);
			}
			
			if(!bIsWorking)
			{	
				notificationManager.notify(id, notification);
			}
		}
		else
		    notificationManager.notify(id, notification);
	}

}
