/*
 * Tracks one network's fetch for one ad unit, with the session's order, tracking id and tag, and
 * records whether the fetch ended ready, cancelled or failed. Factory.build finds the matching
 * adapter. doFetch runs the blocking fetch, records the outcome under the object's lock and wakes
 * any thread waiting on the session; isReady and doCancel use that same lock.
 */
package com.heyzap.mediation.adapter;

import android.content.Context;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One try at one network for one mediation response.
 */
public class SessionAdapter {
	public static class Factory {
		// The registered adapter named by the entry that serves the ad unit, or null when there is none.
		public static SessionAdapter build(Context context, Constants.AdUnit adUnit, int order, String trackingId, String tag, JSONObject entry) throws JSONException {
			// getString throws JSONException when the entry has no "network" key, and that
			// exception reaches the caller instead of a null result.
			String name = entry.getString("network");
			// Only adapters that serve this ad unit are searched, so a name registered only for
			// other units also gives null.
			for (NetworkAdapter network : NetworkManager.getInstance().getAdaptersWithAdUnit(adUnit)) {
				if (network.getCanonicalName().equals(name)) return new SessionAdapter(context, network, adUnit, order, trackingId, tag);
			}
			return null;
		}
	}

	private final Context context;
	private final NetworkAdapter network;
	private final Constants.AdUnit adUnit;
	private final int order;
	private final String trackingId;
	private final String tag;
	/**
	 * Set only by a successful doFetch; after doCancel, isReady is false even if the fetch
	 * succeeded.
	 */
	private boolean ready = false;
	private boolean cancelled = false;
	/**
	 * Set on no fill together with NO_FILL; setLastErrorReason can record another reason without
	 * setting an error.
	 */
	private Throwable lastError = null;
	private Constants.AdNetworkFetchFailureReason lastErrorReason = null;

	private SessionAdapter(Context context, NetworkAdapter network, Constants.AdUnit adUnit, int order, String trackingId, String tag) {
		this.context = context;
		this.network = network;
		this.adUnit = adUnit;
		this.order = order;
		this.trackingId = trackingId;
		this.tag = tag;
	}

	// Runs on the executor. The notify takes the lock, so it waits until the Mediator waits.
	public void doFetch() {
		// Runs outside the lock, so a slow network does not block callers of isReady or doCancel
		// in the meantime.
		boolean hasAd = network.fetch(context, adUnit);
		synchronized (this) {
			if (hasAd) {
				ready = true;
			} else {
				lastError = new Throwable(network.getMarketingName() + " has no ad.");
				lastErrorReason = Constants.AdNetworkFetchFailureReason.NO_FILL;
			}
			// Wakes every waiting thread, on success and on no fill alike.
			notifyAll();
		}
	}

	public synchronized boolean isReady() {
		return ready && !cancelled;
	}

	public synchronized void doCancel() {
		cancelled = true;
	}

	public NetworkAdapter getNetwork() {
		return network;
	}

	public Constants.AdUnit getAdUnit() {
		return adUnit;
	}

	public int getOrder() {
		return order;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public String getTag() {
		return tag;
	}

	public Throwable getLastError() {
		return lastError;
	}

	public Constants.AdNetworkFetchFailureReason getLastErrorReason() {
		return lastErrorReason;
	}

	public void setLastErrorReason(Constants.AdNetworkFetchFailureReason reason) {
		lastErrorReason = reason;
	}
}
