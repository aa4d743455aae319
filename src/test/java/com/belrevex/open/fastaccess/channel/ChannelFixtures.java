/*
 * Shared fixtures for the library's tests. They provide a fixed BuildPackageInfo, a JSON echo
 * server, helpers that complete a download through the shadow DownloadManager, a DownloadManager
 * shadow, and a search for a button by its text. The download helpers need a request the app has
 * already enqueued.
 */
package com.belrevex.open.fastaccess.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android's and the network's part for the library's tests and example: an echo server on
 * 127.0.0.1 and the DownloadManager finishing a download.
 */
public class ChannelFixtures {

	/**
	 * Channel demo with id 7, developer uid 11, product 22, version 3, build package 44, not
	 * oversea. The tests compare headers against these values.
	 */
	public static final BuildPackageInfo PACKAGE_INFO = new BuildPackageInfo(new BuildPackageInfo.ChannelInfo("demo", 7), 11, 22, 3, 44, false);

	/**
	 * Answers every request with a JSON object of its method, query, body and headers.
	 */
	public static HttpServer startEchoServer() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back. A backlog of 0 takes the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, including /echo.
		server.createContext("/", (HttpExchange exchange) -> {
			JSONObject echo = new JSONObject();
			try {
				echo.put("method", exchange.getRequestMethod());
				// The raw query is echoed exactly as sent, without decoding.
				echo.put("query", exchange.getRequestURI().getRawQuery());
				echo.put("body", new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				JSONObject headers = new JSONObject();
				for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
					// Header names are lowercased because the server changes their case, and only
					// the first value of each header is kept.
					headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
				}
				echo.put("headers", headers);
			} catch (Exception e) {
				// The handler may only throw IOException, so JSON errors are wrapped in a
				// RuntimeException.
				throw new RuntimeException(e);
			}
			byte[] answer = echo.toString().getBytes(StandardCharsets.UTF_8);
			// The exact length is announced before the body is written, and close ends the
			// exchange.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * The request that the app enqueued last (the shadow counts ids from 0).
	 */
	public static ShadowDownloadManager.ShadowRequest lastDownload(Context context) {
		ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		// This needs at least one enqueued request; the newest one has the highest index.
		return shadowOf(manager.getRequest(manager.getRequestCount() - 1));
	}

	/**
	 * Plays the system's DownloadManager: writes the file, sets the status and announces the end.
	 */
	public static void finishDownload(Context context, int status) throws Exception {
		ShadowDownloadManager.ShadowRequest request = lastDownload(context);
		// The request must have a destination set. Writing 1000 zero bytes there gives the app a
		// file of the announced size.
		File file = new File(request.getDestination().getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1000]);
		}
		request.setTotalSize(1000);
		// A successful download reports 1000 of 1000 bytes, and any other status reports 0 of
		// 1000.
		request.setBytesSoFar(status == DownloadManager.STATUS_SUCCESSFUL ? 1000 : 0);
		request.setStatus(status);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
		// Idling the main looper runs the receivers of the completion broadcast before this method
		// returns.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Robolectric's DownloadManager, with a query cursor that also reads sizes as int and gives the
	 * local file URI, as Android's does.
	 */
	@Implements(DownloadManager.class)
	public static class DownloadManagerWithSizes extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS,
					DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI});
			// The cursor gets one row per queried id that has a request. Unknown ids are skipped,
			// so the cursor can be empty. This shadow takes effect only in tests whose Robolectric
			// config lists it.
			for (long id : ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds()) {
				if (getRequest(id) != null) {
					ShadowRequest request = shadowOf(getRequest(id));
					cursor.addRow(new Object[]{request.getStatus(), request.getBytesSoFar(), request.getTotalSize(), request.getDestination()});
				}
			}
			return cursor;
		}
	}

	/**
	 * The button with this text in a view tree, or null.
	 */
	public static Button findButton(View view, String text) {
		// The search is depth-first with children in order, and the first match wins.
		// contentEquals compares against the button's CharSequence text.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = findButton(((ViewGroup) view).getChildAt(i), text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
