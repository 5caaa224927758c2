package com.melnelor.client.model;

/**
 * A category cell of the sticky category grid. title is the name of its header group and type
 * the index of that group.
 */
public class RebateBuyCate0 {

	private String gid;

	private String gname;

	private String title;

	private int type;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
