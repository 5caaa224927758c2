/*
 * Holds one goods entry as a Serializable bean, with a plain getter and setter per field and no
 * logic. Every field except re_money carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation leaves re_money null. The id field is the afinal primary
 * key. No serialVersionUID is declared, so Java serialization derives one from the class shape.
 * Adding or renaming fields therefore makes copies serialized earlier fail to read.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class GoodsJYH implements Serializable {
	
	@Id
	@Expose
	private String id;
	
	@Expose
	private String title;

	/**
	 * price is a double, but price_old, discount and rebate_rate are Strings, so those must be
	 * parsed before they can be compared with it.
	 */
	@Expose
	private double price;
	
	@Expose
	private String pic_url;
	
	@Expose
	private String qcount;
	
	/**
	 * status, isNew, mallId and tejie are int codes, and this class defines no named constants for
	 * them.
	 */
	@Expose
	private int status;
	
	@Expose
	private String commission_rate;
	
	@Expose
	private String goodkey;
	
	/**
	 * Gson maps this field to the JSON key isNew. Its accessors are isNew() and setNew(int), and
	 * isNew() returns the stored int, not a boolean.
	 */
	@Expose
	private int isNew;
	
	@Expose
	private String price_old;
	
	@Expose
	private String mobilePriceOff;
	
	@Expose
	private String discount;
	
	@Expose
	private String num_iid;
	
	@Expose
	private String rebate_rate;
	
	/**
	 * date is kept as a String, and no format is enforced.
	 */
	@Expose
	private String date;
	
	@Expose
	private String xiaob;
	
	@Expose
	private String url;
	
	private String re_money;
	
	/**
	 * today is the only boolean here, and isToday follows the JavaBeans getter form for booleans.
	 */
	@Expose
	private boolean today;
	
	@Expose
	private int mallId;
	
	@Expose
	private int tejie;

	public int getTejie() {
		return tejie;
	}

	public void setTejie(int tejie) {
		this.tejie = tejie;
	}

	public int getMallId() {
		return mallId;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}

	public int isNew() {
		return isNew;
	}

	public void setNew(int isNew) {
		this.isNew = isNew;
	}

	public String getMobilePriceOff() {
		return mobilePriceOff;
	}

	public void setMobilePriceOff(String mobilePriceOff) {
		this.mobilePriceOff = mobilePriceOff;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRe_money() {
		return re_money;
	}

	public void setRe_money(String re_money) {
		this.re_money = re_money;
	}

	public  String getCommission_rate() {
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

	public String getRebate_rate() {
		return rebate_rate;
	}

	public void setRebate_rate(String rebate_rate) {
		this.rebate_rate = rebate_rate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPrice_old() {
		return price_old;
	}

	public void setPrice_old(String price_old) {
		this.price_old = price_old;
	}

    public String getXiaob() {
		return xiaob;
	}

	public void setXiaob(String xiaob) {
		this.xiaob = xiaob;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getQcount() {
		return qcount;
	}

	public void setQcount(String qcount) {
		this.qcount = qcount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
