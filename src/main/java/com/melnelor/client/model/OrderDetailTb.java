package com.melnelor.client.model;

/**
 * A Taobao order row. content is the goods title and order_money its rebate; goodkey is the bare
 * item id, or "null" or "" when there is none. _id is 0 for Taobao orders.
 */
public class OrderDetailTb {

	private int _id;

	private String content;

	private String imgurl;

	private String order_money;

	private String order_num;

	private String order_time;

	private String goodkey;

	private String order_date;

	private String order_status;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getGoodkey() {
		return goodkey;
	}

	public void setGoodkey(String goodkey) {
		this.goodkey = goodkey;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

}
