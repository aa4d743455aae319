package com.pridevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user would, with Robolectric playing Android: launches the LAUNCHER activity,
 * grants each permission request and answers it, and follows every started activity until
 * QYMainActivity runs. The log goes to standard output. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (!(activity instanceof QYMainActivity)) {
			System.out.println("== start " + intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null) {
				System.out.println("== grant " + Arrays.toString(request.requestedPermissions));
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] results = new int[request.requestedPermissions.length];
				Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			}
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				break;
			}
		}
	}
}
