/*
 * Stand-in for the Rensanor OAPI (https://api.example and https://api-dev.example): an HTTPS server on
 * 127.0.0.1:443 (the test JVM maps both names there through stubs/hosts and trusts the build's
 * keystore). It answers /oapi/isAvailable/<base64 JSON> from the JSON it decodes, records every request
 * (host, kind, decoded JSON or path) and answers /oapi/event/ and /oapi/install/android/ with 204.
 * One server per JVM: start() is idempotent (and waits while another JVM holds the port), stop() ends
 * it, and a shutdown hook stops it too.
 */
package com.rensanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class OapiServer {
	/** One request the stand-in received: the host it was sent to, its kind and what it carried. */
	public static final class Hit {
		public final String host, kind, data;

		Hit(String host, String kind, String data) {
			this.host = host;
			this.kind = kind;
			this.data = data;
		}

		@Override
		public String toString() {
			return host + " " + kind + " " + data;
		}
	}

	private static final String PREFIX = "/oapi/";
	private static final List<Hit> hits = new ArrayList<Hit>();
	private static volatile boolean available = true;
	private static HttpsServer server;

	private OapiServer() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = null;
		// another test JVM on this machine may hold 443 for a while: wait for it, up to a minute
		for (int tries = 0; s == null; tries++) {
			try {
				s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			} catch (BindException e) {
				if (tries == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext(PREFIX, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		s.start();
		server = s;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				OapiServer.stop();
			}
		});
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** What isAvailable answers from now on. */
	public static void setAvailable(boolean value) {
		available = value;
	}

	public static List<Hit> hits() {
		synchronized (hits) {
			return new ArrayList<Hit>(hits);
		}
	}

	public static void clear() {
		synchronized (hits) {
			hits.clear();
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String rest = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
		int slash = rest.indexOf('/');
		String kind = slash < 0 ? rest : rest.substring(0, slash);
		String arg = slash < 0 ? "" : rest.substring(slash + 1);
		try {
			if (kind.equals("isAvailable") || kind.equals("event")) {
				String json = new String(Base64.getUrlDecoder().decode(arg), StandardCharsets.UTF_8);
				record(host, kind, json);
				if (kind.equals("event")) {
					send(exchange, 204, null);
				} else {
					JSONObject answer = new JSONObject();
					answer.put("available", available);
					answer.put("rensanorUri", "market://details?id=com.rensanor.rensanor&referrer="
							+ new JSONObject(json).getString("packageName"));
					send(exchange, 200, answer.toString());
				}
			} else if (kind.equals("install") && arg.startsWith("android/")) {
				String query = exchange.getRequestURI().getRawQuery();
				record(host, kind, arg + (query == null ? "" : "?" + query));
				send(exchange, 204, null);
			} else {
				send(exchange, 404, null);
			}
		} catch (Exception e) {
			record(host, "bad request", exchange.getRequestURI().toString());
			send(exchange, 400, null);
		}
	}

	private static void record(String host, String kind, String data) {
		synchronized (hits) {
			hits.add(new Hit(host, kind, data));
		}
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}
}
