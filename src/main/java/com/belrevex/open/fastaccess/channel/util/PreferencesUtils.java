package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

	/**
	 * The value saved under key in the app's default SharedPreferences, or null.
	 */
	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}
}
