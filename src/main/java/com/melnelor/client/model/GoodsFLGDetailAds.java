/*
 * Element type of the ads list in GoodsFLGDetail. It has three exposed String fields, goodkey,
 * pic_url and price, with plain accessors and no checks.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

public class GoodsFLGDetailAds {
	
	@Expose
	private String goodkey;
	
	@Expose
	private String pic_url;
	
	@Expose
	private String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodkey() {
		return goodkey;
	}

	public void setGoodkey(String goodkey) {
		this.goodkey = goodkey;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

}
