/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows a plain view in getBackgroundColor(), then calls onSplashStop after a short delay.
 */
public abstract class QuickSdkSplashActivity extends Activity {
	public static final long SPLASH_MILLIS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, SPLASH_MILLIS);
	}

	public abstract void onSplashStop();

	public abstract int getBackgroundColor();
}
