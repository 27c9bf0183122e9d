/*
 * Shows dialogs on the stored activity and changes its window: an OK popup, a rate popup whose
 * Rate button opens a URL, a progress dialog kept until hidden, and immersive or normal system
 * bars. Internet checks are passed to InternetChecker.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.lorvimex.androidplugin.internetchecker.InternetChecker;

/**
 * Native popups, a loading dialog, opening URLs and immersive mode, all on the activity given to
 * the constructor. Every method must run on the UI thread.
 */
public class Utils {
	private Activity activity;
	/**
	 * Holds the dialog from the latest showNativeLoading. Hiding dismisses it and clears the
	 * field, so a second hide does nothing.
	 */
	private ProgressDialog loadingDialog;

	public Utils(Activity activity) {
		this.activity = activity;
	}

	public void showNativePopup(String title, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	public void showRatePopup(String title, String message, final String url) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Later only closes the dialog.
						openUrl(activity, url);
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	public void showNativeLoading(Activity activity, String message, boolean isCancelable) {
		// Built on the activity passed in, not the stored one.
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(isCancelable);
		loadingDialog.show();
	}

	public void hideNativeLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void openUrl(Activity activity, String url) {
		// The system picks the handler for the URL's scheme. If no app can handle it,
		// startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Hides the status and navigation bars after delay milliseconds; a swipe shows them for a
	 * moment only.
	 */
	public void immerseMode(int delay) {
		// Posting through the main looper applies the flags on the UI thread after delay
		// milliseconds.
		new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				activity.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}, delay);
	}

	public void showSystemUI() {
		// SYSTEM_UI_FLAG_VISIBLE is 0, which clears every flag immerseMode set, including the
		// sticky one.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public boolean hasActiveInternetConnection() {
		return new InternetChecker(activity).checkInternet();
	}
}
