/*
 * Builds and holds one shared map of client headers that describe the app, device and network,
 * then sends every HTTP request with a copy of that map, through either a blocking or an async
 * service. init must run first, and it takes effect only once: it creates both services, fills the
 * map with a cached or generated udid, the device id, channel and package data, locale, time zone,
 * root and emulator flags and a hardware summary, and starts a background lookup that adds dnsip
 * later. Writers to the map synchronize on the class. Each request works on a snapshot from
 * getHeaders, with clientTime and any caller headers merged in.
 */
package com.belrevex.open.fastaccess.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpService;
import com.belrevex.open.fastaccess.channel.util.CacheUtil;
import com.belrevex.open.fastaccess.channel.util.HttpUtil;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.OpenUDID.OpenUDID_manager;

public class AccessHttpService {

	/**
	 * Shared header set for all requests; writes go through synchronized static methods, and
	 * requests never send it directly but use a copy from getHeaders.
	 */
	private static Map<String, String> headers = new HashMap<String, String>();

	/**
	 * Assigned only in init, so every request method that uses it needs init to have run first.
	 */
	private static HttpService httpService;

	private static AsyncHttpService asyncHttpService;

	/**
	 * Set before any other work in init, so a failure partway through is only logged and init is
	 * never retried.
	 */
	private static Boolean isInit = false;

	/**
	 * Placeholder for an id that can't be read; setDeviceId treats this exact value as still
	 * unknown and replaces it.
	 */
	private static final String DEFAULT_DEVICE_ID = "unknow";

	/**
	 * Subtracted from the current time to form clientTime; only a positive value adds that header.
	 */
	private static long differTime;

	/**
	 * The context must be an Activity, because getDeviceId0 and getExtra cast it; if that cast
	 * fails, the outer catch logs it and every header after udid stays unset.
	 */
	public synchronized static void init(Context context, BuildPackageInfo packageInfo, int readTimeout, int connectTimeout, int triedCount) {
		if (!isInit) {
			isInit = true;
			HttpUtil.createSSLSocketFactory(context);
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				httpService = new HttpService(readTimeout, connectTimeout, triedCount);
				asyncHttpService = new AsyncHttpService(readTimeout, connectTimeout, triedCount);
				String androidId = DEFAULT_DEVICE_ID;
				try {
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Throwable e) {
				}
				headers.put("androidId", androidId);

				String udid = null;
				String udidPath = CacheUtil.getCachePath(context, "udid_file_");
				// A cached value wins, so the udid stays the same across launches once it has been
				// saved.
				Vector<String> cachedUdid = CacheUtil.readCachObjArgs(udidPath);
				if (cachedUdid != null && cachedUdid.size() > 0) {
					udid = cachedUdid.get(0);
				} else {
					// 初始化OpenUDID
					OpenUDID_manager.sync(context);
					if (OpenUDID_manager.isInitialized()) {
						udid = OpenUDID_manager.getOpenUDID();
					}
					// Falls back to the Android id when OpenUDID gives nothing; whichever value
					// results is cached for later launches.
					if (Strings.isNullOrEmpty(udid)) {
						udid = androidId;
					}
					LogUtil.i("保存udid:" + udid);
					CacheUtil.saveCacheObj(udidPath, udid);
				}
				headers.put("clientVersion", getVersionCode(context) + "");
				headers.put("udid", udid);

				// Must follow the udid put above, because for overseas packages getDeviceId0 reads
				// the udid header back.
				String imei = getDeviceId0((Activity) context, packageInfo);
				LogUtil.d("udid=" + udid + ",imei=" + imei);
				headers.put("imei", imei);
				headers.put("channel", packageInfo.getChannelInfo().getChannel());
				headers.put("developerUid", String.valueOf(packageInfo.getDeveloperUid()));
				headers.put("productId", String.valueOf(packageInfo.getProductId()));
				headers.put("channelId", String.valueOf(packageInfo.getChannelInfo().getId()));
				headers.put("os", "android");
				headers.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));// APILevel
				headers.put("model", Build.MODEL);
				headers.put("version", String.valueOf(packageInfo.getVersion()));
				headers.put("packageId", String.valueOf(packageInfo.getBuildPackageId()));// 分包id
				String operator = tm.getNetworkOperatorName();
				if (!TextUtils.isEmpty(operator)) {
					// Only a non-empty operator name is sent, URL-encoded as UTF-8.
					headers.put("operator", URLEncoder.encode(Strings.fixValue(operator), "UTF-8"));
				}
				// A new random id is made on each init, so it marks this process run rather than
				// the device.
				headers.put("runtimeId", UUID.randomUUID().toString());
				// putLanguageHeader runs later in init, so a saved language preference replaces
				// this locale value.
				headers.put("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
				headers.put("isRoot", SysUtil.isRootSystem() + "");
				headers.put("isEmulator", SysUtil.isEmulatorBYLightSensor(context) + "");
				try {
					int screenLayout = context.getResources().getConfiguration().screenLayout;
					// Masks out the size class, so large and xlarge screens give true and small
					// and normal screens give false.
					headers.put("isPad", ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String networkType = APNUtil.getNetworkType(context);
					headers.put("networkType", networkType);
				} catch (Exception e) {
					LogUtil.w("fastaccess", "APNUtil.getNetworkType失败," + e.getMessage());
				}
				try {
					TimeZone zone = TimeZone.getDefault();
					// Integer steps turn the raw offset into whole minutes before dividing by
					// 60.0, e.g. 19800000 ms -> 330 min -> 5.5; getRawOffset leaves out daylight
					// saving.
					double v = zone.getRawOffset() / 1000 / 60 / 60.0;// 计算时区
					BigDecimal b = new BigDecimal(String.valueOf(v));
					// stripTrailingZeros drops the .0, so 8.0 becomes "8" while 5.5 stays "5.5".
					String number = b.stripTrailingZeros().toPlainString();
					// Only positive offsets get an explicit plus sign; negative ones already carry
					// their minus, e.g. -7.0 becomes "-7".
					headers.put("timeZoneGMT", v > 0 ? "+" + number : number); // 计算时区,GMT+8,GMT-7
				} catch (Exception e) {
					e.printStackTrace();
				}
				headers.put("extra", getExtra((Activity) context));
				headers.put("brand", Build.BRAND);
				// The lookup runs on its own thread, so requests sent before it finishes have no
				// dnsip header.
				setDnsIp();
				putLanguageHeader(context);

				setOaid(context);

			} catch (Exception e) {
				LogUtil.e("fastaccess", "AccessHttpService初始化失败", e);
			}
		}
	}

	/**
	 * 保存服务器对应域名的IP地址
	 */
	private synchronized static void setDnsIp(String ip) {
		// Synchronized so the background write does not race other header writers; an empty string
		// is stored when the lookup failed.
		headers.put("dnsip", ip);
	}

	/**
	 * 开子线程，获取服务器对应域名的IP地址
	 */
	private static void setDnsIp() {
		// Keeps the blocking DNS lookup off the caller's thread; the result comes back through the
		// synchronized setter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ip = getIpByDomain("access.sdkhost.example");
				setDnsIp(ip);
			}
		}).start();
	}

	private static void putLanguageHeader(Context context) {
		// An empty or missing preference leaves the locale-based Accept-Language in place.
		String hlLanguage = PreferencesUtils.getString(context, "hl_language");
		if (!Strings.isNullOrEmpty(hlLanguage)) {
			putLanguageHeader(hlLanguage);
		}
	}

	private static synchronized void putLanguageHeader(String hlLanguage) {
		headers.put("Accept-Language", hlLanguage);
	}

	/**
	 * 根据域名获取IP地址
	 */
	private static String getIpByDomain(String domainName) {
		// Returned unchanged when resolution throws, so callers get an empty string rather than
		// null.
		String ip = "";
		try {
			InetAddress address = InetAddress.getByName(domainName);
			ip = address.getHostAddress();
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
		return ip;
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceId0(Activity activity, BuildPackageInfo packageInfo) {
		String deviceId;
		// Overseas packages reuse the udid header instead of the telephony id, so this gives null
		// if called before that header is set.
		if (packageInfo.isOversea()) {
			deviceId = getUDID();
		} else {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = DEFAULT_DEVICE_ID;
			try {
				// The placeholder is kept if this throws, e.g. when the phone permission was
				// refused.
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				// 避免设备需要权限，当权限问题选择“以后不在询问”时，再获取就抛出异常
			}
		}

		return deviceId;
	}

	/**
	 * Only headers that still hold the placeholder are overwritten, so a real udid or imei already
	 * stored is never replaced.
	 */
	public synchronized static void setDeviceId(Activity activity, BuildPackageInfo packageInfo) {
		String deviceId = getDeviceId0(activity, packageInfo);
		if (DEFAULT_DEVICE_ID.equals(getUDID())) {
			headers.put("udid", deviceId);
		}
		if (DEFAULT_DEVICE_ID.equals(getIMEI())) {
			headers.put("imei", deviceId);
		}
	}

	/**
	 * extra 手机分辨率,内存,可用内存,CPU型号,可用最大存储空间,网络型号
	 * 
	 * @param activity
	 * @return 有一个异常的话，仍然返回不能为空的空字符串
	 */
	private static String getExtra(Activity activity) {
		// Output reads like phone_ratio:..,phone_mem:..; any failure returns "" rather than a
		// partial list.
		String result = "";
		StringBuilder builder = new StringBuilder();
		try {
			String[] memInfo = SysUtil.getMemoryInfo(activity);
			builder.append("phone_ratio:").append(removeSpecialChar(SysUtil.getRatio(activity))).append(",");
			// Values are stripped of commas and colons first, so they cannot break the
			// key:value,key:value layout.
			builder.append("phone_mem:").append(URLEncoder.encode(removeSpecialChar(memInfo[0]))).append(",");
			builder.append("phone_avail_mem:").append(URLEncoder.encode(removeSpecialChar(memInfo[1] == null ? "unknow" : memInfo[1]))).append(",");
			builder.append("phone_cpu:").append(URLEncoder.encode(removeSpecialChar(SysUtil.getCpuInfo()))).append(",");
			builder.append("phone_maxdisk:").append(URLEncoder.encode(removeSpecialChar(SysUtil.getSDCardMemory(activity, 0)))).append(",");
			builder.append("phone_network:").append(URLEncoder.encode(removeSpecialChar(APNUtil.getNetwork(activity))));
			result = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}

	/**
	 * 去除特殊符号
	 * 
	 * @param val：需要去除特殊字符的字符串
	 */
	public static String removeSpecialChar(String val) {
		if (!Strings.isNullOrEmpty(val)) {
			// Both ASCII and full-width commas and colons become spaces, e.g. "a:b,c" -> "a b c";
			// null or empty input is returned as it is.
			val = val.replace(",", " ").replace("，", " ").replace(":", " ").replace("：", " ");
		}
		return val;
	}

	public static String getVersionCode(Context ctx) {
		String versionName = "unknow";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			// Returns the version name, not the numeric code, and "unknow" if the package can't be
			// found.
			versionName = info.versionName; // 版本名
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Adds to and returns the caller's own map; if the signatures can't be read, the exception is
	 * printed and sha256 is left out.
	 */
	public static Map<String, String> setSignInfo(Context ctx, Map<String, String> headers) {
		String packageName = ctx.getPackageName();
		try {
			Signature[] sigs = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			headers.put("packageName", packageName);
			headers.put("sha256", getSignatureString(sigs[0], "SHA256"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headers;
	}

	public static String getSignatureString(Signature sig, String type) {
		byte[] signatureBytes = sig.toByteArray();
		// Returned when the algorithm is unavailable or the digest throws.
		String fingerprint = "error!";
		try {
			MessageDigest digest = MessageDigest.getInstance(type);
			if (digest != null) {
				byte[] digestBytes = digest.digest(signatureBytes);
				StringBuilder sb = new StringBuilder();
				for (byte digestByte : digestBytes) {
					// The OR with 0x100 forces three hex digits, so substring(1,3) keeps two
					// digits with a leading zero, e.g. 0x0a -> "10a" -> "0a"; SHA256 gives 64
					// lowercase characters.
					sb.append((Integer.toHexString((digestByte & 0xFF) | 0x100)).substring(1, 3));
				}
				fingerprint = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fingerprint;
	}

	/**
	 * Returns null until a udid has been stored.
	 */
	public synchronized static String getUDID() {
		return headers.get("udid");
	}

	public synchronized static String getIMEI() {
		return headers.get("imei");
	}

	public static synchronized Map<String, String> getHeaders() {
		// Returns a copy, so callers can change their map without touching the shared headers.
		return new HashMap<String, String>(headers);
	}

	public static String doGet(String url) {
		return httpService.doGet(url, addClientTime2Headers());
	}

	public static String doGet(HttpService httpService, String url) {
		return httpService.doGet(url, addClientTime2Headers());
	}

	public static void doAsynncGet(String url, Loadding loadding, AsyncHttpResponse asyncHttpResponse) {
		asyncHttpService.doGet(url, null, addClientTime2Headers(), loadding, asyncHttpResponse);
	}

	public static void doAsynncGet(String url, Map<String, String> params, Loadding loadding, AsyncHttpResponse asyncHttpResponse) {
		asyncHttpService.doGet(url, HttpService.join(params), addClientTime2Headers(), loadding, asyncHttpResponse);
	}

	public static String doGet(String url, Map<String, String> _headers) {
		return httpService.doGet(url, merge(_headers));
	}

	public static String doGet(String url, Map<String, String> params, Map<String, String> _headers) {
		return httpService.doGet(url, params, merge(_headers));
	}

	/**
	 * Changes and returns the caller's map; the common headers are put in last, so they overwrite
	 * any caller entry with the same key.
	 */
	private static Map<String, String> merge(Map<String, String> _headers) {
		if (_headers == null) {
			_headers = new HashMap<String, String>();
		}
		_headers.putAll(addClientTime2Headers());
		return _headers;
	}

	public static String doPost(String url, String postData, Map<String, String> _headers) {
		return httpService.doPost(url, postData, merge(_headers));
	}

	public static String doPost(String url, Map<String, String> params, Map<String, String> _headers) {
		return httpService.doPost(url, params, merge(_headers));
	}

	public static String doPost(String url, String postData) {
		return httpService.doPost(url, postData, addClientTime2Headers());
	}

	public static String doPost(String url, Map<String, String> params) {
		return httpService.doPost(url, params, addClientTime2Headers());
	}

	/**
	 * clientTime 客户端时间，距离1970年1月1日的毫秒数
	 */
	private static Map<String, String> addClientTime2Headers() {
		// Example: with a current time of 1,000,000 ms and differTime 5,000, clientTime is
		// "995000".
		Map<String, String> map = getHeaders();
		if (differTime > 0) {// 修正本地时间，系统时间和距离1970年1月1日的毫秒数
			map.put("clientTime", System.currentTimeMillis() - differTime + "");
		}
		return map;
	}

	public synchronized static void putHeader(String key, String value) {
		// Empty keys or values are ignored, so this method cannot clear a header.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			headers.put(key, value);
		}
	}

	private static void setOaid(Context context) {
	}

	/**
	 * Returns null for an empty key; otherwise returns what the shared map holds, which is null
	 * when the key is absent.
	 */
	public synchronized static String getData(String key) {
		if (Strings.isNullOrEmpty(key)) {
			return null;
		}
		return headers.get(key);
	}

}
