package com.pridevio.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ToolActivity {

	private static final String TAG = "QYGame";

	public static void Logger(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * 读取AndroidManifest中application的meta-data，没有该key时返回默认值
	 */
	public static String GetAppConfig(Context context, String key, String defaultValue) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// A value that looks like a number is stored as one, so it is read back as text.
			if (metaData != null && metaData.containsKey(key)) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger("GetAppConfig: " + e.toString());
		}
		return defaultValue;
	}
}
