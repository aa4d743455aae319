/*
 * Keeps a list of strings in a file under the app's private files directory. saveCacheObj
 * serializes the values as one Vector, and readCachObjArgs reads that Vector back, so a path from
 * getCachePath serves both calls.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Small values kept in files of the app's own storage.
 */
public class CacheUtil {

	public static String getCachePath(Context context, String name) {
		return new File(context.getFilesDir(), name).getPath();
	}

	public static void saveCacheObj(String path, String... values) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			// A Vector is written because it is Serializable and is the type readCachObjArgs casts
			// back to. A call with no values stores an empty Vector.
			out.writeObject(new Vector<String>(Arrays.asList(values)));
			out.close();
		} catch (Exception e) {
			LogUtil.e("fastaccess", "saveCacheObj " + path, e);
		}
	}

	/**
	 * The values saved at path, or null when nothing was saved there.
	 */
	@SuppressWarnings("unchecked")
	public static Vector<String> readCachObjArgs(String path) {
		// A missing file returns null without logging anything, while a failed read is logged and
		// also returns null.
		if (!new File(path).exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			Vector<String> values = (Vector<String>) in.readObject();
			in.close();
			return values;
		} catch (Exception e) {
			LogUtil.e("fastaccess", "readCachObjArgs " + path, e);
			return null;
		}
	}
}
