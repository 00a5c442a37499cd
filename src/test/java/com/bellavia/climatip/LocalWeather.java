/*
 * Holds one reply string, which the server thread reads on each request and the test thread
 * replaces through reply or observe; that is why the fields are volatile. The path of the latest
 * request is kept for lastPath. The constructor both starts the server and points the JVM's HTTP
 * proxy at it, so it must run before the code under test opens its connection.
 */
package com.bellavia.climatip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A local server for the weather service that answers every request with the reply a test sets,
 * reached as the README's start reaches the one in stubs/: through the JVM's HTTP proxy setting.
 */
public class LocalWeather {
	private final HttpServer mServer;
	private volatile String mReply = "{}";
	private volatile String mLastPath;

	public LocalWeather() throws IOException {
		// Port 0 lets the system choose a free port, which is read back when the proxy port is
		// set.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			mLastPath = exchange.getRequestURI().getPath();
			byte[] bytes = mReply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	public void reply(String body) {
		mReply = body;
	}

	public void observe(String icon, String feelsLike) {
		reply("{\"current_observation\":{\"icon\":\"" + icon + "\",\"feelslike_c\":\"" + feelsLike + "\"}}");
	}

	public String lastPath() {
		return mLastPath;
	}

	/**
	 * The proxy setting stays, so later requests find no server.
	 */
	public void stop() {
		mServer.stop(0);
	}
}
