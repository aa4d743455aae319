/*
 * Holds one shared SSLSocketFactory, which HttpService applies to https connections once
 * createSSLSocketFactory has run.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtil {

	private static SSLSocketFactory sslSocketFactory;

	/**
	 * Builds the socket factory of HttpService's https connections, with the platform's trust.
	 */
	public static void createSSLSocketFactory(Context context) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source give the platform defaults. If
			// this fails, the factory stays null and HttpService keeps each connection's own
			// factory.
			sslContext.init(null, null, null);
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			LogUtil.e("fastaccess", "createSSLSocketFactory", e);
		}
	}

	public static SSLSocketFactory getSSLSocketFactory() {
		return sslSocketFactory;
	}
}
