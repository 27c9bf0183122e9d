/*
 * Speaks text through Android's TextToSpeech. The constructor starts engine initialisation with
 * this object as the callback. When the engine is ready, onInit sets US English and speaks the
 * last text given to speakOut. Shutdown stops any speech and releases the engine.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class TextToSpeechController implements TextToSpeech.OnInitListener {

	private Activity                	       activity;  
	private TextToSpeech                       tts;
	/**
	 * Set by speakOut, so onInit can speak text that was requested before initialisation finished.
	 */
	private String                             whatToSay;

	public TextToSpeechController(Activity activity) 
	{
		this.activity = activity;
		tts = new TextToSpeech(activity, this);
	}
	
	public void onInit(int status) 
	{
		if (status == TextToSpeech.SUCCESS) 
		{
			int result = tts.setLanguage(Locale.US);
				
			// Missing language data and an unsupported language get the same toast, and the stored
			// text is not spoken.
			if (result == TextToSpeech.LANG_MISSING_DATA	|| 
					result == TextToSpeech.LANG_NOT_SUPPORTED) 
				{
				showToastMessage("[TextToSpeech]: This Language is not supported");
					Log.e("TTS", "This Language is not supported");
				} 
				else 
				{
					speakOut(whatToSay);
				}
			} 
		else 
		{
				// A failed engine start shows the same toast as an unsupported language; only the
				// log message differs.
				showToastMessage("[TextToSpeech]: This Language is not supported");
				Log.e("TTS", "Initilization Failed!");
			}

		}

		public void speakOut(String whatToSay) 
		{
			this.whatToSay = whatToSay;
			// QUEUE_FLUSH drops anything still queued or playing, so only the latest call is
			// heard.
			tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, null);
			}
		
		/**
		 * After shutdown the engine cannot speak again; a new controller is needed.
		 */
		public  void Shutdown()
		{
			if(tts != null) 
			{
				tts.stop();
				tts.shutdown();
			}
		}

		 void showToastMessage(String message)
		{
			Toast.makeText(activity,
				message, 
		    	Toast.LENGTH_SHORT).show();
		}
}
