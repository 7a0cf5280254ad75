/*
 * Adapter whose fetch returns the fixed hasAd flag at once, ignoring the context and the ad unit.
 */
package com.heyzap.stubs;

import android.content.Context;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.adapter.NetworkAdapter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for one ad network's SDK, an ad service not rebuilt here: it serves the given ad units
 * and has an ad to give for them, or has none.
 */
public class StubNetwork extends NetworkAdapter {
	private final String canonicalName;
	private final String marketingName;
	private final boolean hasAd;
	private final Set<Constants.AdUnit> adUnits;

	public StubNetwork(String canonicalName, String marketingName, boolean hasAd, Constants.AdUnit... adUnits) {
		this.canonicalName = canonicalName;
		this.marketingName = marketingName;
		this.hasAd = hasAd;
		this.adUnits = EnumSet.copyOf(Arrays.asList(adUnits));
	}

	public String getCanonicalName() {
		return canonicalName;
	}

	public String getMarketingName() {
		return marketingName;
	}

	public Set<Constants.AdUnit> getAdUnits() {
		return adUnits;
	}

	public boolean fetch(Context context, Constants.AdUnit adUnit) {
		return hasAd;
	}
}
