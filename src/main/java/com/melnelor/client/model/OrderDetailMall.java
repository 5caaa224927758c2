/*
 * A mutable row bean with a setter for every field and a getter for all but _id. Money, dates and
 * status stay strings, shown as stored; nothing here parses or checks them.
 */
package com.melnelor.client.model;

/**
 * A mall order row. order_money is the amount paid and order_fanli its rebate; _id is 1 for mall
 * orders.
 */
public class OrderDetailMall {

	/**
	 * Has no getter, so the order kind is written here but cannot be read back from this class.
	 */
	private int _id;

	private String order_num;

	private String order_date;

	private String order_time;

	private String imgurl;

	/**
	 * Strings keep the text as given, e.g. "12.50", and need parsing before any arithmetic.
	 */
	private String order_money;

	private String order_fanli;

	private String status;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getOrder_money() {
		return order_money;
	}

	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}

	public String getOrder_fanli() {
		return order_fanli;
	}

	public void setOrder_fanli(String order_fanli) {
		this.order_fanli = order_fanli;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
