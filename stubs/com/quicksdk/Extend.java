/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Extend {
	private static final Extend INSTANCE = new Extend();

	/**
	 * 105: the real-name query.
	 */
	private static final int REAL_NAME = 105;

	public static Extend getInstance() {
		return INSTANCE;
	}

	public boolean isFunctionSupported(int functionId) {
		return functionId == REAL_NAME && User.getInstance().current != null;
	}

	/**
	 * Answers the real-name query for the signed-in user; this stand-in holds no real-name records.
	 */
	public void callFunctionWithParamsCallBack(Activity activity, int functionId, BaseCallBack callBack, Object... params) {
		if (!isFunctionSupported(functionId)) {
			callBack.onFailed("function " + functionId + " not supported");
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("uid", User.getInstance().current.getUID());
			json.put("age", 0);
			json.put("realName", false);
			json.put("resumeGame", true);
			json.put("other", "");
			callBack.onSuccess(json);
		} catch (JSONException e) {
			callBack.onFailed(e.toString());
		}
	}
}
