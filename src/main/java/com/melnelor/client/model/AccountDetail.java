/*
 * Read-only account entry: date, content and status, all strings, with getters only.
 */
package com.melnelor.client.model;

public class AccountDetail {

	private String date;

	private String content;

	private String status;

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

}
