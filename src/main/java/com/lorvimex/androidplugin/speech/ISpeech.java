/*
 * Callbacks, one per recognition stage, each receiving a message string.
 */
package com.lorvimex.androidplugin.speech;

public interface ISpeech 
{
	public void ReadyForSpeech(String message);
	public void BeginningOfSpeech(String message);
	public void EndOfSpeech(String message);
	public void Error(String message);
	public void Results(String message);	
}
