/*
 * Describes one mediation call for an ad unit and tag, and builds the query parameters sent to the
 * mediation endpoint. Mediator.fetch sends the result of getParams to the address from getUri, and
 * uses getAdUnit and getTag to report failures and build sessions. The endpoint can be replaced
 * with setUri before a fetch.
 */
package com.heyzap.mediation.mediator;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.loopj.android.http.RequestParams;
import com.heyzap.internal.Connectivity;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Logger;
import com.heyzap.mediation.NetworkManager;
import com.heyzap.mediation.adapter.NetworkAdapter;
import com.heyzap.mediation.adapter.SessionAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class MediationRequest {
	// Defaults
	private final Integer DEFAULT_TIMEOUT = 30000;
	private final Uri DEFAULT_ENDPOINT = Uri.parse("https://mediation.example/mediate");

	// Session-stables
	private SessionAdapter selectedSession = null;

	// Flow-stables
	private String trackingId = null;

	// Parameters
	private Constants.AdUnit adUnit;
	private String tag;

	// Other
	private Integer timeoutMilli = DEFAULT_TIMEOUT;
	private Uri endpoint = DEFAULT_ENDPOINT;

	public MediationRequest(Constants.AdUnit adUnit) {
		// The one-argument form fills in Constants.DEFAULT_TAG, so a request built this way starts
		// with a tag.
		this(adUnit, Constants.DEFAULT_TAG);
	}
	
	public MediationRequest(Constants.AdUnit adUnit, String tag) {
		this.adUnit = adUnit;
		this.tag = tag;
	}
	
	public Constants.AdUnit getAdUnit() {
		return adUnit;
	}

	/**
	 * Each adapter registered for this ad unit adds its canonical name to the comma-joined
	 * "networks" value. For example, two adapters give "a,b" with no trailing comma, while the log
	 * line keeps a trailing ", ".
	 */
	public RequestParams getParams(Context context) {
		ArrayList<NetworkAdapter> networks = NetworkManager.getInstance().getAdaptersWithAdUnit(adUnit);
		ArrayList<String> networkNames = new ArrayList<String>();
		StringBuffer allNetworks = new StringBuffer();
		for (NetworkAdapter adapter : networks) { 
			networkNames.add(adapter.getCanonicalName());
			allNetworks.append(adapter.getMarketingName() + ", ");
		}
		Logger.log("Request networks: " + allNetworks.toString());
		
		RequestParams params = new RequestParams();
		params.put("networks", TextUtils.join(",", networkNames));
		params.put("ad_unit", adUnit.name().toLowerCase(Locale.US));
				
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		params.put("connection_type", Connectivity.connectionType(context));
		params.put("device_dpi", Float.toString(display.density));
		// A square screen, where width equals height, reports "portrait", since only a strictly
		// wider width counts as landscape.
		params.put("orientation", display.widthPixels > display.heightPixels ? "landscape" : "portrait");
		params.put("device_width", String.valueOf(display.widthPixels));
		params.put("device_height", String.valueOf(display.heightPixels));
		
		Locale systemLocale = context.getResources().getConfiguration().locale;
		// The locale fields are left out when the configuration has no locale. Lowercasing with
		// Locale.US keeps the values independent of the device's own case rules.
		if (systemLocale != null) {
			params.put("locale_country", systemLocale.getCountry().toLowerCase(Locale.US));
			params.put("locale_lang", systemLocale.getLanguage().toLowerCase(Locale.US));
		}
		
		// Send the normalized tag
		params.put("tag", Constants.normalizeTag(tag));
		
		return params;
	}
	
	/**
	 * A null tag passed to the constructor reads back as Constants.DEFAULT_TAG.
	 */
	public String getTag() {
		return tag == null ? Constants.DEFAULT_TAG : tag;
	}

	public Uri getUri() {
		return endpoint;
	}

	/**
	 * Replaces the endpoint that Mediator.fetch reads, so it has to be set before fetch is called
	 * to affect that request.
	 */
	public void setUri(Uri url) {
		endpoint = url;
	}
}
