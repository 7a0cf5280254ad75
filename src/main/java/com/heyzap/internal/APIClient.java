/*
 * Sends every JSON GET of the library through one shared SyncHttpClient. Its get runs the request
 * and the handler's callbacks on the calling thread, and returns only once they are done.
 */
package com.heyzap.internal;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class APIClient {
	// Callers run on their own thread without a Looper: the request and the handler run there too.
	private static final SyncHttpClient client = new SyncHttpClient();

	public static void get(Context context, String url, RequestParams params, JsonHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}
}
