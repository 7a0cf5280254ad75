/*
 * Serves GET /mediate on a loopback port chosen at start. It answers with a counter-based id and
 * one {"network": name} entry for each non-empty name in the query's networks parameter.
 */
package com.heyzap.stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the mediation server, an ad service not reachable here. It listens on 127.0.0.1 at
 * a free port and answers a GET on /mediate with a new id and one entry for each name of the
 * request's comma-separated "networks" parameter, in that order.
 */
public class StubMediationServer {
	private final HttpServer server;
	private final AtomicInteger ids = new AtomicInteger();

	public StubMediationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mediate", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer(exchange.getRequestURI().getRawQuery()).toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private JSONObject answer(String query) throws IOException {
		JSONArray networks = new JSONArray();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (!pair.startsWith("networks=")) continue;
			for (String name : URLDecoder.decode(pair.substring("networks=".length()), "UTF-8").split(",")) {
				if (name.length() > 0) networks.put(new JSONObject(Collections.singletonMap("network", name)));
			}
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("id", "stub-" + ids.incrementAndGet());
		answer.put("networks", networks);
		return new JSONObject(answer);
	}

	public Uri getUri() {
		return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/mediate");
	}

	public void stop() {
		server.stop(0);
	}
}
