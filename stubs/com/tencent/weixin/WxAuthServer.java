// Stand-in for WeChat's sign-in server, api.weixin.qq.com, which cannot be had here: an HTTPS
// server on 127.0.0.1:443 that answers the two OAuth calls TencentWX makes. The JVM's hosts file
// setting maps api.weixin.qq.com here; its certificate is the key store that
// javax.net.ssl.trustStore names, which the build makes with keytool.
package com.tencent.weixin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WxAuthServer {
	private final String appId;
	private final HttpsServer server;
	private final Map<String, String> openIdByAccessToken = new ConcurrentHashMap<>();
	private final Map<String, String> openIdByRefreshToken = new ConcurrentHashMap<>();

	/** Starts the server for the app registered as appId. */
	public static WxAuthServer start(String appId) throws Exception {
		return new WxAuthServer(appId);
	}

	private WxAuthServer(String appId) throws Exception {
		this.appId = appId;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/sns/oauth2/access_token", e -> answer(e, accessToken(query(e))));
		server.createContext("/sns/oauth2/refresh_token", e -> answer(e, refreshToken(query(e))));
		server.start();
	}

	/** The openid that an access token issued here belongs to, or null. */
	public String openIdOf(String accessToken) {
		return openIdByAccessToken.get(accessToken);
	}

	public void stop() {
		server.stop(0);
	}

	private String accessToken(Map<String, String> query) {
		if (!appId.equals(query.get("appid"))) {
			return error(40013, "invalid appid");
		}
		// Any non-empty code is accepted and gets a new random openid, and the secret is not
		// checked. WeChat's server accepts only a code it issued, checks the secret, and answers
		// with that user's fixed openid.
		String code = query.get("code");
		if (code == null || code.isEmpty()) {
			return error(41008, "missing code");
		}
		return issue(newToken(), newToken());
	}

	private String refreshToken(Map<String, String> query) {
		if (!appId.equals(query.get("appid"))) {
			return error(40013, "invalid appid");
		}
		String refreshToken = query.getOrDefault("refresh_token", "");
		String openId = openIdByRefreshToken.get(refreshToken);
		if (openId == null) {
			return error(40030, "invalid refresh_token");
		}
		return issue(openId, refreshToken);
	}

	// A new access token for openId, remembered with its refresh token.
	private String issue(String openId, String refreshToken) {
		String accessToken = newToken();
		openIdByAccessToken.put(accessToken, openId);
		openIdByRefreshToken.put(refreshToken, openId);
		return String.format("{\"access_token\":\"%s\",\"expires_in\":7200,\"refresh_token\":\"%s\","
				+ "\"openid\":\"%s\",\"scope\":\"snsapi_userinfo\"}", accessToken, refreshToken, openId);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String error(int code, String message) {
		return String.format("{\"errcode\":%d,\"errmsg\":\"%s\"}", code, message);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
