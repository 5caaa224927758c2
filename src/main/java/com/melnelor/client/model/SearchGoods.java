/*
 * Holds only a title string, which has a getter and no setter.
 */
package com.melnelor.client.model;

public class SearchGoods {

	private String title;

	public String getTitle() {
		return title;
	}

}
