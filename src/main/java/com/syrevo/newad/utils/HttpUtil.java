/*
 * Builds a form-encoded body from a string map, posts it with HttpURLConnection using 15-second
 * connect and read timeouts, and reads the whole reply as UTF-8 text. A failure to connect, write
 * or read reaches the caller as an IOException, and the opened connection is disconnected in every
 * case.
 */
package com.syrevo.newad.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	private static final int TIMEOUT = 15000;

	/**
	 * POSTs params form-encoded to url and returns the reply's body.
	 */
	public static String httpPost(String url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The '&' goes only between pairs, so {a=1, b=2} becomes "a=1&b=2", in whatever order
			// the HashMap iterates.
			if (body.length() > 0) {
				body.append('&');
			}
			// String.valueOf turns a null value into the text "null" instead of throwing;
			// URLEncoder turns spaces into '+'.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// getInputStream throws an IOException when the status is 400 or above, so only a
			// successful reply returns a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
