/*
 * Names the device's active connection in lower case: "none" when no network is connected, "wifi"
 * or "mobile" for those types, and otherwise the platform's type name.
 */
package com.heyzap.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Connectivity {
	public static String connectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return "none";
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI: return "wifi";
			case ConnectivityManager.TYPE_MOBILE: return "mobile";
			// String.valueOf turns a null type name into "null" instead of throwing. Locale.US
			// keeps the lower-casing the same whatever the device locale is.
			default: return String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
		}
	}
}
