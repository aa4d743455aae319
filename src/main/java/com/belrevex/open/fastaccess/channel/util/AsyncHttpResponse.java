package com.belrevex.open.fastaccess.channel.util;

/**
 * The answer of an async request, on the main thread.
 */
public interface AsyncHttpResponse {
	void onSuccess(String response);

	void onFailure(String message);
}
