/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import java.util.UUID;

/**
 * A billing stand-in: every order is answered unpaid. Only a test may set paid.
 */
public class Payment {
	private static final Payment INSTANCE = new Payment();

	private boolean paid;

	public static Payment getInstance() {
		return INSTANCE;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
		Log.i(Sdk.TAG, "pay " + order + " role " + role);
		PayNotifier notifier = QuickSDK.getInstance().payNotifier;
		if (User.getInstance().current == null) {
			notifier.onFailed(order.getCpOrderID(), "no user signed in", "pay");
		} else if (order.getAmount() <= 0 || order.getCount() <= 0) {
			notifier.onFailed(order.getCpOrderID(), "amount and count must be above 0", "pay");
		} else if (!paid) {
			notifier.onFailed(order.getCpOrderID(), "not paid", "pay");
		} else {
			notifier.onSuccess(UUID.randomUUID().toString(), order.getCpOrderID(), order.getExtrasParams());
		}
	}
}
