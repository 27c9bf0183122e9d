/*
 * Forwards share requests from the Unity player to a ShareIntentController on the activity's UI
 * thread: one method takes an image path, the other a URL. When debug is on, each request is
 * followed by a toast listing its arguments. The constructor fills the static activity and
 * controller fields that every static method depends on.
 */
package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ShareIntentPlugin
{
		private static Activity                	       activity;      
		private static ShareIntentController       shareIntentController;
		private static boolean isDebug = true;
		
		/**
		 * Must run before any static method; constructing again replaces the shared activity and
		 * controller.
		 */
		public ShareIntentPlugin()
		{		
			activity = UnityPlayer.currentActivity;
			shareIntentController = new ShareIntentController(activity);
		}
		
		public static void shareImage(final String subject, 
		                              final String subjectContent, 
		                              final String path)
		{				
			activity.runOnUiThread(new Runnable() 
			{				
				public void run()
				{
					// The toast below is shown after the controller call returns, so it appears
					// only if sharing did not throw.
					shareIntentController.shareImage(subject, subjectContent, path);
					if(isDebug)
					{
						Toast.makeText(
						activity, 
						"start sharing image intent " +
						"subject"+ subject +
						" subjectContent  "+ subjectContent +
						" path "+ path , 
						Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		public static void shareUrl(final String subject, 
                final String subjectContent, 
                final String url)
		{				
			activity.runOnUiThread(new Runnable() 
			{				
				public void run()
				{
				    shareIntentController.shareURL(subject, subjectContent, url);
				    if(isDebug)
					{
						Toast.makeText(
						activity, 
						"start sharing image intent " +
						"subject"+ subject +
						" subjectContent  "+ subjectContent +
						" url "+ url , 
						Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * 0 turns debug off without a toast; any other value turns it on and shows the value.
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
		 * Needs an instance, unlike the static entry points, but uses the same static activity.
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
