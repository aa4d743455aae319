/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
	private static final User INSTANCE = new User();

	/**
	 * The signed-in user, or null.
	 */
	UserInfo current;

	public static User getInstance() {
		return INSTANCE;
	}

	/**
	 * Signs in a new user; with one already signed in, this switches the account.
	 */
	public void login(Activity activity) {
		QuickSDK sdk = QuickSDK.getInstance();
		if (!Sdk.getInstance().initialized) {
			sdk.loginNotifier.onFailed("sdk not initialized", "login");
			return;
		}
		String uid = Long.toString(System.nanoTime(), 36);
		UserInfo user = new UserInfo(uid, "user_" + uid, UUID.randomUUID().toString());
		boolean switching = current != null;
		current = user;
		if (switching) {
			sdk.switchAccountNotifier.onSuccess(user);
		} else {
			sdk.loginNotifier.onSuccess(user);
		}
	}

	public void logout(Activity activity) {
		if (current == null) {
			QuickSDK.getInstance().logoutNotifier.onFailed("no user signed in", "logout");
			return;
		}
		current = null;
		QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
		Log.i(Sdk.TAG, "setGameRoleInfo create=" + isCreateRole + " " + roleInfo);
	}
}
