/*
 * Receives sent text, received text and status log lines from the controller.
 */
package com.lorvimex.androidplugin.bluetooth;

public interface IDataCallback {
	public void RecievedData(String message);
	public void SentData(String message);
	public void LogMessage(String message);
}
