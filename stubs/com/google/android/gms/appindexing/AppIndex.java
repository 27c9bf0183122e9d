/*
 * Stand-in for Google App Indexing's AppIndex: start and end report a success while the client is
 * connected and a failure while it is not.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndex {
	public static final Object API = new Object();
	public static final Api AppIndexApi = new Api();

	public static class Api {
		public PendingResult<Status> start(GoogleApiClient client, Action action) {
			return new PendingResult<Status>(new Status(client.isConnected()));
		}

		public PendingResult<Status> end(GoogleApiClient client, Action action) {
			return new PendingResult<Status>(new Status(client.isConnected()));
		}
	}
}
