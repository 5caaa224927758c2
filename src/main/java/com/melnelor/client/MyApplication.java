/*
 * Builds, once when the process starts, the shared services that screens reach through static
 * fields: preferences, the local database, a Volley queue, an HTTP helper, an AES helper and the
 * image loader. It also records the network type, the device id and the screen metrics as they are
 * at that moment. Application.onCreate runs before any activity is created, so screens can read
 * these fields without null checks.
 */
package com.melnelor.client;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.db.FileManageUtil;
import com.melnelor.client.db.SharedPreferencesUtil;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.util.FinalHttpEx;
import com.melnelor.client.util.NetHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

import net.tsz.afinal.FinalDb;

/**
 * 全局状态
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance and getUmengPushAgent depend on it being set.
	 */
	private static MyApplication instance;

	public static SharedPreferencesUtil sp;
	public static FinalDb db;
	public static RequestQueue requestQueue;
	public static FinalHttpEx http;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions imageOptionsNoGoods;
	public static AESEncript aesEncript;
	// 1 wifi, 2 移动网络, -1 无网络
	public static int netState;
	public static String imei;
	/**
	 * Pixels per dp; JuyouhuiDetailActivity pads its tags by 4 * density, so a density of 2.0
	 * gives 8 px.
	 */
	public static float density;
	public static int screenWidth;
	public static int screenHeight;
	public static int currentTab;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FileManageUtil.initFileManage(this);
		sp = new SharedPreferencesUtil(this);
		db = FinalDb.create(this);
		requestQueue = Volley.newRequestQueue(this);
		http = new FinalHttpEx();
		aesEncript = new AESEncript();
		netState = NetHelper.getCurrentNetType(this);
		imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Goods images show nothing_icon while loading and are cached both in memory and on disk.
		imageOptionsNoGoods = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(R.drawable.nothing_icon).build();
		imageLoader = ImageLoader.getInstance();
		// The loader must be initialised before any displayImage call made by a screen.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static PushAgent getUmengPushAgent() {
		return PushAgent.getInstance(instance);
	}
}
