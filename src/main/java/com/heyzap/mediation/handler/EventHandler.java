/*
 * Logs one fetch outcome per call through Logger, giving the network's canonical name, ad unit,
 * tag, tracking id and order.
 */
package com.heyzap.mediation.handler;

import android.content.Context;

import com.heyzap.internal.Logger;
import com.heyzap.mediation.adapter.SessionAdapter;

public class EventHandler {
	// Records one fetch result in the log.
	public static void onFetch(Context context, SessionAdapter session, Throwable error) {
		// A null error means success. Otherwise the text reads, for example, error "A has no ad."
		// (NO_FILL); a reason that was never recorded prints as null.
		String result = error == null ? "success" : "error \"" + error.getMessage() + "\" (" + session.getLastErrorReason() + ")";
		Logger.format("(EVENT) Fetch from %s for %s ad unit, tag %s, id %s, order %d: %s", session.getNetwork().getCanonicalName(), session.getAdUnit(), session.getTag(), session.getTrackingId(), session.getOrder(), result);
	}
}
