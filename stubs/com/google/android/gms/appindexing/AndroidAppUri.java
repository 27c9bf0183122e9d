/*
 * Stand-in for Google App Indexing's AndroidAppUri: splits android-app://package/scheme/host/path
 * into the package name and the deep link scheme://host/path.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class AndroidAppUri {
	private final Uri uri;

	private AndroidAppUri(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Takes any scheme; the real one throws.
	 */
	public static AndroidAppUri newAndroidAppUri(Uri uri) {
		return new AndroidAppUri(uri);
	}

	public String getPackageName() {
		return uri.getHost();
	}

	public Uri getDeepLinkUri() {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return null;
		}
		return new Uri.Builder().scheme(segments.get(0)).authority(segments.get(1))
				.path(TextUtils.join("/", segments.subList(2, segments.size()))).build();
	}
}
