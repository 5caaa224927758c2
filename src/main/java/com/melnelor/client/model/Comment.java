/*
 * Read-only comment record: the poster's nick, a date and the text, each a string.
 */
package com.melnelor.client.model;

public class Comment {

	private String nick;

	private String date;

	private String content;

	public String getNick() {
		return nick;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

}
