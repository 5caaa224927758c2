/*
 * A mutable bean with no constructor logic: every field starts at its default (null, false or 0)
 * until its setter runs. Prices, counts and ids are kept as strings; title, prices, fanli_url,
 * pic_url and attrs have getters, the rest only setters.
 */
package com.melnelor.client.model;

import java.util.ArrayList;

/**
 * A Juyouhui goods detail, filled by hand from getJYHGood. attrs are its labels and ads the
 * recommended goods.
 */
public class GoodsJYHDetail {

	private String id;

	private String item_id;

	/**
	 * Strings, so price and price_old are shown exactly as received; any comparison needs parsing
	 * first.
	 */
	private String price;

	private String price_old;

	private String fanli_url;

	private String title;

	private String pic_url;

	private String qcount;

	private String express;

	private String xiaob;

	private String zk;

	/**
	 * today, status and time default to false and 0 when their setters are never called.
	 */
	private boolean today;

	private int status;

	private long time;

	/**
	 * Null until setAttrs; the getter returns this list itself, so a caller's changes reach this
	 * object.
	 */
	private ArrayList<Tag> attrs;

	/**
	 * Held as the list passed in, not a copy.
	 */
	private ArrayList<GoodsJYH> ads;

	public void setId(String id) {
		this.id = id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_old() {
		return price_old;
	}

	public void setPrice_old(String price_old) {
		this.price_old = price_old;
	}

	public String getFanli_url() {
		return fanli_url;
	}

	public void setFanli_url(String fanli_url) {
		this.fanli_url = fanli_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setQcount(String qcount) {
		this.qcount = qcount;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public void setXiaob(String xiaob) {
		this.xiaob = xiaob;
	}

	public void setZk(String zk) {
		this.zk = zk;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public ArrayList<Tag> getAttrs() {
		return attrs;
	}

	public void setAttrs(ArrayList<Tag> attrs) {
		this.attrs = attrs;
	}

	public void setAds(ArrayList<GoodsJYH> ads) {
		this.ads = ads;
	}

}
