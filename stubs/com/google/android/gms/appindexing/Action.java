/*
 * Stand-in for Google App Indexing's Action. Nothing here reads what an action describes, so it
 * keeps none of it.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	private Action() {
	}

	public static Action newAction(String type, String title, Uri webUrl, Uri appUrl) {
		return new Action();
	}

	public static Action newAction(String type, String title, Uri appUrl) {
		return new Action();
	}
}
