/*
 * Sends a GET on a background thread: the Loadding shows before the request and is dismissed after
 * it, and the body (or the failure) reaches the AsyncHttpResponse on the main thread.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.HttpService;

import java.util.Map;

public class AsyncHttpService {

	private final HttpService httpService;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncHttpService(int readTimeout, int connectTimeout, int triedCount) {
		httpService = new HttpService(readTimeout, connectTimeout, triedCount);
	}

	/**
	 * params is the query already joined as key=value&amp;..., or null for none.
	 */
	public void doGet(final String url, final String params, final Map<String, String> headers, final Loadding loadding, final AsyncHttpResponse response) {
		loadding.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String body = httpService.request("GET", url, params, headers);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loadding.dismiss();
						if (body != null) {
							response.onSuccess(body);
						} else {
							response.onFailure("no response from " + url);
						}
					}
				});
			}
		}).start();
	}
}
