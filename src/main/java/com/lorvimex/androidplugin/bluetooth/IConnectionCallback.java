/*
 * Receives connection state reports. ConnectToDevice gets "name_address", and the other methods
 * get a short fixed message.
 */
package com.lorvimex.androidplugin.bluetooth;

public interface IConnectionCallback {
	public void NotConnected(String message);
	public void Connected(String message);
	public void Connecting(String message);
	public void ConnectionFailed(String message);
	public void ConnectionLost(String message);
	public void ConnectToDevice(String message);
}
