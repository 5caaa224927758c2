/*
 * Holds one goods list entry, with getters and setters and no logic. Most fields carry @Expose,
 * but gid does not, and ishuodong is a public field with no accessor. A Gson built with
 * excludeFieldsWithoutExposeAnnotation therefore leaves both at their defaults, null and false,
 * and they can only be set in code.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

public class GoodsFLG {
	
	@Expose
	private String id;
	
	@Expose
	private String mall_name;
	
	@Expose
	private String price_old;
	
	@Expose
	private String commission_rate;
	
	@Expose
	private String goodkey;
	
	private String gid;
	
	/**
	 * comrate is a double and commission_rate a String; nothing here keeps the two in step.
	 */
	@Expose
	private  double comrate;
	
	@Expose
	private int volume;
	
	@Expose
	private String title;
	
	/**
	 * price is a double while price_old is a String, so price_old has to be parsed before the two
	 * can be compared.
	 */
	@Expose
	private double price;
	
	@Expose
	private String pic_url;
	
	@Expose
	private String item_url;
	
    /**
     * This flag is read and written directly on the object, since it has no getter or setter.
     */
    public boolean ishuodong;
	
	public String getPrice_old() {
		return price_old;
	}

	public void setPrice_old(String price_old) {
		this.price_old = price_old;
	}

	

	public String getCommission_rate() {
		return commission_rate;
	}

	public void setCommission_rate(String commission_rate) {
		this.commission_rate = commission_rate;
	}

	public String getGoodkey() {
		return goodkey;
	}

	public void setGoodkey(String goodkey) {
		this.goodkey = goodkey;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getMall_name() {
		return mall_name;
	}

	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getComrate() {
		return comrate;
	}

	public void setComrate(double comrate) {
		this.comrate = comrate;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getItem_url() {
		return item_url;
	}

	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}

}
