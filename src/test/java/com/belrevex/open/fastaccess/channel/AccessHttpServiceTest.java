/*
 * Robolectric tests of AccessHttpService against the local echo server of ChannelFixtures. Each
 * test first calls init, which resets the static state by reflection. The tests then check the
 * headers built from the cache, preferences, time zone and screen, the blocking and async
 * requests, device ids, signature digests and text cleaning. After each test, tearDown restores
 * the default time zone and stops any running server.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.CacheUtil;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccessHttpServiceTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Tests change the JVM-wide default time zone, so the original is kept here and put back in
	 * tearDown.
	 */
	private final TimeZone defaultZone = TimeZone.getDefault();

	private HttpServer server;

	/**
	 * init takes effect once a process; each test starts a fresh one.
	 */
	@SuppressWarnings("unchecked")
	private void init() throws Exception {
		Field isInit = AccessHttpService.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		// Clearing isInit and the static headers map lets each test's init build the headers again
		// instead of keeping an earlier test's values.
		isInit.set(null, false);
		Field headers = AccessHttpService.class.getDeclaredField("headers");
		headers.setAccessible(true);
		((Map<String, String>) headers.get(null)).clear();
		AccessHttpService.init(activity, ChannelFixtures.PACKAGE_INFO, 2000, 2000, 2);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(defaultZone);
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void initBuildsHeadersFromCacheLanguageAndTimeZone() throws Exception {
		// The udid cached under this file name and the language stored under hl_language are
		// expected back as the udid and Accept-Language headers.
		CacheUtil.saveCacheObj(CacheUtil.getCachePath(activity, "udid_file_"), "cached-udid");
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("hl_language", "zh-TW").commit();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		init();
		Map<String, String> headers = AccessHttpService.getHeaders();
		assertEquals("cached-udid", headers.get("udid"));
		assertEquals("zh-TW", headers.get("Accept-Language"));
		// Asia/Kolkata is five and a half hours ahead, written as +5.5. Below, America/Phoenix,
		// which has no daylight saving, gives -7, and Asia/Shanghai gives +8.
		assertEquals("+5.5", headers.get("timeZoneGMT"));
		assertEquals("demo", headers.get("channel"));
		assertEquals("7", headers.get("channelId"));
		assertEquals("false", headers.get("isPad"));

		TimeZone.setDefault(TimeZone.getTimeZone("America/Phoenix"));
		init();
		assertEquals("-7", AccessHttpService.getData("timeZoneGMT"));
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		init();
		assertEquals("+8", AccessHttpService.getData("timeZoneGMT"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void initMarksLargeScreensAsPad() throws Exception {
		init();
		assertEquals("true", AccessHttpService.getData("isPad"));
	}

	@Test
	public void blockingRequestsSendHeadersAndParams() throws Exception {
		init();
		server = ChannelFixtures.startEchoServer();
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "1");
		JSONObject get = new JSONObject(AccessHttpService.doGet(ChannelFixtures.url(server), params, null));
		assertEquals("GET", get.getString("method"));
		assertEquals("a=1", get.getString("query"));
		assertEquals(AccessHttpService.getUDID(), get.getJSONObject("headers").getString("udid"));

		Map<String, String> extra = new HashMap<String, String>();
		extra.put("X-Caller", "example");
		JSONObject post = new JSONObject(AccessHttpService.doPost(ChannelFixtures.url(server), "b=2", extra));
		assertEquals("POST", post.getString("method"));
		assertEquals("b=2", post.getString("body"));
		// The echo server lowercases header names, so the caller's X-Caller header is read as
		// x-caller. It arrives next to the channel header taken from PACKAGE_INFO.
		assertEquals("example", post.getJSONObject("headers").getString("x-caller"));
		assertEquals("demo", post.getJSONObject("headers").getString("channel"));

		int port = server.getAddress().getPort();
		server.stop(0);
		server = null;
		// With the server stopped, nothing answers on its port, so every try fails and null is
		// expected.
		assertNull(AccessHttpService.doGet("http://127.0.0.1:" + port + "/echo"));
	}

	@Test
	public void asyncGetAnswersOnMainThread() throws Exception {
		init();
		server = ChannelFixtures.startEchoServer();
		final List<String> events = new ArrayList<String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", "3");
		AccessHttpService.doAsynncGet(ChannelFixtures.url(server), params, new Loadding() {
			public void show() { events.add("show"); }
			public void dismiss() { events.add("dismiss"); }
		}, new AsyncHttpResponse() {
			public void onSuccess(String response) { events.add(response); }
			public void onFailure(String message) { events.add("failure"); }
		});
		// The answer is posted to the main looper, which Robolectric runs only when idled. The
		// test therefore waits up to 100 rounds of 50 ms, idling the looper each round, until
		// show, dismiss and the body have all arrived.
		for (int i = 0; i < 100 && events.size() < 3; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("show", events.get(0));
		assertEquals("dismiss", events.get(1));
		assertEquals("c=3", new JSONObject(events.get(2)).getString("query"));
	}

	@Test
	public void setDeviceIdReplacesOnlyThePlaceholder() throws Exception {
		init();
		// The imei header is set to the placeholder unknow. With the phone-state permission
		// granted and a device id on the shadow TelephonyManager, setDeviceId is expected to
		// replace it while the udid stays the same.
		AccessHttpService.putHeader("imei", "unknow");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		String udid = AccessHttpService.getUDID();
		AccessHttpService.setDeviceId(activity, ChannelFixtures.PACKAGE_INFO);
		assertEquals("356938035643809", AccessHttpService.getIMEI());
		assertEquals(udid, AccessHttpService.getUDID());
	}

	@Test
	public void signatureAndSpecialCharacters() {
		Signature signature = new Signature(new byte[]{1, 2, 3});
		// The expected value is the SHA256 digest of the bytes 1, 2, 3 as hex. An unknown
		// algorithm name gives error! instead.
		assertEquals("039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81", AccessHttpService.getSignatureString(signature, "SHA256"));
		assertEquals("error!", AccessHttpService.getSignatureString(signature, "NO-SUCH-DIGEST"));
		// Colons and commas, ASCII or full-width, each become a space, and null passes through as
		// null.
		assertEquals("a b c d e", AccessHttpService.removeSpecialChar("a:b,c，d：e"));
		assertNull(AccessHttpService.removeSpecialChar(null));
	}
}
