/*
 * post builds a URL-encoded form body from name/value pairs, and upload reads a whole file into
 * memory. Both go through send, which opens one POST connection per call, writes the body and
 * parses the reply as a JSON object. For status 400 and above the reply is read from the error
 * stream, so a JSON error body reaches the caller as a normal result rather than an exception.
 */
package com.bravemex.aap.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client of its server. The server's address is the system property
 * bravemex.server. A call posts form fields to api/&lt;call&gt; and reads a JSON answer; media are
 * fetched from FULL_API + key and uploaded to api/upload.
 */
public class Client {
	/**
	 * Read once when the class loads; it must end with a slash, because paths are appended to it
	 * directly.
	 */
	public static final String SERVER = System.getProperty("bravemex.server", "http://localhost:8080/");
	public static final String FULL_API = SERVER + "media/";
	/**
	 * Applies to connecting and, separately, to each read.
	 */
	private static final int TIMEOUT_MS = 15000;

	private Client() {
	}

	/**
	 * Posts the fields, given as name, value pairs, to the call and returns the server's answer.
	 */
	public static JSONObject post(String call, Object... fields) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		// Walks the pairs: an unpaired trailing name is dropped, and a pair whose value is null is
		// left out. For example, ("id", 5, "pw", null) gives "id=5".
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(String.valueOf(fields[i]), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		return send(call, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
	}

	/**
	 * Uploads a file and returns the media key the server stored it under.
	 */
	public static String upload(File file) throws IOException, JSONException {
		InputStream in = new FileInputStream(file);
		try {
			// The file name goes in the query string and the raw bytes form the body; the JSON
			// reply's "result" is the key.
			return send("upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"),
					"application/octet-stream", read(in)).getString("result");
		} finally {
			in.close();
		}
	}

	private static JSONObject send(String call, String type, byte[] body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "api/" + call).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", type);
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			return new JSONObject(new String(read(in), "UTF-8"));
		} finally {
			// Disconnecting in finally releases each call's connection even when writing or
			// parsing fails.
			connection.disconnect();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
