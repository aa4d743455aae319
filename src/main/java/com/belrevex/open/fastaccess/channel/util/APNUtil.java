package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network, from the ConnectivityManager.
 */
public class APNUtil {

	/**
	 * wifi, mobile or other, or none when offline.
	 */
	public static String getNetworkType(Context context) {
		return typeOf(activeNetwork(context));
	}

	/**
	 * As getNetworkType, with a mobile network's subtype, such as mobile_lte.
	 */
	public static String getNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		String type = typeOf(info);
		return "mobile".equals(type) && !Strings.isNullOrEmpty(info.getSubtypeName()) ? type + "_" + info.getSubtypeName().toLowerCase() : type;
	}

	private static String typeOf(NetworkInfo info) {
		if (info == null) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}
}
