package com.lorvimex.androidplugin.time;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gives the device's current local date and time as "yyyy-MM-dd HH:mm:ss".
 */
public class TimeController {
	private Activity activity;

	public TimeController(Activity activity) {
		this.activity = activity;
	}

	public String getTime() {
		// Locale.US keeps ASCII digits under any device locale. The time zone is the device
		// default, and HH gives 24-hour time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
