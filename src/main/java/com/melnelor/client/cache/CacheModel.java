/*
 * Holds id, url and date; only date has a getter.
 */
package com.melnelor.client.cache;

/**
 * 一条url缓存记录（afinal表）；date为负时已过期
 */
public class CacheModel {

	private int id;
	private String url;
	private long date;

	public long getDate() {
		return date;
	}
}
