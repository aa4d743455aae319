package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Facts about the device for the request headers.
 */
public class SysUtil {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

	/**
	 * True when an su binary stands on one of the usual paths.
	 */
	public static boolean isRootSystem() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Phones have a light sensor; a device without one is taken for an emulator.
	 */
	public static boolean isEmulatorBYLightSensor(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
	}

	/**
	 * Total and available memory, as text.
	 */
	public static String[] getMemoryInfo(Activity activity) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return new String[]{Formatter.formatFileSize(activity, info.totalMem), Formatter.formatFileSize(activity, info.availMem)};
	}

	/**
	 * The screen as width*height in pixels.
	 */
	public static String getRatio(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels + "*" + metric.heightPixels;
	}

	/**
	 * The processor's name from /proc/cpuinfo, or "unknow".
	 */
	public static String getCpuInfo() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("model name")) {
					reader.close();
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
			reader.close();
		} catch (Exception e) {
			LogUtil.w("fastaccess", "getCpuInfo: " + e);
		}
		return "unknow";
	}

	/**
	 * The storage's size as text: type 0 the total, any other type the available space.
	 */
	public static String getSDCardMemory(Context context, int type) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return Formatter.formatFileSize(context, type == 0 ? stat.getTotalBytes() : stat.getAvailableBytes());
	}
}
