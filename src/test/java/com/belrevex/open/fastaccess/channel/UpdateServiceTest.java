/*
 * Checks UpdateService's download flow against the DownloadManager shadow. A bound download
 * reports progress and, on success, starts an install through a content URI and shows a toast. A
 * failed download shows the failure toast and starts nothing. Each test builds the service from
 * the shared intent holding the download URL and app name.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.belrevex.open.fastaccess.channel.util.UpdateService;
import com.belrevex.sdk.common.RStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelFixtures.DownloadManagerWithSizes.class)
public class UpdateServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The first test's putExtra adds the progress tag to this same object, so the second service
	 * built in that test also carries it; JUnit creates a new instance per test, so the other test
	 * does not.
	 */
	private final Intent intent = new Intent(app, UpdateService.class)
			.putExtra(UpdateService.DOWNLOAD_URL, "http://127.0.0.1:9/game.apk")
			.putExtra(UpdateService.DOWNLOAD_APP_NAME, "game");

	@Test
	public void boundDownloadReportsProgressThenInstallsThroughFileProvider() throws Exception {
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		UpdateService.DownloadIBinder binder = (UpdateService.DownloadIBinder) service.onBind(intent.putExtra(UpdateService.DOWNLOAD_Progress_TAG, 5));
		final List<Integer> progress = new ArrayList<Integer>();
		binder.setDownload(5, progress::add);
		binder.setConnection(new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) { }
			public void onServiceDisconnected(ComponentName name) { }
		});
		ChannelFixtures.lastDownload(app).setTotalSize(1000);
		ChannelFixtures.lastDownload(app).setBytesSoFar(250);
		// Advancing the looper 200 ms lets the service report the 250 of 1000 bytes; the 1000 in
		// the expected list arrives only after the successful finish.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

		ChannelFixtures.finishDownload(app, DownloadManager.STATUS_SUCCESSFUL);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(List.of(250, 1000), progress);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The APK is handed over as a content URI under the app's FileProvider authority, not as a
		// file path.
		assertEquals("content://com.pridevio.jswlyh.fileprovider/downloads/Download/game.apk", install.getData().toString());
		assertEquals(RStrings.get("Key_Install_App"), ShadowToast.getTextOfLatestToast());

		// Android 7 also needs the FileProvider, here for the apk that is already there.
		int sdk = Build.VERSION.SDK_INT;
		// Set through reflection and restored in finally, since the static field would otherwise
		// stay at N for later tests in the same runtime.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
		try {
			Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 2);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void failedDownloadShowsTheFailureToast() throws Exception {
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		// With STATUS_FAILED the service shows the failure toast, and the null check below proves
		// no install activity was started.
		ChannelFixtures.finishDownload(app, DownloadManager.STATUS_FAILED);
		assertEquals(RStrings.get("Key_Update_App_Fail"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
