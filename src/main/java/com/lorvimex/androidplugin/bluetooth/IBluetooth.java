/*
 * Listener invoked by testConnect with a fixed string.
 */
package com.lorvimex.androidplugin.bluetooth;

public interface IBluetooth {
	public void onConnect(String strData);
}
