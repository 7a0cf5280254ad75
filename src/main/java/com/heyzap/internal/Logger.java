/*
 * Writes debug-level Android log lines under one fixed tag; format builds the text with
 * String.format.
 */
package com.heyzap.internal;

import android.util.Log;

public class Logger {
	private static final String TAG = "Heyzap";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void format(String format, Object... args) {
		log(String.format(format, args));
	}
}
