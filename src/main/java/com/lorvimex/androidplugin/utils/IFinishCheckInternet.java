/*
 * Callback that CheckInternetConnectionTask invokes from onPostExecute with the probe result.
 */
package com.lorvimex.androidplugin.utils;

public interface IFinishCheckInternet {
	public void checkInternetComplete(boolean isConnected);
}
