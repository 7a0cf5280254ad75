/*
 * Runs ad mediation in two stages: an HTTP request to the mediation server, then a waterfall that
 * fetches from each returned network in order until one is ready. fetch sends the request from a
 * new thread. On a JSON object reply, handleFetchResponse builds the ordered session list through
 * getAdaptersFromResponse, runs doSessionWaterfall, and puts the winning session into the
 * MediationManager pool. Results and errors go to the optional MediationCompletion, and failures
 * also go to the ad unit's status listener.
 */
package com.heyzap.mediation.mediator;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.heyzap.internal.APIClient;
import com.heyzap.internal.Constants;
import com.heyzap.internal.ExecutorPool;
import com.heyzap.internal.Logger;
import com.heyzap.mediation.MediationManager;
import com.heyzap.mediation.adapter.SessionAdapter;
import com.heyzap.mediation.handler.EventHandler;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Mediator {
	/**
	 * Receives either the selected session with a null error, or a null session with the failure
	 * that stopped the fetch.
	 */
	public static interface MediationCompletion {
		public void onComplete(SessionAdapter session, Throwable error);
	}
	
	/**
	 * This is the longest the waterfall waits for one network. With three networks that all time
	 * out, one fetch can block for about three minutes.
	 */
	private static Integer TIMEOUT_MILLIS = 60000;
	
	/**
	 * Takes sessions from the head of the list, so afterwards the list holds only untried
	 * sessions. It returns the first session that reports ready, and throws once the list runs
	 * out.
	 */
	private static SessionAdapter doSessionWaterfall(final Context context, String trackingId, String tag, LinkedList<SessionAdapter> sessions) throws Exception {
		SessionAdapter currentSession = null;

		while (true) {
			// Running out of sessions means none was ready
			if (sessions.isEmpty()) {
				currentSession = null;
				break;
			}
			currentSession = sessions.remove();
			if (currentSession == null)
				continue;
			// The wait below requires this session's monitor. The session is expected to notify on
			// it when its fetch ends, and the executor thread can only do that once wait has
			// released the monitor.
			synchronized (currentSession) {
				Logger.format("Attempting fetch from %s...", currentSession.getNetwork().getMarketingName());
				
				final SessionAdapter session = currentSession;
				
				// Fetch on the executor while this thread waits for the session to notify.
				ExecutorPool.getInstance().execute(new Runnable() {
					public void run() {
						session.doFetch();
					}
				});

				// Now, wait on the session so we know when it loads.
				// An interrupted wait counts as a failed fetch.
				boolean interrupted = false;
				try {
					// Returns on notify or after TIMEOUT_MILLIS. A timeout and a wakeup look the
					// same here, so readiness is checked afterwards instead of trusting the
					// wakeup.
					currentSession.wait(TIMEOUT_MILLIS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupted = true;
				} finally {
					// A break here leaves the loop with currentSession still pointing at the ready
					// session, which is what gets returned.
					if (!interrupted && currentSession != null && currentSession.isReady()) {
						Logger.format("Successful fetch from %s", currentSession.getNetwork().getMarketingName());
						break;
					}
					
					if (currentSession != null) {
						// A session that is not ready is cancelled and reported as a failed fetch.
						// When it recorded no error of its own, the reason is set to TIMEOUT
						// before logging.
						currentSession.doCancel();
						Throwable error = currentSession.getLastError();
						if (error == null) {
							currentSession.setLastErrorReason(Constants.AdNetworkFetchFailureReason.TIMEOUT);
							error = new Throwable("Network not ready in time or no ad.");
						}
						
						Logger.format("Error in fetch from %s: \"%s\" (%s)", currentSession.getNetwork().getMarketingName(), error.toString(), currentSession.getLastErrorReason().toString());
						EventHandler.onFetch(context, currentSession, error);
					}
				}						
			}
		}
		// currentSession is null here only when the list ran out, since the loop breaks with a
		// session only after it reports ready.
		if (currentSession == null) {
			throw new Exception("No networks were selected or ready.");
		} else {
			// A successful fetch occured, register it with the handler.
			EventHandler.onFetch(context, currentSession, null);
		}

		return currentSession;
	}
	
	public static void fetch(final Context context, final MediationRequest request, final MediationCompletion completionHandler) {
		// The request starts on a new thread, so fetch returns to its caller at once.
		new Thread(new Runnable() {
			public void run() {
				APIClient.get(context, request.getUri().toString(),
						request.getParams(context),
						new JsonHttpResponseHandler() {
					
					// All three onFailure overloads share this, so every HTTP error, whatever the
					// type of its body, reaches the status listener and the completion in the same
					// way.
					public void handleFailure(Throwable error) {
						Logger.format("(MEDIATOR) -> HTTP Failure: %s", error);
						MediationManager.getInstance().getOnStatusListener(request.getAdUnit()).onFailedToFetch(request.getTag());
						if (completionHandler != null) completionHandler.onComplete(null, error);
					}
					
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
						handleFailure(error);
					}

					public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
						handleFailure(error);
					}
					
					public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
						handleFailure(error);
					}
			
					// A JSONObject reply runs the whole waterfall inside this callback. Any
					// exception from parsing, building sessions or the waterfall becomes the
					// completion's error.
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Throwable error = null;
						SessionAdapter session = null;
						
						try {
							session = handleFetchResponse(context, request, response);
						}  catch (Exception e) {
							e.printStackTrace();
							error = e;
						} finally {
							if (error != null) {
								Logger.format("(MEDIATOR) Error: %s", error.getMessage());
								MediationManager.getInstance().getOnStatusListener(request.getAdUnit()).onFailedToFetch(request.getTag());
							}
							if (completionHandler != null) completionHandler.onComplete(session, error);
						}
					}
				});
			}
		}).start();
	}
	  
	/**
	 * Builds one session per entry and passes its index i as the position. Entries whose factory
	 * call returns null or throws are skipped, so the list can be shorter than the array. A null
	 * or empty array, or a failed read of an entry, returns the list built so far, and the caller
	 * rejects it when empty.
	 */
	private static LinkedList<SessionAdapter> getAdaptersFromResponse(Context context, Constants.AdUnit adUnit, String id, String tag, JSONArray networksResponse) throws Exception {
		LinkedList<SessionAdapter> orderedList = new LinkedList<SessionAdapter>();
		try {
			if (networksResponse.length() == 0) {
				throw new Exception("No networks were received.");
			}
			
			// Generate Objects for each Network
			for (int i = 0; i < networksResponse.length(); i++) {
				JSONObject response = networksResponse.getJSONObject(i);
				SessionAdapter sessionAdapter;
				try {
					sessionAdapter = SessionAdapter.Factory.build(context, adUnit, i, id, tag, response);
					if (sessionAdapter != null) {
						orderedList.add(sessionAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Errors leave the list as built so far; the caller rejects an empty one
		}
		
		return orderedList;
	}
	
	private static SessionAdapter handleFetchResponse(Context context, MediationRequest request, JSONObject response) throws Exception {
		// Get properties
		String trackingId = response.getString("id");
		JSONArray networksResponse = response.optJSONArray("networks");
		
		// Build an ordered list of networks
		LinkedList<SessionAdapter> sessions = getAdaptersFromResponse(context, request.getAdUnit(), trackingId, request.getTag(), networksResponse);
		if (sessions.size() <= 0){
			throw new Exception("No network adapters could be loaded.");
		}
		
		// Debugging
		StringBuffer allNetworks = new StringBuffer(); 
		for (SessionAdapter a : sessions) { allNetworks.append(a.getNetwork().getMarketingName() + ", "); }
		Logger.log("(MEDIATOR) Networks (in order): " + allNetworks.toString());
		
		// Do the actual waterfall for the ones we can load		
		SessionAdapter session = doSessionWaterfall(context, trackingId, request.getTag(), sessions);
		if (session == null) {
			Logger.log("(MEDIATOR) No network was selected. :-(");
			throw new Exception("No network selected.");			
		}
		
		Logger.format("(MEDIATOR) Selected %s for %s ad unit", session.getNetwork().getMarketingName(), session.getAdUnit());
		
		// Put it in the pool
		MediationManager.getInstance().getPool().put(request.getAdUnit(), session);
		
		return session;
    }
}
