/*
 * Runs one interstitial mediation from start to end. It registers two networks, the first without
 * an ad and the second with one, and sets a failure listener. The completion prints the chosen
 * network or the error, then releases a latch.
 */
package com.heyzap.mediation;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.adapter.SessionAdapter;
import com.heyzap.mediation.mediator.MediationRequest;
import com.heyzap.mediation.mediator.Mediator;
import com.heyzap.stubs.StubMediationServer;
import com.heyzap.stubs.StubNetwork;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's start, as an app uses it, against the stand-ins in stubs/:
 * mvn -q test -Dtest=MediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
	@Test
	public void run() throws Exception {
		// Sends Android log output, including the library's event lines, to standard output so a
		// console run shows them.
		ShadowLog.stream = System.out;
		StubMediationServer server = new StubMediationServer();
		NetworkManager.getInstance().register(new StubNetwork("first", "First Network", false, Constants.AdUnit.INTERSTITIAL));
		NetworkManager.getInstance().register(new StubNetwork("second", "Second Network", true, Constants.AdUnit.INTERSTITIAL));
		MediationManager.getInstance().setOnStatusListener(Constants.AdUnit.INTERSTITIAL, new MediationManager.OnStatusListener() {
			public void onFailedToFetch(String tag) {
				System.out.println("No ad for tag " + tag);
			}
		});

		MediationRequest request = new MediationRequest(Constants.AdUnit.INTERSTITIAL);
		request.setUri(server.getUri());
		final CountDownLatch done = new CountDownLatch(1);
		// The completion runs on another thread, so the test thread blocks on the latch until it
		// fires.
		Mediator.fetch(RuntimeEnvironment.getApplication(), request, new Mediator.MediationCompletion() {
			public void onComplete(SessionAdapter session, Throwable error) {
				// MediatorTest expects the first network with an ad to be chosen, which here is
				// "Second Network".
				System.out.println(session != null ? "Selected network: " + session.getNetwork().getMarketingName() : "Error: " + error);
				done.countDown();
			}
		});
		// Waits at most 120 seconds; the server is stopped afterwards in either case.
		done.await(120, TimeUnit.SECONDS);
		server.stop();
	}
}
