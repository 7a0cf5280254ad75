/*
 * Shared ad unit and failure-reason enums, plus the single rule for tags.
 */
package com.heyzap.internal;

public class Constants {
	public static final String DEFAULT_TAG = "default";

	public static enum AdUnit { INTERSTITIAL, VIDEO, INCENTIVIZED }

	public static enum AdNetworkFetchFailureReason { TIMEOUT, NO_FILL }

	public static String normalizeTag(String tag) {
		// Trims the tag, and null or blank tags become "default", so " home " gives "home".
		return tag == null || tag.trim().length() == 0 ? DEFAULT_TAG : tag.trim();
	}
}
