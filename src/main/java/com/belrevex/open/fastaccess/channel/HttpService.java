/*
 * Blocking HTTP client for AccessHttpService: every header of the given map is sent as a request
 * header, params go as key=value pairs joined by & (the query of a GET, the body of a POST), and a
 * request is tried up to triedCount times. Each call returns the response body, or null when every
 * try failed.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.HttpUtil;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpService {

	private final int readTimeout;

	private final int connectTimeout;

	private final int triedCount;

	public HttpService(int readTimeout, int connectTimeout, int triedCount) {
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		this.triedCount = triedCount;
	}

	public String doGet(String url, Map<String, String> headers) {
		return request("GET", url, null, headers);
	}

	public String doGet(String url, Map<String, String> params, Map<String, String> headers) {
		return request("GET", url, join(params), headers);
	}

	public String doPost(String url, String postData, Map<String, String> headers) {
		return request("POST", url, postData, headers);
	}

	public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
		return request("POST", url, join(params), headers);
	}

	/**
	 * data is appended to the url as its query for GET and sent as the body for POST; null sends none.
	 */
	public String request(String method, String url, String data, Map<String, String> headers) {
		if ("GET".equals(method) && data != null && data.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + data;
		}
		for (int i = 1; i <= triedCount; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn instanceof HttpsURLConnection && HttpUtil.getSSLSocketFactory() != null) {
					((HttpsURLConnection) conn).setSSLSocketFactory(HttpUtil.getSSLSocketFactory());
				}
				conn.setRequestMethod(method);
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				if ("POST".equals(method) && data != null) {
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(data.getBytes("UTF-8"));
					out.close();
				}
				int code = conn.getResponseCode();
				if (code >= 200 && code < 300) {
					return read(conn.getInputStream());
				}
				LogUtil.w("fastaccess", method + " " + url + " try " + i + ": HTTP " + code);
			} catch (Exception e) {
				LogUtil.w("fastaccess", method + " " + url + " try " + i + ": " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * Joins params as key=value pairs separated by &, in the map's iteration order and without
	 * URL-encoding, e.g. {a=1} -> "a=1".
	 */
	static String join(Map<String, String> params) {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (data.length() != 0) {
				data.append("&");
			}
			data.append(param.getKey()).append("=").append(param.getValue());
		}
		return data.toString();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
