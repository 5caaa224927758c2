/*
 * Pairs a title with a sortkey string. The two-argument constructor sets both, and the no-argument
 * one leaves both null until the setters are called.
 */
package com.melnelor.client.model;

public class RebateSort {
	
	private String title;
	
	private String sortkey;
	
	public RebateSort (String title,String sortkey) {
		this.title = title;
		this.sortkey = sortkey;
	}

	public RebateSort() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortkey() {
		return sortkey;
	}

	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}
	

}
