/*
 * Runtime-permission helpers. HandleAndroidPermission asks, in a single request, for each
 * permission the manifest requests that is not yet granted, as GetNoPermission lists them.
 */
package com.pridevio.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * 6.0(API 23)及以上需要运行时权限
	 */
	public static boolean CheckNeedPermission(Activity activity, String channel) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Manifest中申请的、还没有授予的运行时权限（普通权限在安装时已授予）
	 */
	public static String[] GetNoPermission(Activity activity, String channel) {
		List<String> missing = new ArrayList<String>();
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			// An app that requests no permissions has a null array here, which leaves the result
			// empty.
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						missing.add(permission);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package can't be looked up, the failure is logged and an empty
			// array is returned.
			ToolActivity.Logger("GetNoPermission: " + e.toString());
		}
		return missing.toArray(new String[0]);
	}

	public static void HandleAndroidPermission(Activity activity, String channel) {
		// The answer arrives at onRequestPermissionsResult with request code 10000, and
		// QYMainActivity passes it on to its SDK.
		ActivityCompat.requestPermissions(activity, GetNoPermission(activity, channel), 10000);
	}
}
