/*
 * Contract each network integration fills in. NetworkManager keys adapters by getCanonicalName and
 * filters them by getAdUnits, while SessionAdapter calls fetch from doFetch and puts
 * getMarketingName into its no-fill message.
 */
package com.heyzap.mediation.adapter;

import android.content.Context;

import com.heyzap.internal.Constants;

import java.util.Set;

/**
 * Wraps one ad network's SDK. The server knows it by its canonical name.
 */
public abstract class NetworkAdapter {
	public abstract String getCanonicalName();

	public abstract String getMarketingName();

	public abstract Set<Constants.AdUnit> getAdUnits();

	// Fetches one ad for the ad unit, blocking; true when the network has one to show.
	public abstract boolean fetch(Context context, Constants.AdUnit adUnit);
}
