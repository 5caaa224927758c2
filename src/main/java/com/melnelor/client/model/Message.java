/*
 * Filled by Gson through @Expose; every field, types included, is a string, and with getters only
 * a parsed message is not changed in place.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

/**
 * addtime_date reads as "yyyy-MM-dd HH:mm:ss".
 */
public class Message {

	@Expose
	private String id;

	@Expose
	private String types;

	@Expose
	private String title;

	@Expose
	private String contents;

	@Expose
	private String addtime_date;

	public String getId() {
		return id;
	}

	public String getTypes() {
		return types;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public String getAddtime_date() {
		return addtime_date;
	}

}
