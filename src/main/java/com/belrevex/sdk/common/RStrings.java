package com.belrevex.sdk.common;

/**
 * The texts that the SDK shows to the user.
 */
public class RStrings {

	public static String get(String key) {
		switch (key) {
			case "Key_Permission_Msg":
				return "请允许安装未知来源应用，以便完成更新";
			case "Key_Install_App":
				return "正在安装新版本";
			case "Key_Download_Completion":
				return "下载完成";
			case "Key_Update_App_Fail":
				return "更新失败，请稍后重试";
			default:
				return key;
		}
	}
}
