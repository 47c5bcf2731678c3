/*
 * Posts a map as a URL-encoded form and returns the whole response body as text. The one encoding
 * is used for keys, values, request bytes and reply. A status other than 200, or a network
 * failure, surfaces as an IOException, and the connection is released in every case.
 */
package com.telrenex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式提交数据，返回服务器应答
 */
public class HttpSubmitHelper {

	public static String post(String url, Map<String, String> params, String encoding) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// String.valueOf sends a null value as the text null, and map iteration order sets
				// the order of fields in the body.
				body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
			}
		}
		byte[] data = body.toString().getBytes(encoding);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			// The status is read only after the whole body has been written; anything but 200
			// throws with the status and the URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				// Reads in 4096-byte chunks until end of stream, then decodes all the bytes at
				// once, so a multi-byte character split across two chunks stays whole.
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				return buffer.toString(encoding);
			}
		} finally {
			conn.disconnect();
		}
	}
}
