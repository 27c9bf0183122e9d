/*
 * Reports whether Wi-Fi or mobile data is in the CONNECTED state. On each call it reads both
 * network entries from the system ConnectivityManager, using the Activity given at construction.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetChecker {
	
	
	private Activity activity;
	public InternetChecker(Activity activity){
		this.activity = activity;
	}
	
	public boolean checkInternet(){
		//Declare
		ConnectivityManager connec;

		//Initialize
		connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null entry counts as not connected, so both flags are always safe to combine below.
		boolean wifiConnected = (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
		
		// devices without a mobile radio return null here
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mobileConnected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED);
		
		if (!wifiConnected && !mobileConnected)
			return false;
		
		return true;
		
	}
}
