/*
 * Runs the channel library end to end in one Robolectric test and prints each outcome instead of
 * asserting it. The HTTP calls go against a local echo server, an agreement dialog is clicked
 * through, and an update download is taken from progress to install. The parts share one activity
 * and run in order, and the download part relies on the DownloadManager shadow from the Config to
 * set sizes and finish downloads.
 */
package com.belrevex.open.fastaccess.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.belrevex.open.fastaccess.channel.util.UpdateService;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The library's caller, under Robolectric: run it with mvn test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelFixtures.DownloadManagerWithSizes.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccessHttpService.init(activity, ChannelFixtures.PACKAGE_INFO, 3000, 3000, 2);
		System.out.println("headers: " + AccessHttpService.getHeaders());

		HttpServer server = ChannelFixtures.startEchoServer();
		String url = ChannelFixtures.url(server);
		System.out.println("doGet: " + AccessHttpService.doGet(url, Collections.singletonMap("page", "1"), null));
		System.out.println("doPost: " + AccessHttpService.doPost(url, "name=demo"));
		// A one-slot array lets the anonymous callbacks, which may only capture effectively final
		// locals, hand their result back to this method.
		final String[] answer = new String[1];
		AccessHttpService.doAsynncGet(url, new Loadding() {
			public void show() { System.out.println("loadding shown"); }
			public void dismiss() { System.out.println("loadding dismissed"); }
		}, new AsyncHttpResponse() {
			public void onSuccess(String response) { answer[0] = "doAsynncGet: " + response; }
			public void onFailure(String message) { answer[0] = "doAsynncGet failed: " + message; }
		});
		// Polls at most 100 times at 50 ms, about 5 seconds, idling the main looper each round so
		// callbacks posted to the main thread get delivered; if none arrives, null is printed.
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		System.out.println(answer[0]);
		server.stop(0);

		AgreementDialog dialog = new AgreementDialog.Builder(activity).setTitle("用户协议")
				.setMessage("请阅读<a href=\"https://example.com/terms\">用户协议</a>")
				.setPositiveButton((d, which) -> { System.out.println("agreed: " + which); d.dismiss(); })
				.setNegativeButton((d, which) -> System.out.println("disagreed: " + which)).create();
		// Clicks the button with this label found in the dialog's view tree, so the click goes
		// through the dialog's own button wiring rather than calling the listener directly.
		ChannelFixtures.findButton(dialog.getWindow().getDecorView(), "同意").performClick();
		System.out.println("dialog showing after agree: " + dialog.isShowing());

		// Makes the shadow package manager report that install requests are allowed, so the
		// download can go on to the install step.
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		Intent intent = new Intent(activity, UpdateService.class).putExtra(UpdateService.DOWNLOAD_URL, "http://127.0.0.1:9/game.apk")
				.putExtra(UpdateService.DOWNLOAD_APP_NAME, "game").putExtra(UpdateService.DOWNLOAD_Progress_TAG, 1);
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		// On connection the listener registers itself and a progress callback under tag 1, the
		// same value put in the intent as DOWNLOAD_Progress_TAG.
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				((UpdateService.DownloadIBinder) binder).setConnection(this);
				((UpdateService.DownloadIBinder) binder).setDownload(1, progress -> System.out.println("progress: " + progress));
			}

			public void onServiceDisconnected(ComponentName name) {
				System.out.println("update service unbound");
			}
		};
		// No bindService call is made: the binder from onBind is handed straight to the listener,
		// which does not read the null component name.
		connection.onServiceConnected(null, service.onBind(intent));
		// Sizes go on the newest download in the DownloadManager shadow; 400 of 1000 bytes is what
		// the progress callback can report once the looper runs.
		ChannelFixtures.lastDownload(activity).setTotalSize(1000);
		ChannelFixtures.lastDownload(activity).setBytesSoFar(400);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ChannelFixtures.finishDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// getNextStartedActivity pulls the install intent the service started after the successful
		// finish.
		System.out.println("install: " + shadowOf(activity.getApplication()).getNextStartedActivity().getData());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
