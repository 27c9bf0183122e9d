/*
 * Static bridge that Unity code calls for battery, sharing, app indexing, notifications,
 * connectivity, time, dialogs, immersive mode, text to speech and speech recognition. The
 * constructor takes UnityPlayer.currentActivity and builds one controller per feature into static
 * fields, so it must run before any static method. Each method then posts its work to that
 * Activity's UI thread with runOnUiThread. Methods without a result return at once. Methods with a
 * result wrap the work in a FutureTask and block on get() until the UI thread has run it. The
 * shared isDebug flag decides whether the diagnostic Toasts appear.
 */
package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lorvimex.androidplugin.appindexing.AppIndexingController;
import com.lorvimex.androidplugin.battery.BatteryController;
import com.lorvimex.androidplugin.battery.IBattery;
import com.lorvimex.androidplugin.internetchecker.InternetChecker;
import com.lorvimex.androidplugin.notification.NotificationController;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.speech.TextToSpeechController;
import com.lorvimex.androidplugin.time.TimeController;
import com.lorvimex.androidplugin.utils.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AndroidUltimatePlugin {

	//android context
	private static Activity activity;
	/**
	 * Every controller field is assigned only in the constructor and shared by all static methods.
	 * A second construction replaces them all with instances bound to the Activity that is current
	 * at that time.
	 */
	private static BatteryController batteryController;
	private static ShareIntentController shareIntentController;
	private static AppIndexingController appIndexingController;
	private static NotificationController notificationController;
	private static InternetChecker internetChecker;
	private static TimeController timeController;
	private static Utils utils;
	private static TextToSpeechController textToSpeechController;
	private static SpeechController speechController;
	/**
	 * Starts true, so debug Toasts show until a SetDebug(0) Runnable has run on the UI thread.
	 */
	private static boolean isDebug = true;
	
	/**
	 * Order matters here: speechController is built before initSpeechController posts its init.
	 * Both init calls only queue work, so textToSpeechController stays null until the UI thread
	 * runs the initTextToSpeech Runnable.
	 */
	public  AndroidUltimatePlugin(){
		activity = UnityPlayer.currentActivity;
		appIndexingController = new AppIndexingController(activity);
		shareIntentController = new ShareIntentController(activity);
		notificationController = new NotificationController(activity);
		utils = new Utils(activity);
		batteryController = new BatteryController(activity);
		internetChecker = new InternetChecker(activity);
		timeController = new TimeController(activity);
		speechController = new SpeechController(activity);
		initSpeechController();
		initTextToSpeech();
	}	
	
	// Battery Life
	public static void setBatteryLifeChangeListener(final IBattery ibattery){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	// The controller gets the isDebug value current at this moment; SetDebug only
            	// changes the static flag and does not pass later changes on to batteryController.
            	batteryController.setBatteryLifeChangeListener(ibattery);
            	batteryController.SetDebug(isDebug);            	
            	if(isDebug) Toast.makeText(activity,"[BlueToothPlugin] setBatteryLifeChangeListener", Toast.LENGTH_SHORT).show();	
            }
        });
	}
	
	/**
	 * Two posts are made: first the debug Toast Runnable, then the FutureTask, so the Toast is
	 * queued ahead of the read. On interruption or an exception from the controller, the stack
	 * trace is printed and 0f is returned, the same value as a real zero reading.
	 */
	public static float getBatteryLife(){
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
			       if(isDebug)
			    	   Toast.makeText(activity,"getting BatteryLife...", Toast.LENGTH_SHORT).show();	
		      }
 		});
		//synchronous call
		float returnedBatteryLife = 0f;
		final FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>()
		{
			@Override
			public Float call() throws Exception
			{
				return batteryController.getBatteryLife();
			}
			
		});
		// runOnUiThread accepts the FutureTask because it implements Runnable; get() below then
		// waits for the value it stored.
		activity.runOnUiThread(futureResult);
		try{
		returnedBatteryLife = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return returnedBatteryLife;
	}
	
	/**
	 * Same blocking pattern as getBatteryLife, with the package name read from the application
	 * context; the empty string is returned if the wait fails.
	 */
	public static String getPackageId(){
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				if(isDebug)
					Toast.makeText(activity,"getting getPackageId...", Toast.LENGTH_SHORT).show();
		      }
			});
		
		//synchronous call
		String returnedString= "";
		final FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				return activity.getApplicationContext().getPackageName();
			}
			
		});
		activity.runOnUiThread(futureResult);
		try{
		returnedString = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return returnedString;
	}
	
	/**
	 * Returns Build.VERSION.RELEASE read inside the same blocking FutureTask pattern; the empty
	 * string is returned if the wait fails.
	 */
	static public String getAndroidVersion() {
		
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				if(isDebug)
					Toast.makeText(activity,"getting android version...", Toast.LENGTH_SHORT).show();
		      }
			});
		//synchronous call
		String returnedString= "";
		final FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				return android.os.Build.VERSION.RELEASE;
			}
			
		});
		activity.runOnUiThread(futureResult);
		try{
		returnedString = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return returnedString;
	}
	
	/**
	 * Title and both links go unchanged to the shared indexing controller on the UI thread; the
	 * debug Toast echoes all three values.
	 */
	public static void initGoogleIndexing(final String appTitle,final String appUrlLink,final String webUrlLink ){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	appIndexingController.init(appTitle, appUrlLink, webUrlLink);
            	if(isDebug) Toast.makeText(activity,"init Google Indexing "+ "appTitle"+ appTitle + " appUrlLink  "+ appUrlLink + " webUrlLink "+ webUrlLink, Toast.LENGTH_SHORT).show();	
            }
        });
	}
	/**
	 * Start and stop only queue work on the UI thread and return before the indexing controller
	 * has acted.
	 */
	public static void startGoogleIndexing(){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	appIndexingController.startIndex();
        		if(isDebug) Toast.makeText(activity,"start Google Indexing "+ "", Toast.LENGTH_SHORT).show();   
            }
        });
	}
	public static void stopGoogleIndexing(){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	appIndexingController.stopIndex();
        		if(isDebug) Toast.makeText(activity,"stop Google Indexing "+ "", Toast.LENGTH_SHORT).show();   
            }
        });
	}
	
//Image sharing intent
	public static void shareImage(final String subject,final String subjectContent,final String path){
		// Subject, content and file path pass straight to the share controller; none of them is
		// checked here.
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	shareIntentController.shareImage(subject, subjectContent, path);
        		if(isDebug) Toast.makeText(activity,"start sharing image intent "+ "subject"+ subject + " subjectContent  " + subjectContent + " path "+ path, Toast.LENGTH_SHORT).show();	
            }
        });
	}
	
	public static void shareUrl(final String subject,final String subjectContent,final String url){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	// Unlike showRatePopup, the url is handed on without a URLUtil check.
            	shareIntentController.shareURL(subject, subjectContent, url);
        		if(isDebug) Toast.makeText(activity,"start sharing image intent "+ "subject"+ subject + " subjectContent  " + subjectContent + " url "+ url, Toast.LENGTH_SHORT).show();	
            }
        });
	}
	
	/**
	 * Any value other than 0 enables debug and shows a Toast; for example, 2 shows "enable debug
	 * 2". A value of 0 disables it without a Toast. The flag is written inside the posted
	 * Runnable, so Runnables queued before this one still see the old value.
	 */
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	if(val == 0){
            		isDebug = false;
            	}
            	else{
            		isDebug = true;
            		Toast.makeText(activity,"enable debug "+ val , Toast.LENGTH_SHORT).show();	
            	}
            }
        });
	}
	
	/**
	 * Unlike the other methods this one is an instance method, so the caller needs an object of
	 * this class. It shows only while isDebug is true, whereas showToastMessage always shows.
	 */
	public void ShowMessage(final String message){
		activity.runOnUiThread(new Runnable() {
	      public void run() 
	      {
	    	  if(isDebug)  Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();	
	      }
	  });
	}
	
//notifications
	
	public static void scheduleNotification(final String notificationTitle,final String notificationMessage,final String notificationTickerMessage,final int delay,final boolean enableVibrate,final boolean enableSound){
		activity.runOnUiThread(new Runnable() {
	      public void run() 
	      {
	    	  if(isDebug)
	    	  {
	    		  // With debug on, the last argument is 1, otherwise 0. Both branches build the
	    		  // notification from the same title, message, ticker, vibrate and sound values
	    		  // and pass the delay unchanged.
	    		  notificationController.scheduleNotification(notificationController.notificationSimple(notificationTitle,notificationMessage,notificationTickerMessage, enableVibrate,enableSound), delay,1);
	    	  }
	    	  else
	    	  {
	    		  notificationController.scheduleNotification(notificationController.notificationSimple(notificationTitle,notificationMessage,notificationTickerMessage, enableVibrate,enableSound), delay,0);
	    	  }
	    	  
	    	  if(isDebug) Toast.makeText(activity,"start scheduleNotification intent "+ "notificationTitle"+ notificationTitle + " notificationMessage  "+ notificationMessage + " notificationTickerMessage "+ notificationTickerMessage + " delay " + delay, Toast.LENGTH_SHORT).show();	
	      }
	  });
	}
	
	public static void showSimpleNotification(final String notificationTitle,final String notificationMessage,final String notificationTickerMessage){
		activity.runOnUiThread(new Runnable() {
	      public void run() 
	      {
	    	  // Vibrate and sound are both fixed to true here, while scheduleNotification takes
	    	  // them from the caller.
	    	  notificationController.showSimpleNotification(notificationTitle,notificationMessage,notificationTickerMessage,true,true);
	    	  if(isDebug) Toast.makeText(activity,"start sharing image intent "+ "notificationTitle"+ notificationTitle + " notificationMessage  "+ notificationMessage + " notificationTickerMessage "+ notificationTickerMessage, Toast.LENGTH_SHORT).show();	
	      }
	  });
	}
	
	/**
	 * No debug Toast is queued before the task. The caller blocks until the controller's GetExtra
	 * value has been read on the UI thread, and 0 is returned if the wait fails.
	 */
	static public int isOpenUsingNotification() {
		//synchronous call
		int isOpen = 0;
		final FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>()
		{
			@Override
			public Integer call() throws Exception
			{
				return notificationController.GetExtra();
			}
			
		});
		activity.runOnUiThread(futureResult);
		try{
		isOpen = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return isOpen;
	}
	public static void sendMessageFromJava(){
		activity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	// Target object "gameobject1", method "test" and the string argument are all
            	// fixed; none come from the caller.
            	UnityPlayer.UnitySendMessage("gameobject1", "test", "hi ho! wipeee!!"); 
        		if(isDebug) Toast.makeText(activity,"sendMessage"+ "", Toast.LENGTH_SHORT).show();	
            }
        });
	}
    public static void showToastMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
	    		Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();
		      }
		  });
    }
    
	public static void showRatePopup(final String title, final String message, final String url) {
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(isDebug)  Toast.makeText(activity,"showRatePopup, title: " + title+ " message " + message+ " url "+ url, Toast.LENGTH_SHORT).show();
				if (! URLUtil.isValidUrl(url))
				{
					if(isDebug) Toast.makeText(activity,"showRatePopup has invalid url please fix it! "+ url, Toast.LENGTH_SHORT).show();
					return;
				}
				utils.showRatePopup(title, message, url);
			}
	    });
	}
    
	public static void showNativePopup(final String title, final String message)
    {
		activity.runOnUiThread(new Runnable() {
			public void run() 
		    {
		    	if(isDebug)  Toast.makeText(activity,"showNativePopup, title: " + title+ " message " + message, Toast.LENGTH_SHORT).show();
		    	utils.showNativePopup(title, message);
		    }
		});
    }
    
	public static void showNativeLoading(final String message, final boolean isCancelable)
    {
		activity.runOnUiThread(new Runnable() {
			public void run() 
		    {
	    		if(isDebug)  Toast.makeText(activity,"showNativeLoading, message: " + message, Toast.LENGTH_SHORT).show();
	    		// Here and in openUrl the Activity is passed to Utils explicitly; the other Utils
	    		// calls pass no Activity.
	    		utils.showNativeLoading(activity, message, isCancelable);
	    		
		    }
		});    	
    }
	
	public static void hideNativeLoading(){
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(isDebug)  Toast.makeText(activity,"hideNativeLoading", Toast.LENGTH_SHORT).show();
				// Works on the same shared utils instance that showNativeLoading used.
				utils.hideNativeLoading();
			}
	    });
	}
	
	public static void openUrl(final String url)
    {
		activity.runOnUiThread(new Runnable() {
			public void run() 
		    {
				if(isDebug)  Toast.makeText(activity,"openUrl", Toast.LENGTH_SHORT).show();
				utils.openUrl(activity, url);
		    }
		});    	
    }
	
	public static void immersiveOn(final int delay){
		
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(isDebug)  Toast.makeText(activity,"immerssiveOn, delay " + delay, Toast.LENGTH_SHORT).show();
				// The delay is passed to Utils.immerseMode unchanged; it is not checked or
				// converted here.
				utils.immerseMode(delay);
			}
	    });
	}
	
	public static void immersiveOff(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() 
			{
				if(isDebug)  Toast.makeText(activity,"immerssiveOff", Toast.LENGTH_SHORT).show();
				// Turning immersive mode off is done through utils.showSystemUI.
				utils.showSystemUI();
			}
	    });
		
	}
	
	static public boolean checkInternet() {

		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
	    		if(isDebug)
	    			Toast.makeText(activity,"checking internet...", Toast.LENGTH_SHORT).show();
		      }
			});
		//synchronous call
		boolean isEnable = false;
		final FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// Result comes from InternetChecker on the UI thread; if the wait is interrupted
				// or the check throws, false is returned, the same as having no connection.
				return internetChecker.checkInternet();
			}
			
		});
		activity.runOnUiThread(futureResult);
		try{
		isEnable = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return isEnable;
	}
	
	static public String getTime(){
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				if(isDebug)
					Toast.makeText(activity,"getting time...", Toast.LENGTH_SHORT).show();
		      }
			});
		
		//synchronous call
		String returnedString= "";
		final FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				// The time string comes from timeController on the UI thread; the empty string is
				// returned if the wait fails.
				return timeController.getTime();
			}
			
		});
		activity.runOnUiThread(futureResult);
		try{
		returnedString = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return returnedString;
	}
//=========================================================
//                 TEXT TO SPEECH
//=========================================================
	public static void initTextToSpeech(){
		// Each call creates a new controller on the UI thread and stores it in the field,
		// replacing any earlier one.
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				textToSpeechController = new TextToSpeechController(activity);
		      }
			});
	}
	public static void SpeakOut(final String whatToSay){
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				// Relies on the initTextToSpeech Runnable, queued by the constructor, having
				// already run on the UI thread.
				textToSpeechController.speakOut(whatToSay);
				if(isDebug)
					Toast.makeText(activity,"[TextToSpeech] SpeakOut: "+ whatToSay, Toast.LENGTH_SHORT).show();
		      }
			});
	}
	public static void shutDownTextToSpeechService(){
		activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				// The field keeps this instance after Shutdown; initTextToSpeech stores a new one.
				textToSpeechController.Shutdown();
				if(isDebug)
					Toast.makeText(activity,"[TextToSpeech] shutDownTextToSpeechService", Toast.LENGTH_SHORT).show();		
		      }
			});
	}

//=========================================================
//	                 Speech to Text
//=========================================================  
	//check
    public static boolean checkSpeechRecognizer(){
    	activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
	    		if(isDebug)
	    			Toast.makeText(activity,"checking SpeechRecognizer...", Toast.LENGTH_SHORT).show();
		      }
			});
		//synchronous call
		boolean isSupported = false;
		final FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// isDebug is read inside the callable, so its value is the one on the UI thread
				// when the task runs, not when the caller entered.
				return speechController.checkSupport(isDebug);
			}
			
		});
		activity.runOnUiThread(futureResult);
		try{
		isSupported = futureResult.get();
		}catch(InterruptedException e){e.printStackTrace();}catch(ExecutionException e){e.printStackTrace();}
		return isSupported;
    }
    //init
    public static void initSpeechController(){
    	// Called from the constructor right after speechController is built; init runs only when
    	// the UI thread takes the Runnable.
    	activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				speechController.init();		      }
			});
    }
    //setSpeechEventListener
    public static void setSpeechEventListener(final ISpeech ispeech){
    	activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				// The listener is handed over on the UI thread, like every other speech call, so
				// calls posted later from the same thread find it set.
				speechController.setSpeechEventListener(ispeech);
		      }
			});
    }

    //start listening 
    public static void startListening(final int numberOfResults){
    	activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				// numberOfResults and the current isDebug go to the controller as they are; no
				// range check happens here, so 0 or a negative count is passed on.
				speechController.startListening(numberOfResults, isDebug);
	    		if(isDebug)
	    			Toast.makeText(activity,"[SpeechController] startListening", Toast.LENGTH_SHORT).show();
		      }
			});
    }
    //remove listener
    public static void removeSpeechRecognizerListener(){
    	activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				// Only the controller's listener is removed; the controller itself stays in the
				// field.
				speechController.removeSpeechRecognizerListener();
	    		if(isDebug)
	    			Toast.makeText(activity,"[SpeechController] removeListener", Toast.LENGTH_SHORT).show();
		      }
			});
    }
    
    //destroy
    public static void destroySpeechController(){
    	activity.runOnUiThread(new Runnable() {
			public void run() 
		      {
				// The field is not cleared after destroy, so later speech calls still reach this
				// same instance.
				speechController.destroySpeechController();
	    		if(isDebug)
	    			Toast.makeText(activity,"[SpeechController] destroySpeechController", Toast.LENGTH_SHORT).show();
		      }
			});
    }
    
}
