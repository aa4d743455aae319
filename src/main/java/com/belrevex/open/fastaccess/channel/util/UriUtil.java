package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtil {

	/**
	 * A content URI of the app's FileProvider (authority: package name + ".fileprovider").
	 */
	public static Uri getFileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}
}
