/*
 * Wraps an image file or a URL in an ACTION_SEND intent and starts it through a chooser titled
 * with the subject, so the user picks the receiving app.
 */
package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the system chooser to share an image file or a URL with another app.
 */
public class ShareIntentController {
	private Activity activity;

	public ShareIntentController(Activity activity) {
		this.activity = activity;
	}

	public void shareImage(String subject, String subjectContent, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		// The path becomes a file URI.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, subjectContent);
		activity.startActivity(Intent.createChooser(share, subject));
	}

	public void shareURL(String subject, String subjectContent, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Text and URL are joined by one space: "Try this" and u give "Try this u". A null
		// subjectContent gives text starting with "null".
		share.putExtra(Intent.EXTRA_TEXT, subjectContent + " " + url);
		activity.startActivity(Intent.createChooser(share, subject));
	}
}
