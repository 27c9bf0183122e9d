/*
 * Probes a URL off the UI thread and reports whether it answered with HTTP 200, showing a
 * non-cancelable progress dialog during the check. onPreExecute shows the dialog on the UI thread,
 * doInBackground makes the request on a worker thread, and onPostExecute closes the dialog and
 * passes the boolean to the IFinishCheckInternet callback.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckInternetConnectionTask extends AsyncTask<String, Void, Boolean> {
	private Exception exception;
	private ProgressDialog progressDialog;
	private Activity activity;
	private IFinishCheckInternet iFinishCheckInternet;
	private boolean result;
	
	public CheckInternetConnectionTask(Activity activity, IFinishCheckInternet iFinishCheckInternet ){
		this.activity = activity;
		this.iFinishCheckInternet = iFinishCheckInternet;
	}
	
	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			HttpURLConnection urlc = (HttpURLConnection) (new URL(urls[0])
					.openConnection());
			urlc.setRequestProperty("User-Agent", "Test");
			urlc.setRequestProperty("Connection", "close");
			// Connecting and waiting for the response are each bounded at 1500 ms.
			urlc.setConnectTimeout(1500);
			urlc.setReadTimeout(1500);
			urlc.connect();
			System.out.println("urlc.getResponseCode() " + urlc.getResponseCode());
			// Any status other than 200, such as 204 or 404, counts as not connected.
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = true;
			}
			else {
				result = false;
			}
			urlc.disconnect();
			
			return result;
		} catch (IOException e) {
			result = false;
			return result;
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("checking...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Boolean val) {
		progressDialog.cancel();
		result = val;
		iFinishCheckInternet.checkInternetComplete(result);
	}
}
