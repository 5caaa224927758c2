/*
 * Holds one goods record as Strings, with a plain getter and setter per field and no validation or
 * conversion. Every field carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation still reads and writes all of them. No names are
 * overridden, so JSON keys must match the field spellings, such as pic_url, exactly.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class ExchangeGoods implements Serializable {
	
	/**
	 * Marks id as the primary key for the afinal database mapping.
	 */
	@Id
	@Expose
	private String id;
	
	@Expose
	private String title;
	
	@Expose
	private String point;
	
	@Expose
	private String pic_url;
	
	@Expose
	private String in_stock;
	
	@Expose
	private String use_types;
	
	@Expose
	private String cate_id;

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

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getIn_stock() {
		return in_stock;
	}

	public void setIn_stock(String in_stock) {
		this.in_stock = in_stock;
	}

	public String getUse_types() {
		return use_types;
	}

	public void setUse_types(String use_types) {
		this.use_types = use_types;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
}
