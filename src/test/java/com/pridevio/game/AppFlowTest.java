/*
 * Follows the app's launch path under Robolectric. QYFirstActivity asks for the manifest's
 * permissions, then routes by the platformSDK meta-data either to a splash activity or to
 * QYMainActivity, and finishes itself. Further tests check that the splash shows a white view
 * before opening the main activity. They also check that the main activity passes pause, stop and
 * destroy on to the SDK, read back from the SDK's log tag.
 */
package com.pridevio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the permissions the manifest requests, which is the set the launch activity is
	 * expected to ask for.
	 */
	private String[] requestedPermissions() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
	}

	private Intent launchWith(String platformSDK) throws Exception {
		// Rewrites the platformSDK meta-data in the shadow's package info, which later meta-data
		// reads see. Every requested permission is then granted up front so QYFirstActivity routes
		// during setup instead of asking.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("platformSDK", platformSDK);
		shadowOf(app).grantPermissions(requestedPermissions());
		Activity first = Robolectric.buildActivity(QYFirstActivity.class).setup().get();
		assertTrue(first.isFinishing());
		return shadowOf(first).getNextStartedActivity();
	}

	@Test
	public void launchRequestsMissingPermissionsThenRunsInit() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		QYFirstActivity first = Robolectric.buildActivity(QYFirstActivity.class, launch).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		assertEquals(10000, request.requestCode);
		assertArrayEquals(requestedPermissions(), request.requestedPermissions);
		assertFalse(first.isFinishing());

		shadowOf(app).grantPermissions(request.requestedPermissions);
		// A new int array is all zeros and PERMISSION_GRANTED is 0, so every permission is
		// answered as granted.
		int[] granted = new int[request.requestedPermissions.length];
		first.onRequestPermissionsResult(10000, request.requestedPermissions, granted);
		// The manifest's platformSDK is platformSDK_ShouQu.
		assertEquals(SDK_ShouQu_SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void initRoutesByPlatformSDK() throws Exception {
		for (String platformSDK : Arrays.asList("platformSDK_AoFei", "platformSDK_HuLai", "platformSDK_Other")) {
			// The platformSDK is passed as the assertion message so a failure names which value
			// routed wrongly.
			assertEquals(platformSDK, QYMainActivity.class.getName(), launchWith(platformSDK).getComponent().getClassName());
		}
		assertEquals(SDK_ShouQu_SplashActivity.class.getName(), launchWith("platformSDK_ShouQu").getComponent().getClassName());
	}

	@Test
	public void splashShowsWhiteThenOpensMainActivity() {
		SDK_LingXiang_SplashActivity splash = Robolectric.buildActivity(SDK_LingXiang_SplashActivity.class).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper two seconds is what lets the delayed start happen; the null
		// check above shows nothing was started before it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(QYMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainActivityHandsLifecycleToSdk() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<QYMainActivity> controller = Robolectric.buildActivity(QYMainActivity.class).setup();
		// The log is cleared after setup so only the teardown calls are counted. The SDK logs each
		// lifecycle call as its name, a space, then the activity, hence taking the text before the
		// first space.
		ShadowLog.clear();
		controller.pause().stop().destroy();
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
			events.add(item.msg.split(" ")[0]);
		}
		assertEquals(Arrays.asList("onPause", "onStop", "onDestroy"), events);
	}
}
