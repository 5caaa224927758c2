/*
 * An id and name pair; id is the afinal table key and Gson reads both fields.
 */
package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import net.tsz.afinal.annotation.sqlite.Id;

public class MPLocation {

	@Id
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

}
