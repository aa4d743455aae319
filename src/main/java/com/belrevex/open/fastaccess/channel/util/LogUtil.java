/*
 * Thin wrappers over android.util.Log: the forms without a tag log under "fastaccess", and the
 * others log under the tag the caller passes.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "fastaccess";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
