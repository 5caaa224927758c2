/*
 * Picks a directory for app files: a MelneLor folder on mounted external storage, whose path is
 * kept after first use, or else the app's internal cache directory. initFileManage must run first,
 * since the fallback reads the stored Context.
 */
package com.melnelor.client.db;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManageUtil {

	private static final String appDirName = "MelneLor/";
	private static String appDirPath;
	private static Context mContext;

	/**
	 * 初始化
	 */
	public static void initFileManage(Context context) {
		mContext = context;
	}

	/**
	 * APP储存目录文件
	 */
	public static String getAppCacheDir() {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			if (appDirPath != null) {
				return appDirPath;
			} else {
				File file = new File(Environment.getExternalStorageDirectory(),
						appDirName);
				if (!file.exists()) {
					file.mkdirs();
				}
				appDirPath = file.getPath() + "/";
				return appDirPath;
			}
		} else {
			// appDirPath is left as it is, so a later call with storage mounted returns the
			// external path.
			return mContext.getCacheDir() + "/";
		}
	}

	/**
	 * 根据文件夹名称，返回文件目录
	 */
	public static File findByFileDirName(String dirName) {
		// getAppCacheDir ends with "/", so dirName "img" yields ".../MelneLor/img", which is
		// created when absent.
		File file = new File(getAppCacheDir() + dirName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
