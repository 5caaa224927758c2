/*
 * Holds a list of PhotoItem, readable through getBitList only.
 */
package com.melnelor.client.model;

import java.util.List;

public class PhotoAibum {

	private List<PhotoItem> bitList;

	public List<PhotoItem> getBitList() {
		return bitList;
	}

}
