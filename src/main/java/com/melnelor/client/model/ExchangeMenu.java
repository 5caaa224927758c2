/*
 * A menu entry read by Gson; the id is fixed after parsing, only the name can be changed.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

public class ExchangeMenu {

	@Expose
	private String id;

	@Expose
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
