/*
 * Process-wide store, kept per ad unit, of the app's failure listener and of the session chosen
 * for that unit. Both are EnumMaps wrapped in synchronized maps, so a single get or put from a
 * fetch thread is atomic, and each unit holds at most one entry.
 */
package com.heyzap.mediation;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.adapter.SessionAdapter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class MediationManager {
	public static interface OnStatusListener {
		public void onFailedToFetch(String tag);
	}

	private static final MediationManager instance = new MediationManager();
	/**
	 * Returned when no listener is set, so callers can call onFailedToFetch without a null check.
	 */
	private static final OnStatusListener NO_LISTENER = new OnStatusListener() {
		public void onFailedToFetch(String tag) {
		}
	};
	private final Map<Constants.AdUnit, OnStatusListener> listeners = Collections.synchronizedMap(new EnumMap<Constants.AdUnit, OnStatusListener>(Constants.AdUnit.class));
	private final Map<Constants.AdUnit, SessionAdapter> pool = Collections.synchronizedMap(new EnumMap<Constants.AdUnit, SessionAdapter>(Constants.AdUnit.class));

	public static MediationManager getInstance() {
		return instance;
	}

	public void setOnStatusListener(Constants.AdUnit adUnit, OnStatusListener listener) {
		// A later call replaces the unit's earlier listener; MediatorTest swaps in a new one
		// before each fetch.
		listeners.put(adUnit, listener);
	}

	public OnStatusListener getOnStatusListener(Constants.AdUnit adUnit) {
		OnStatusListener listener = listeners.get(adUnit);
		return listener == null ? NO_LISTENER : listener;
	}

	/**
	 * Returns the live synchronized map, not a copy, so iterating it needs a synchronized block on
	 * the map.
	 */
	public Map<Constants.AdUnit, SessionAdapter> getPool() {
		return pool;
	}
}
