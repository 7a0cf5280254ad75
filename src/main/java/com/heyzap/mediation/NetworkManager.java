/*
 * Holds the registered network adapters, keyed by canonical name, and tells which of them serve an
 * ad unit. The LinkedHashMap keeps first-registration order, and a name registered again keeps its
 * old position. Both methods lock the singleton, so a list is always built from a consistent map.
 */
package com.heyzap.mediation;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.adapter.NetworkAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NetworkManager {
	private static final NetworkManager instance = new NetworkManager();
	private final LinkedHashMap<String, NetworkAdapter> adapters = new LinkedHashMap<String, NetworkAdapter>();

	public static NetworkManager getInstance() {
		return instance;
	}

	// The app registers the adapter of each network it integrates. A name registered again is replaced.
	public synchronized void register(NetworkAdapter adapter) {
		adapters.put(adapter.getCanonicalName(), adapter);
	}

	/**
	 * Builds a fresh list on each call. For example, registering alpha (INTERSTITIAL), gamma
	 * (VIDEO) and beta (INTERSTITIAL) gives [alpha, beta] for INTERSTITIAL, and a unit no adapter
	 * serves gives an empty list.
	 */
	public synchronized ArrayList<NetworkAdapter> getAdaptersWithAdUnit(Constants.AdUnit adUnit) {
		ArrayList<NetworkAdapter> result = new ArrayList<NetworkAdapter>();
		for (NetworkAdapter adapter : adapters.values()) {
			if (adapter.getAdUnits().contains(adUnit)) result.add(adapter);
		}
		return result;
	}
}
