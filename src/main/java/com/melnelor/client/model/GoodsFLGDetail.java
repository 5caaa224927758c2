/*
 * Holds the detail of one goods item, with getters and setters and no logic. Every scalar field is
 * a String, including price, volume and isfav, so callers must parse them before doing arithmetic
 * or tests. The ads list has no @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation
 * skips it. In that case getAds returns null unless setAds was called.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GoodsFLGDetail {
	
	@Expose
	private String title;
	
	@Expose
	private String price;
	
	@Expose
	private String price_old;
	
	/**
	 * The field is spelled commets, and a JSON key must use that same spelling for Gson to fill
	 * it.
	 */
	@Expose
	private String commets;
	
	@Expose
	private String fanli;
	
	@Expose
	private String pic_url;
	
	@Expose
	private String mall_name;
	
	@Expose
	private String fan_url;
	
	@Expose
	private String goodkey;

	@Expose
	private String volume;
	
	/**
	 * isfav is a String, not a boolean, so any check on it compares text rather than reading a
	 * flag.
	 */
	@Expose
	private String isfav;
	
	@Expose
	private String detail;
	
	/**
	 * setAds stores the list it is given, not a copy, so later changes to that list show through
	 * getAds.
	 */
	private ArrayList<GoodsFLGDetailAds> ads;
	
	public String getGoodkey() {
		return goodkey;
	}

	public void setGoodkey(String goodkey) {
		this.goodkey = goodkey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getCommets() {
		return commets;
	}

	public void setCommets(String commets) {
		this.commets = commets;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getIsfav() {
		return isfav;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public String getFanli() {
		return fanli;
	}

	public void setFanli(String fanli) {
		this.fanli = fanli;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMall_name() {
		return mall_name;
	}

	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	public ArrayList<GoodsFLGDetailAds> getAds() {
		return ads;
	}

	public void setAds(ArrayList<GoodsFLGDetailAds> ads) {
		this.ads = ads;
	}

	public String getFan_url() {
		return fan_url;
	}

	public void setFan_url(String fan_url) {
		this.fan_url = fan_url;
	}

}
