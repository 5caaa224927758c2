package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

/**
 * One banner of indexAd. ex holds the "extends" text of a type 3 banner, copied in by hand
 * because "extends" cannot be a field name.
 */
public class Ad {

	@Expose
	private int type;

	@Expose
	private String content;

	@Expose
	private String pic_url;

	private String ex;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getEx() {
		return ex;
	}

	public void setEx(String ex) {
		this.ex = ex;
	}

}
