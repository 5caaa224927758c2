/*
 * Reads cached URL responses from the application's database and can delete them all; the ICache
 * methods are empty.
 */
package com.melnelor.client.cache;

import com.melnelor.client.MyApplication;

import java.util.List;

public class AppCacheManager implements ICache {

	// 默认缓存无wifi的时候的过期时间（30*24 * 3600 * 1000即30天）
	public static final long CONFIG_CACHE_MOBILE_TIMEOUT = 30L * 24 * 3600
			* 1000;
	// 默认缓存非移动网络情况下的过期时间（5 * 24 * 3600 * 1000即5天）
	public static final long CONFIG_CACHE_WIFI_TIMEOUT = 5L * 24 * 3600 * 1000;

	/**
	 * Returns the first row whose url column matches, or null. A row with a negative date is
	 * dropped unless netState is -1, so with netState 1 and date -5 the result is null.
	 */
	public static CacheModel getUrlCache(String url) {
		CacheModel cache = null;
		if (null == url){
			return null;
		}
		List<CacheModel> list = MyApplication.db.findAllByWhere(
				CacheModel.class, "url=?", new String[] { url });
		if (!list.isEmpty()) {
			cache=list.get(0);
			if(MyApplication.netState != -1 && cache.getDate()<0){
				cache=null;
			}
		}
		return cache;
	}
	
	public static void clearCacheModel(){
		MyApplication.db.deleteAll(CacheModel.class);
	}

	public void query() {
		
	}

	public void save() {

	}

	public void updata() {

	}

	public void delete() {

	}

	/**
	 * Pairs a state code, TIMEOUT being 0, with a cache entry.
	 */
	class CacheState {

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		int state;
		CacheModel cache;

		public static final int TIMEOUT = 0; // 超时

		public CacheModel getCache() {
			return cache;
		}

		public void setCache(CacheModel cache) {
			this.cache = cache;
		}
	}

}
