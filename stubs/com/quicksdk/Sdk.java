/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class Sdk {
	static final String TAG = "QuickSDK";
	private static final Sdk INSTANCE = new Sdk();

	boolean initialized;
	private boolean exiting;

	public static Sdk getInstance() {
		return INSTANCE;
	}

	/**
	 * Succeeds when both the product code and the product key are given.
	 */
	public void init(Activity activity, String productCode, String productKey) {
		if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
			QuickSDK.getInstance().initNotifier.onFailed("productCode or productKey is empty", "init");
			return;
		}
		initialized = true;
		exiting = false;
		QuickSDK.getInstance().initNotifier.onSuccess();
	}

	/**
	 * The channel's own exit: signs the user out and reports once; a call made while that exit is
	 * under way does nothing more.
	 */
	public void exit(Activity activity) {
		if (exiting) {
			return;
		}
		exiting = true;
		User.getInstance().current = null;
		QuickSDK.getInstance().exitNotifier.onSuccess();
	}

	public void onCreate(Activity activity) { Log.i(TAG, "onCreate " + activity); }
	public void onStart(Activity activity) { Log.i(TAG, "onStart " + activity); }
	public void onResume(Activity activity) { Log.i(TAG, "onResume " + activity); }
	public void onPause(Activity activity) { Log.i(TAG, "onPause " + activity); }
	public void onStop(Activity activity) { Log.i(TAG, "onStop " + activity); }
	public void onRestart(Activity activity) { Log.i(TAG, "onRestart " + activity); }
	public void onDestroy(Activity activity) { Log.i(TAG, "onDestroy " + activity); }
	public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + activity + " " + requestCode + " " + resultCode + " " + data);
	}
}
