/*
 * Checks the query MediationRequest builds, how tags are normalized and how Connectivity names the
 * connection, all on Robolectric's default device.
 */
package com.heyzap.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.heyzap.internal.Connectivity;
import com.heyzap.internal.Constants;
import com.heyzap.mediation.mediator.MediationRequest;
import com.heyzap.stubs.StubNetwork;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

// NetworkManager is shared: INTERSTITIAL is this class's, VIDEO gets only a network without an ad.
@RunWith(RobolectricTestRunner.class)
public class MediationRequestTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void buildsTheQueryOfOneMediationCall() {
		// gamma sits between alpha and beta but serves only VIDEO, so the INTERSTITIAL list below
		// skips it and keeps registration order.
		NetworkManager.getInstance().register(new StubNetwork("alpha", "Alpha", true, Constants.AdUnit.INTERSTITIAL));
		NetworkManager.getInstance().register(new StubNetwork("gamma", "Gamma", false, Constants.AdUnit.VIDEO));
		NetworkManager.getInstance().register(new StubNetwork("beta", "Beta", true, Constants.AdUnit.INTERSTITIAL));

		// The tag is given with spaces, so an expected "home" shows that it is trimmed.
		Map<String, String> params = read(new MediationRequest(Constants.AdUnit.INTERSTITIAL, " home ").getParams(context));
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		assertEquals("alpha,beta", params.get("networks"));
		assertEquals("interstitial", params.get("ad_unit"));
		// No active network is set in this test, so the test expects Robolectric's default
		// connection to be reported as mobile.
		assertEquals("mobile", params.get("connection_type"));
		// device_dpi is expected to carry the density scale as Float.toString formats it, not a
		// dots-per-inch count.
		assertEquals(Float.toString(display.density), params.get("device_dpi"));
		assertEquals("portrait", params.get("orientation"));
		assertEquals(String.valueOf(display.widthPixels), params.get("device_width"));
		assertEquals(String.valueOf(display.heightPixels), params.get("device_height"));
		// Country and language are both expected in lower case.
		assertEquals("us", params.get("locale_country"));
		assertEquals("en", params.get("locale_lang"));
		assertEquals("home", params.get("tag"));
	}

	@Test
	public void normalizesTags() {
		assertEquals(Constants.DEFAULT_TAG, Constants.normalizeTag(null));
		assertEquals(Constants.DEFAULT_TAG, Constants.normalizeTag("  "));
		assertEquals(Constants.DEFAULT_TAG, new MediationRequest(Constants.AdUnit.VIDEO, null).getTag());
	}

	@Test
	public void namesTheActiveConnection() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, so connectionType takes the TYPE_WIFI branch.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", Connectivity.connectionType(context));
		// With no active network, getActiveNetworkInfo gives null and the method returns "none"
		// before it reads any type.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals("none", Connectivity.connectionType(context));
	}

	/**
	 * Splits the params' string form on & and then on the first =, so a value that contains =
	 * stays whole. Every pair needs an =, or keyValue[1] throws. Values are kept as they appear,
	 * with no URL decoding.
	 */
	private static Map<String, String> read(RequestParams params) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : params.toString().split("&")) {
			String[] keyValue = pair.split("=", 2);
			map.put(keyValue[0], keyValue[1]);
		}
		return map;
	}
}
