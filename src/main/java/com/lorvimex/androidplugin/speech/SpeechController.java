/*
 * Wraps Android's SpeechRecognizer. init creates the recognizer, and startListening registers this
 * object as its listener and starts a free-form recognition session. The recognizer's callbacks
 * are relayed to an optional ISpeech listener on the UI thread. Because the recognizer is a static
 * field, every instance shares the one made by the latest init, and init must run before
 * startListening, removeSpeechRecognizerListener or destroySpeechController. The debug setting
 * passed to startListening controls the toasts for later events, and results reach the listener as
 * one comma-joined string.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SpeechController implements RecognitionListener
{
	private Activity                	       activity; 
	private boolean                            isDebug = false;
	private static SpeechRecognizer	           speechRecognizer;
	private ISpeech ispeech = null;
	
	public SpeechController(Activity activity)
	{
		this.activity = activity;
	}
	
	public void init()
	{		
		// SpeechRecognizer must be created on the main thread, and the same holds for the other
		// recognizer calls here.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.activity.getApplicationContext());	
	}
	
	public void setSpeechEventListener(ISpeech ispeech)
	{
		this.ispeech = ispeech;
	}
	
	/**
	 * Counts the activities that can handle a recognition intent; zero means unsupported. The
	 * isDebug parameter only decides whether a toast appears and does not change the stored flag.
	 */
	public boolean checkSupport(boolean isDebug)
	{
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities( new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0 );
		if (activities.size() == 0 )
		{
			if(isDebug)
				showToastMessage("[speech recognition]: not supported ");
			return false;
		}
		else
		{
			if(isDebug)
				showToastMessage("[speech recognition]: supported ");
			return true;
		}
	}
	
	public void startListening(int numberOfResults,boolean isDebug)
	{
		// Stored because the callbacks arrive after this method returns and read the flag to
		// decide whether to toast.
		this.isDebug = isDebug;
	    speechRecognizer.setRecognitionListener(this);
	    
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
	    		this.activity.getClass().getPackage().getName());
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    // Caps the number of candidates; onResults joins however many come back.
	    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
	  
	    speechRecognizer.startListening(intent);
	    
	    if(isDebug)
		{	   
		    Toast.makeText(this.activity,
				"startListening", Toast.LENGTH_SHORT).show();
		    Log.d("[speech recognition]","startListening");
		}
	}
	
	/**
	 * Only stops the current session: the recognizer and its listener are kept, so startListening
	 * can be called again.
	 */
	public void removeSpeechRecognizerListener()
	{
		speechRecognizer.stopListening();
	}
	
	/**
	 * After destroy the recognizer can no longer be used, so init has to run again before
	 * startListening.
	 */
	public void destroySpeechController()
	{
		speechRecognizer.stopListening();
		speechRecognizer.destroy();
	}
	
	 public void onReadyForSpeech(Bundle params) 
	 {
		 // The listener call and the toast are posted to the UI thread, while the log line below
		 // is written at once, so the log can appear before the listener runs.
		 activity.runOnUiThread(new Runnable() 
		 {
		public void run()
		{
			if(ispeech != null)
				ispeech.ReadyForSpeech("ReadyForSpeech");
			
			if(isDebug)
				showToastMessage("[speech recognition]: onReadyForSpeech");
		}
		 });
		 Log.d("[speech recognition]","onReadyForSpeech");
	 }

	 public void onBeginningOfSpeech()
	 {
		 activity.runOnUiThread(new Runnable() 
		 {
		public void run()
		{
			if(ispeech != null)
				ispeech.BeginningOfSpeech("BeginningOfSpeech");
			
			if(isDebug)
				showToastMessage("[speech recognition]: onBeginningOfSpeech");
		}
		 });
		 Log.d("[speech recognition]","onBeginningOfSpeech");
	 }
	 
	 /**
	  * RMS level updates are ignored entirely.
	  */
	 public void onRmsChanged(float rmsdB) 
	 {
	 }

	 /**
	  * The audio bytes are not used; only a debug toast and a log line result.
	  */
	 public void onBufferReceived(byte[] buffer) 
	 {
		 activity.runOnUiThread(new Runnable() 
		 {
				public void run()
				{
					if(isDebug)
						showToastMessage("[speech recognition]: onBufferReceived");
		}
		 });
		 Log.d("[speech recognition]","onBufferReceived");
	 }

	 public void onEndOfSpeech()
	 {
		 activity.runOnUiThread(new Runnable() 
		 {
				public void run()
				{
					if(ispeech != null)
						ispeech.EndOfSpeech("EndOfSpeech");
					
					if(isDebug)
						showToastMessage("[speech recognition]: onEndOfSpeech");
		}
		 });
		 Log.d("[speech recognition]","onEndOfSpeech");
	 }

	 public void onError(int error) 
	 {
		 activity.runOnUiThread(new Runnable() 
		 {
				public void run()
				{
					// The error code is not passed on; the listener always gets the fixed text
					// Error.
					if(ispeech != null)
						ispeech.Error("Error");
					
					if(isDebug)
						showToastMessage("[speech recognition]: onError");
		}
		 });
		 Log.d("[speech recognition]","onError");
	 }
	 
	 public void onResults(Bundle results)
	 {
		 // Read on the callback thread and declared final so the posted runnable can use it.
		 final ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		 
		 // An empty candidate list reports nothing to the listener and writes no log line.
		 if (!data.isEmpty())
		 {
			 activity.runOnUiThread(new Runnable() 
			 {
					public void run()
					{
						int len = data.size();
                        String words = "";
                        
						// Join all candidate results into one comma-separated string
						for(int i = 0;i < len;i++)
						{
							// For candidates hello and hallo, the loop builds hello,hallo, with no
							// comma before the first entry.
							if(i == 0)
								words = words + data.get(i);
							else
								words = words + "," + data.get(i);
						}
						if(ispeech != null)
							ispeech.Results(words);						
						
						if(isDebug)
							showToastMessage("[speech recognition got text]: " + data.get(0));
					}
			 });	
			 
			 Log.d("[speech recognition]","onResults:"+data.get(0));
		 }
	 }

	 public void onPartialResults(Bundle partialResults) 
	 {
		 // Partial results are never forwarded to the listener; they produce only a toast and a
		 // log line.
		 if(isDebug)
			 showToastMessage("[speech recognition]: onPartialResults");
		 Log.d("[speech recognition]","onPartialResults");
	 }

	 public void onEvent(int eventType, Bundle params) 
	 {
		 // Recognizer events are not forwarded either, and the event type is not inspected.
		 if(isDebug)
			 showToastMessage("[speech recognition]: onEvent");
		 Log.d("[speech recognition]","onEvent");
	 }
	
	void showToastMessage(String message)
	{
        Toast.makeText(activity,
			message, 
    	Toast.LENGTH_SHORT).show();
	}
}
