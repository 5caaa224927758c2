/*
 * Static helpers: the app's version code, background clearing of image and url caches, and the
 * Umeng channel name.
 */
package com.melnelor.client.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.melnelor.client.MyApplication;
import com.melnelor.client.cache.AppCacheManager;
import com.umeng.analytics.AnalyticsConfig;

public class AppUtil {

	public static int GetVersionCode(Context context) {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 后台清除图片缓存和url缓存，完成后向handler发送0
	 */
	public static void delCache(final Handler handler, Context context) {
		// A plain thread keeps the disk and database work off the caller's thread.
		new Thread() {
			public void run() {
				MyApplication.imageLoader.clearMemoryCache();
				MyApplication.imageLoader.clearDiskCache();
				AppCacheManager.clearCacheModel();
				// Sent only after all three clears finish; the handler receives it on its own
				// thread.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 渠道名，来自AndroidManifest的UMENG_CHANNEL
	 */
	public static String getChannel() {
		return AnalyticsConfig.getChannel(MyApplication.getInstance());
	}
}
