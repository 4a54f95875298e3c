/*
 * Stand-in for the SDK's cloud: an HTTPS server on the loopback address with the self-signed
 * localhost certificate of the key store that javax.net.ssl.trustStore names (the test JVM trusts
 * that same file). It answers the POSTs of UserVerifier ("verify"), CloudAuthDao ("token"),
 * AppAuthDao ("appauth"), UserAuthHelper ("authorize") and UploadClient ("upload") under
 * ApiConfig.API_PATH from what it was told: the apps and accounts a test registers, the tokens it
 * issued, the consents given and the uploads kept. Point the SDK at it with ApiConfig.BASE_URL = url().
 */
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import brivaza.androidAM.net.ApiConfig;

public final class CloudServer implements HttpHandler {

	/** How long the access tokens issued from now on last. */
	public volatile long tokenMillis = 3600000L;
	/** Runs once, while the next upload is taken and before it is answered. */
	public volatile Runnable duringUpload;

	private final HttpsServer server;
	// clientId -> {secret, name}, and the APIs each app asks for
	private final Map<String, String[]> apps = new HashMap<String, String[]>();
	private final Map<String, JSONArray> apis = new HashMap<String, JSONArray>();
	private final Set<String> accounts = new HashSet<String>();
	// account + " " + clientId
	private final Set<String> consents = new HashSet<String>();
	// consent token (appauth) -> clientId
	private final Map<String, String> tickets = new HashMap<String, String>();
	// access token -> {account, clientId, refresh token, expiry in ms}
	private final Map<String, String[]> grants = new HashMap<String, String[]>();
	private final Map<String, String> devices = new HashMap<String, String>();
	// account + " " + table -> rows
	private final Map<String, JSONArray> uploads = new HashMap<String, JSONArray>();

	private CloudServer(HttpsServer server) {
		this.server = server;
	}

	/** Starts on a free port. */
	public static CloudServer start() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		CloudServer cloud = new CloudServer(https);
		https.createContext(ApiConfig.API_PATH, cloud);
		https.start();
		return cloud;
	}

	public String url() {
		return "https://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An app the cloud knows; apis: name, description, name, description... */
	public synchronized void addApp(String clientId, String secret, String name, String... apiTexts) throws JSONException {
		apps.put(clientId, new String[] { secret, name });
		JSONArray list = new JSONArray();
		for (int i = 0; i + 1 < apiTexts.length; i += 2)
			list.put(new JSONObject().put("Name", apiTexts[i]).put("Description", apiTexts[i + 1]));
		apis.put(clientId, list);
	}

	public synchronized void addAccount(String account) {
		accounts.add(account);
	}

	/** The rows of table (e.g. "Activity") kept for account, null when none came. */
	public synchronized JSONArray uploads(String account, String table) {
		return uploads.get(account + " " + table);
	}

	/** The device id the account last came from. */
	public synchronized String deviceOf(String account) {
		return devices.get(account);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;)
			body.write(buffer, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String call = exchange.getRequestURI().getPath().substring(ApiConfig.API_PATH.length());
		JSONObject answer = new JSONObject();
		try {
			if ("verify".equals(call))
				verify(p, answer);
			else if ("token".equals(call))
				token(p, answer);
			else if ("appauth".equals(call))
				appAuth(p, answer);
			else if ("authorize".equals(call))
				authorize(p, answer);
			else if ("upload".equals(call))
				upload(p, answer);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// HttpsClient URL-decodes what it reads.
		byte[] out = URLEncoder.encode(answer.toString(), "UTF-8").getBytes("UTF-8");
		exchange.sendResponseHeaders(answer.length() > 0 ? 200 : 404, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private boolean knownApp(Map<String, String> p) {
		String[] app = apps.get(p.get("client_id"));
		return app != null && app[0].equals(p.get("client_secret"));
	}

	// Status 4 unknown app, 5 unknown account, 33 no consent yet; else 1 / 2 for the caller's token
	// (valid / expired), 3 with new tokens.
	private void verify(Map<String, String> p, JSONObject answer) throws JSONException {
		String account = p.get("username");
		if (!knownApp(p)) {
			answer.put("Status", 4);
			return;
		}
		if (!accounts.contains(account)) {
			answer.put("Status", 5);
			return;
		}
		devices.put(account, p.get("device_id"));
		if (!consents.contains(account + " " + p.get("client_id"))) {
			answer.put("Status", 33);
			return;
		}
		String[] grant = grants.get(p.get("access_token"));
		if (grant != null && grant[0].equals(account) && grant[1].equals(p.get("client_id"))) {
			answer.put("Status", System.currentTimeMillis() < Long.parseLong(grant[3]) ? 1 : 2);
			return;
		}
		issue(account, p.get("client_id"), answer);
		answer.put("Status", 3);
	}

	// A new token for the grant whose refresh token the caller holds.
	private void token(Map<String, String> p, JSONObject answer) throws JSONException {
		if (!knownApp(p)) {
			answer.put("ResultCode", "201");
			return;
		}
		for (String[] grant : grants.values()) {
			if (grant[0].equals(p.get("username")) && grant[1].equals(p.get("client_id")) && grant[2].equals(p.get("refresh_token"))) {
				issue(grant[0], grant[1], answer);
				answer.put("ResultCode", "100");
				return;
			}
		}
		answer.put("ResultCode", "203");
	}

	private void appAuth(Map<String, String> p, JSONObject answer) throws JSONException {
		if (!knownApp(p)) {
			answer.put("ResultCode", "201");
			return;
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, p.get("client_id"));
		String name = apps.get(p.get("client_id"))[1];
		answer.put("ResultCode", "100").put("AppName", name).put("Title", name + " asks for access")
				.put("Apis", apis.get(p.get("client_id"))).put("Token", ticket);
	}

	// The account's consent, given with a token appauth handed out for this app: 3 with new
	// tokens; 4, 5 as verify, 6 for a token that is not such a one.
	private void authorize(Map<String, String> p, JSONObject answer) throws JSONException {
		String account = p.get("username");
		if (!knownApp(p)) {
			answer.put("Status", 4);
		} else if (!accounts.contains(account)) {
			answer.put("Status", 5);
		} else if (!p.get("client_id").equals(tickets.remove(p.get("token")))) {
			answer.put("Status", 6);
		} else {
			consents.add(account + " " + p.get("client_id"));
			issue(account, p.get("client_id"), answer);
			answer.put("Status", 3);
		}
	}

	// Keeps the rows when the token is a live one of that user.
	private void upload(Map<String, String> p, JSONObject answer) throws JSONException {
		String account = p.get("username");
		String[] grant = grants.get(p.get("access_token"));
		if (grant == null || !grant[0].equals(account) || System.currentTimeMillis() >= Long.parseLong(grant[3])) {
			answer.put("ResultCode", "203");
			return;
		}
		devices.put(account, p.get("device_id"));
		String key = account + " " + p.get("table");
		if (!uploads.containsKey(key))
			uploads.put(key, new JSONArray());
		JSONArray rows = new JSONArray(p.get("data"));
		for (int i = 0; i < rows.length(); i++)
			uploads.get(key).put(rows.get(i));
		Runnable during = duringUpload;
		duringUpload = null;
		if (during != null)
			during.run();
		answer.put("ResultCode", "100");
	}

	// New tokens for account and app; the ones before stop working.
	private void issue(String account, String clientId, JSONObject answer) throws JSONException {
		for (Iterator<String[]> it = grants.values().iterator(); it.hasNext();) {
			String[] grant = it.next();
			if (grant[0].equals(account) && grant[1].equals(clientId))
				it.remove();
		}
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		grants.put(access, new String[] { account, clientId, refresh, String.valueOf(System.currentTimeMillis() + tokenMillis) });
		answer.put("AccessToken", access).put("RefreshToken", refresh).put("Expires", tokenMillis / 1000L);
	}
}
