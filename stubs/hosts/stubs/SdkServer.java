/*
 * Each request's query and form body are merged into one parameter map, with body values replacing
 * query values of the same name. The path then picks the reply: "pay" gives an HTML page whose
 * button calls talsaren.googlePay with the product and order, and every other path gets a JSON
 * answer, always sent with HTTP 200. Handling is synchronized, so the maps and the id counter
 * change one request at a time. Each sign-in replaces the user's sign with a new random one.
 * Delivery needs the current sign and refuses an order id it has seen before.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the TalsaRen SDK's sign-in, configuration and delivery server, which can't be had
 * here. It listens on this machine's loopback and keeps accounts in memory. Every answer is
 * {"code": 0 or a refusal's code, "msg": ..., "data": {...}}.
 */
public class SdkServer {
	private final HttpServer server;
	private final String googlePlayKey;
	private final List<String> products;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> guests = new HashMap<String, Account>();
	private final Map<String, String> signs = new HashMap<String, String>();
	private final Set<String> delivered = new HashSet<String>();
	private int nextUserId = 10001;

	private static final class Account {
		String id, name, pass;
		int needBind;
	}

	/** Serves on port with the game's Google Play key and products as its configuration. */
	public SdkServer(int port, String googlePlayKey, List<String> products) throws IOException {
		this.googlePlayKey = googlePlayKey;
		this.products = products;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath().substring(1);
		String reply;
		try {
			if ("pay".equals(path)) {
				reply = "<html><body><p>" + p.get("product") + "</p><button onclick=\"talsaren.googlePay('"
						+ p.get("product") + "', '" + p.get("order") + "')\">Buy</button></body></html>";
			} else {
				reply = answer(path, p).toString();
			}
		} catch (JSONException e) {
			reply = "{\"code\":500,\"msg\":\"" + e + "\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String name = p.get("name");
		Account account = name == null ? null : accounts.get(name);
		switch (path) {
		case "config":
			return ok(new JSONObject().put("google_play_key", googlePlayKey).put("products", new JSONArray(products)));
		case "regist":
			if (empty(name) || empty(p.get("pass"))) {
				return refuse(2, "Account and password are required");
			}
			if (account != null) {
				return refuse(3, "Account already exists");
			}
			account = newAccount(name, p.get("pass"), 0);
			accounts.put(name, account);
			return ok(signIn(account));
		case "login":
			if (account == null || !account.pass.equals(p.get("pass"))) {
				return refuse(4, "Wrong account or password");
			}
			return ok(signIn(account));
		case "autoregist":
			if (empty(p.get("uuid"))) {
				return refuse(2, "Device id is required");
			}
			Account guest = guests.get(p.get("uuid"));
			if (guest == null) {
				guest = newAccount(null, null, 1);
				guest.name = "guest" + guest.id;
				guests.put(p.get("uuid"), guest);
			}
			return ok(signIn(guest));
		case "bind":
			guest = guests.get(p.get("uuid"));
			if (guest == null || guest.needBind == 0) {
				return refuse(5, "No guest account to bind for this device");
			}
			if (empty(name) || empty(p.get("pass"))) {
				return refuse(2, "Account and password are required");
			}
			if (account != null) {
				return refuse(3, "Account already exists");
			}
			guest.name = name;
			guest.pass = p.get("pass");
			guest.needBind = 0;
			accounts.put(name, guest);
			return ok(signIn(guest));
		case "changepwd":
			if (account == null || !account.pass.equals(p.get("old_pass"))) {
				return refuse(4, "Wrong account or password");
			}
			if (empty(p.get("new_pass"))) {
				return refuse(2, "A new password is required");
			}
			account.pass = p.get("new_pass");
			return ok(null);
		case "deliver":
			String sign = signs.get(p.get("user_id"));
			if (sign == null || !sign.equals(p.get("token"))) {
				return refuse(7, "Not signed in");
			}
			if (!delivered.add(p.get("order_id"))) {
				return refuse(6, "Order already delivered");
			}
			return ok(null);
		default:
			return refuse(404, "Unknown request " + path);
		}
	}

	private Account newAccount(String name, String pass, int needBind) {
		Account account = new Account();
		account.id = String.valueOf(nextUserId++);
		account.name = name;
		account.pass = pass;
		account.needBind = needBind;
		return account;
	}

	private JSONObject signIn(Account account) throws JSONException {
		String sign = UUID.randomUUID().toString().replace("-", "");
		signs.put(account.id, sign);
		return new JSONObject().put("user_id", account.id).put("user_name", account.name).put("sign", sign)
				.put("need_bind", account.needBind);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		JSONObject reply = new JSONObject().put("code", 0).put("msg", "ok");
		return data == null ? reply : reply.put("data", data);
	}

	private static JSONObject refuse(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
