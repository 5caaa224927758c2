/*
 * Holds one mall record that afinal maps to the table named mall, with mall_id as its primary key,
 * and sorts malls by their initial. Every field except initial carries @Expose. An exposed-only
 * Gson therefore leaves initial null, and it must be set before any sort.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="mall")
public class Mall implements Comparable<Mall>{
	
	@Id
	@Expose
	private String mall_id;
	
	@Expose
	private String mall_name;
	
	@Expose
	private String logo;
	
	@Expose
	private String fanli;
	
	@Expose
	private String url;
	
	private String initial;
	
	@Expose
	private String fanli_url;

	public String getMall_id() {
		return mall_id;
	}

	public void setMall_id(String mall_id) {
		this.mall_id = mall_id;
	}

	public String getMall_name() {
		return mall_name;
	}

	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getFanli() {
		return fanli;
	}

	public void setFanli(String fanli) {
		this.fanli = fanli;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getFanli_url() {
		return fanli_url;
	}

	public void setFanli_url(String fanli_url) {
		this.fanli_url = fanli_url;
	}

	@Override
	public int compareTo(Mall another) {
		// Uses String.compareTo, which is case-sensitive and compares by character code. "A" sorts
		// before "B" with a result of -1, and "Z" sorts before "a" with a result of -7. A null
		// initial on either object throws NullPointerException.
		return this.getInitial().compareTo(another.getInitial());
	}
	

}
