/*
 * Drives the game-facing SDK_LingXiang calls through the static QYMainActivity.mSDK and checks
 * what reaches the game. That output is parsed from log lines under the game's tag as name,
 * success and data. Before each test, permissions are granted, a main activity is built, the user
 * is signed out and the log is cleared, so the messages seen belong to that test alone. The SDK
 * classes are singletons, so state a test changes there, such as the payment flag, must be put
 * back.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.quicksdk.Payment;
import com.quicksdk.Sdk;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's calls through QYMainActivity and SDK_LingXiang, read back from what reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SDK_LingXiangTest {

	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * ROLE lacks its closing brace so each test appends a DataType field and the brace.
	 */
	private static final String ROLE = "{SID:'s1',ServerName:'S1',ActorName:'hero',ActorID:'a1',ActorLevel:'10',vip:'2',PartyName:'p',balance:'50',"
			+ "RoleCreateTime:'1700000000',PartyId:'9',RolePower:'500',ProfessionId:'3',Profession:'mage'";

	private static final String ORDER = "{SID:'s1',ServerName:'S1',ActorName:'hero',ActorID:'a1',ActorLevel:'10',ActorVip:'2',"
			+ "balance:'50',PartyName:'p',ItemName:'gems',ItemID:'g1',CustomParam:'x',Amount:99}";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Starts the main activity with its permissions granted, signed out, and forgets what was sent.
	 */
	@Before
	public void startSignedOut() {
		shadowOf(app).grantPermissions(PERMISSIONS);
		// The tests reach the SDK only through the static mSDK, so an activity is built first;
		// Logout then leaves no user signed in whatever ran before.
		Robolectric.buildActivity(QYMainActivity.class).setup();
		QYMainActivity.mSDK.Logout("{}");
		ShadowLog.clear();
	}

	/**
	 * The messages that reached the game, each as {name, success, data}.
	 */
	private static List<JSONObject> sent() throws Exception {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Keeps the text between the first '(' and the last character, assuming each line ends
			// with ')' right after the JSON. A line without '(' would start at index 0.
			messages.add(new JSONObject(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1)));
		}
		return messages;
	}

	private static JSONObject only() throws Exception {
		List<JSONObject> messages = sent();
		// Fails unless exactly one message was sent, listing all of them in the failure text.
		assertEquals(messages.toString(), 1, messages.size());
		return messages.get(0);
	}

	private static void assertSent(String name, boolean success, String data) throws Exception {
		JSONObject message = only();
		assertEquals(name, message.getString("name"));
		assertEquals(success, message.getBoolean("success"));
		assertEquals(data, message.getString("data"));
	}

	@Test
	public void initWaitsForPermissionsThenSendsDoInit() throws Exception {
		shadowOf(app).denyPermissions(PERMISSIONS);
		QYMainActivity activity = Robolectric.buildActivity(QYMainActivity.class).setup().get();
		// With permissions denied the activity asks with request code 1, and DoInit sends nothing
		// until the answer comes.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		QYMainActivity.mSDK.DoInit();
		assertTrue(sent().isEmpty());

		// The grant leads to exactly one DoInit success, and a DoInit after that is answered again
		// rather than ignored.
		activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertSent("DoInit", true, "");
		ShadowLog.clear();
		QYMainActivity.mSDK.DoInit();
		assertSent("DoInit", true, "");
	}

	@Test
	public void grantedStartSendsOneDoInitAndInitFailureIsReported() throws Exception {
		Robolectric.buildActivity(QYMainActivity.class).setup();
		assertSent("DoInit", true, "");

		ShadowLog.clear();
		// An empty product key makes Sdk.init report failure, which arrives as a DoInit with
		// success false.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("lingxiang_productKey", "");
		Robolectric.buildActivity(QYMainActivity.class).setup();
		JSONObject message = only();
		assertEquals("DoInit", message.getString("name"));
		assertFalse(message.getBoolean("success"));
	}

	@Test
	public void loginSendsUserThenSecondLoginSwitchesAccount() throws Exception {
		QYMainActivity.mSDK.Login("{}");
		JSONObject message = only();
		assertEquals("LoginCallback", message.getString("name"));
		assertTrue(message.getBoolean("success"));
		JSONObject user = new JSONObject(message.getString("data"));
		assertFalse(user.getString("token").isEmpty());
		assertEquals("user_" + user.getString("uid"), user.getString("userName"));

		ShadowLog.clear();
		// A Login while signed in comes back under the name Login with a new uid, the
		// account-switch path, rather than as LoginCallback.
		QYMainActivity.mSDK.Login("{}");
		JSONObject switched = only();
		assertEquals("Login", switched.getString("name"));
		assertTrue(switched.getBoolean("success"));
		assertNotEquals(user.getString("uid"), new JSONObject(switched.getString("data")).getString("uid"));
	}

	@Test
	public void logoutSendsLogoutCallBack() throws Exception {
		QYMainActivity.mSDK.Logout("{}");
		// The user is signed out before each test, so this logout fails; after a login the same
		// call succeeds.
		assertSent("LogoutCallBack", false, "{}");
		QYMainActivity.mSDK.Login("{}");
		ShadowLog.clear();
		QYMainActivity.mSDK.Logout("{}");
		assertSent("LogoutCallBack", true, "{}");
	}

	@Test
	public void payAnswersUnpaidAndBadOrderSendsError() throws Exception {
		// Payment.pay refuses orders when no user is signed in, so a login comes first; with the
		// paid flag false the order gets the failure text.
		QYMainActivity.mSDK.Login("{}");
		ShadowLog.clear();
		QYMainActivity.mSDK.Pay(ORDER);
		assertSent("Pay", false, "支付失败");

		ShadowLog.clear();
		QYMainActivity.mSDK.Pay(ORDER.replace(",Amount:99", ""));
		assertEquals("Error", only().getString("name"));

		// The private paid flag on the Payment singleton is set through reflection and reset in
		// finally, since the singleton outlives this test.
		Field paid = Payment.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(Payment.getInstance(), true);
		try {
			ShadowLog.clear();
			QYMainActivity.mSDK.Pay(ORDER);
			assertSent("Pay", true, "支付成功");
		} finally {
			paid.set(Payment.getInstance(), false);
		}
	}

	@Test
	public void uploadUserDataReportsByDataType() throws Exception {
		// Three role reports give only two SDK log entries, the first a creation carrying the
		// role's balance of 50, and none reaches the game. Clearing the log before the test keeps
		// the activity's lifecycle lines, logged under the same tag, out of this list.
		assertEquals("", QYMainActivity.mSDK.UploadUserData(ROLE + ",DataType:2}"));
		QYMainActivity.mSDK.UploadUserData(ROLE + ",DataType:1}");
		QYMainActivity.mSDK.UploadUserData(ROLE + ",DataType:5}");
		List<String> reports = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
			reports.add(item.msg.split(" ")[1]);
		}
		assertEquals(List.of("create=true", "create=false"), reports);
		assertTrue(ShadowLog.getLogsForTag("QuickSDK").get(0).msg.contains("gameBalance=50"));
		assertTrue(sent().isEmpty());

		QYMainActivity.mSDK.UploadUserData(ROLE.replace("SID:'s1',", "") + ",DataType:2}");
		assertEquals("Error", only().getString("name"));
	}

	@Test
	public void execCmdReturnsNull() {
		assertNull(QYMainActivity.mSDK.ExecCmd("Exit", "{}"));
		assertNull(QYMainActivity.mSDK.ExecCmd("Unknown", "{}"));
	}

	@Test
	public void sdkExitFinishesTheGame() {
		// checkExit throws, so the exit path ends in a SecurityException naming status 0 instead
		// of stopping the test JVM. checkPermission is emptied so every other check passes,
		// including removing this manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> Sdk.getInstance().exit(QYMainActivity.mActivity)).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(QYMainActivity.mActivity.isFinishing());
	}
}
