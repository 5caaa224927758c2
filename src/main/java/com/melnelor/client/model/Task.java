/*
 * Holds one title string; it has a getter but no setter.
 */
package com.melnelor.client.model;

public class Task {

	private String title;

	public String getTitle() {
		return title;
	}

}
