package com.melnelor.client.model;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A saved search term. The callers save a term only when no row holds it yet, so the term is the
 * key.
 */
public class SearchCollection {

	@Id
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
