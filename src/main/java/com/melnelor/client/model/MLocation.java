package com.melnelor.client.model;

import com.google.gson.annotations.Expose;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A city or county. fid is the id of the area it lies in, set by hand after parsing.
 */
public class MLocation {

	@Id
	@Expose
	private String id;

	@Expose
	private String name;

	private String fid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

}
