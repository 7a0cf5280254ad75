/*
 * Drives Mediator.fetch against a local server and checks two outcomes. One is a session from the
 * first VIDEO network that has an ad. The other is a failure, with a listener call, when no
 * network serves the unit or the server is gone.
 */
package com.heyzap.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.adapter.SessionAdapter;
import com.heyzap.mediation.mediator.MediationRequest;
import com.heyzap.mediation.mediator.Mediator;
import com.heyzap.stubs.StubMediationServer;
import com.heyzap.stubs.StubNetwork;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// NetworkManager is shared: VIDEO is this class's, INCENTIVIZED has no network.
@RunWith(RobolectricTestRunner.class)
public class MediatorTest {
	/**
	 * Filled by the listener on a worker thread, hence a thread-safe list. JUnit builds a new
	 * instance for each test method, so every test starts with it empty.
	 */
	private final List<String> failedTags = new CopyOnWriteArrayList<String>();
	/**
	 * Volatile because the completion writes these fields on another thread; countDown also orders
	 * those writes before await returns.
	 */
	private volatile SessionAdapter session;
	private volatile Throwable error;

	@Test
	public void fetchesFromTheFirstNetworkWithAnAd() throws Exception {
		StubNetwork withAd = new StubNetwork("b", "B", true, Constants.AdUnit.VIDEO);
		// a is registered before b and has no ad, so the server lists a first and the fetch is
		// expected to move on to b.
		NetworkManager.getInstance().register(new StubNetwork("a", "A", false, Constants.AdUnit.VIDEO));
		NetworkManager.getInstance().register(withAd);
		StubMediationServer server = new StubMediationServer();
		fetch(Constants.AdUnit.VIDEO, server.getUri());
		server.stop();

		assertNull(error);
		assertSame(withAd, session.getNetwork());
		assertSame(session, MediationManager.getInstance().getPool().get(Constants.AdUnit.VIDEO));
		assertTrue(failedTags.isEmpty());
		boolean reported = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Heyzap")) {
			// The no-fill line for a reads like (EVENT) Fetch from a for VIDEO ad unit, tag level,
			// id …, order …: error "A has no ad." (NO_FILL), so it matches at both ends.
			reported |= item.msg.startsWith("(EVENT) Fetch from a ") && item.msg.endsWith("(NO_FILL)");
		}
		assertTrue(reported);
	}

	@Test
	public void failsWithoutNetworksOrServer() throws Exception {
		StubMediationServer server = new StubMediationServer();
		// No network serves INCENTIVIZED, so the server's answer holds no entry.
		fetch(Constants.AdUnit.INCENTIVIZED, server.getUri());
		assertNull(session);
		assertNotNull(error);

		// With the server stopped, the second request cannot connect, which takes the other
		// failure path.
		server.stop();
		error = null;
		fetch(Constants.AdUnit.INCENTIVIZED, server.getUri());
		assertNull(session);
		assertNotNull(error);
		// Expects one listener call per failed fetch, each carrying the request's tag.
		assertEquals(Arrays.asList("level", "level"), failedTags);
	}

	/**
	 * Replaces the unit's listener, fetches with tag "level", and fails the test if the completion
	 * has not run within 60 seconds.
	 */
	private void fetch(Constants.AdUnit adUnit, Uri uri) throws InterruptedException {
		MediationManager.getInstance().setOnStatusListener(adUnit, new MediationManager.OnStatusListener() {
			public void onFailedToFetch(String tag) {
				failedTags.add(tag);
			}
		});
		MediationRequest request = new MediationRequest(adUnit, "level");
		request.setUri(uri);
		final CountDownLatch done = new CountDownLatch(1);
		Mediator.fetch(RuntimeEnvironment.getApplication(), request, new Mediator.MediationCompletion() {
			public void onComplete(SessionAdapter completed, Throwable failure) {
				session = completed;
				error = failure;
				done.countDown();
			}
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}
}
