/*
 * Stand-in for the OpenUDID library, which no registry serves: sync makes a random id once and
 * keeps it in the app's SharedPreferences, so the same id comes back on every later launch.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {

	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";

	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		openUDID = prefs.getString(KEY, null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, openUDID).apply();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
