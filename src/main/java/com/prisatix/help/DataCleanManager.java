/*
 * Empties the app's internal and external cache directories and any extra directories given by
 * path. Their contents are deleted, but the directories themselves are kept.
 */
package com.prisatix.help;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 删除应用的缓存目录和传入的每个目录中的文件
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		deleteFiles(context.getCacheDir());
		deleteFiles(context.getExternalCacheDir());
		for (String path : filepath) {
			deleteFiles(new File(path));
		}
	}

	private static void deleteFiles(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File file : dir.listFiles()) {
			deleteFiles(file);
			// Children go first, so a subdirectory is already empty when its own delete runs. The
			// result of each delete is not checked.
			file.delete();
		}
	}
}
