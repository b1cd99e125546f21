/*
 * Stub server: a small working replacement of the app's backend (not the real one), for runs and
 * tests. It listens on loopback and keeps an in-memory store loaded from a seed file
 * (stubs/server/seed.json).
 * <p>
 * Protocol (network.Client): POST form fields to /api/&lt;call&gt;, answered {"result": ...} or
 * {"error": "..."} (HTTP 400) on refusal; POST raw bytes to /api/upload?name=&lt;file name&gt;,
 * answered with a new media key; GET /media/&lt;key&gt; gives the bytes; POST /api/reset loads the
 * seed again (tests only); /1.1/&lt;call&gt; stands for Twitter's API (Store.twitter). Models are
 * JSON objects whose keys are the app models' setter names.
 * <p>
 * Rules, where the app's code left them open:
 * <ul>
 * <li>Guests: an unknown user id from 1000000 up becomes a guest user "Guest" + id % 100000.</li>
 * <li>Subscriptions: posting or commenting in a channel one does not own subscribes one to it;
 * entering an auto-subscribe venue (setCurrentVenue) subscribes one to its featured channels; an
 * accepted channel access request subscribes the requester.</li>
 * <li>Access: a private venue (or channel) is open to its owner and to users whose latest request
 * was accepted (status 2; 1 pending, 3 denied); only the owner answers. A venue with
 * privateAccess grants a request at once. Owners are told of requests ("myinbox_ven_req",
 * "myinbox_ch_req"), requesters of answers ("..._accept", "..._reject").</li>
 * <li>The venue feed holds the conversations of the venue's channels the user may read: not
 * private channels he has no access to, nor password-protected channels he does not own. A
 * password-protected venue's feed needs its password or its creator's token. Feed pages hold 20,
 * newest first: "" the latest, "old" the 20 older than the timestamp, "new" all newer.</li>
 * <li>Trending: "popular" are the 5 busiest open channels (flagged globalTrnding); "nearby" the
 * open channels of other venues within 50 miles, nearest first.</li>
 * <li>Counts: new messages in a channel are those by others since the user last marked it read
 * (or subscribed to it). Comments on one's posts are unread until getMyPosts lists the post;
 * inbox messages until getInbox lists them.</li>
 * <li>Venue distance is in metres; a radius (miles) applies to nearby with a known location.</li>
 * </ul>
 * Run alone: main(port, seed file).
 */
package com.bravemex.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	static final Object UNKNOWN = new Object();

	private final HttpServer http;
	private final Store store;

	private StubServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	/** Starts a server on the loopback port (0: a free one) with the seed file's store. */
	public static StubServer start(int port, File seed) throws IOException {
		final Store store = new Store(seed);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StubServer server = new StubServer(http, store);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		ExecutorService threads = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(threads);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/media/")) {
				byte[] bytes = store.media(path.substring("/media/".length()));
				String head = bytes == null ? "" : new String(bytes, 0, Math.min(4, bytes.length), "ISO-8859-1");
				String type = head.equals("RIFF") ? "audio/wav" : head.equals("\u0089PNG") ? "image/png"
						: head.startsWith("\u00ff\u00d8") ? "image/jpeg" : "application/octet-stream";
				send(exchange, bytes == null ? 404 : 200, type, bytes == null ? new byte[0] : bytes);
				return;
			}
			if (path.startsWith("/1.1/")) {
				// Only the oauth_token is taken from the Authorization header and only the status
				// form field is passed on; the signature, nonce and timestamp go unchecked, where
				// Twitter's API refuses a request whose OAuth signature does not verify.
				Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"")
						.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
				Object status = store.twitter(path.substring("/1.1/".length()), token.find() ? URLDecoder.decode(token.group(1),
						"UTF-8") : null, form(new String(read(exchange.getRequestBody()), "UTF-8")).get("status"));
				send(exchange, 200, "application/json; charset=utf-8", status.toString().getBytes("UTF-8"));
				return;
			}
			if (!path.startsWith("/api/")) {
				answer(exchange, 404, "error", "not found");
				return;
			}
			String call = path.substring("/api/".length());
			byte[] body = read(exchange.getRequestBody());
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (call.equals("upload")) {
				answer(exchange, 200, "result", store.upload(query.get("name"), body));
			} else if (call.equals("reset")) {
				store.reset();
				answer(exchange, 200, "result", true);
			} else {
				Map<String, String> fields = form(new String(body, "UTF-8"));
				fields.putAll(query);
				Object result = store.call(call, fields);
				if (result == UNKNOWN) {
					answer(exchange, 404, "error", "unknown call " + call);
				} else {
					answer(exchange, 200, "result", result == null ? JSONObject.NULL : result);
				}
			}
		} catch (IllegalArgumentException e) {
			answer(exchange, 400, "error", String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			answer(exchange, 500, "error", e.toString());
		}
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, String key, Object value) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", Store.obj(key, value).toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Arguments: port and seed file. Runs until stopped. */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: StubServer <port> <seed file>");
			System.exit(2);
		}
		StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stub server on http://localhost:" + server.port() + "/ (seed " + args[1] + ")");
		new CountDownLatch(1).await();
	}
}
