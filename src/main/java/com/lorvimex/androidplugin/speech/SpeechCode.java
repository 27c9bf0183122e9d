/*
 * Declares a fixed voice-recognition request code inside a nested constant interface.
 */
package com.lorvimex.androidplugin.speech;

public class SpeechCode 
{
	public static interface CODE 
	{
	     int VOICE_RECOGNITION_REQUEST_CODE = 1001;
	}
}
