package com.melnelor.client.testutil;

import stubserver.StubServer;

/**
 * Starts the stand-in backend (stubs/server) once per JVM on a free loopback port and points the
 * JVM's http and https proxy settings at it, so that the app's own URLs reach it.
 */
public final class Backend {

	private static StubServer server;

	private Backend() {
	}

	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			String port = String.valueOf(server.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
		}
		return server;
	}
}
