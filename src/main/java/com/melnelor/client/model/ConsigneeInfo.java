/*
 * An immutable value: the constructor sets all five fields once and afterwards they are only read.
 * Serializable lets it travel in an Intent or Bundle; with no serialVersionUID declared, Java
 * derives one from the class shape, so changing fields breaks reading older serialized copies.
 */
package com.melnelor.client.model;

import java.io.Serializable;

/**
 * A delivery address, sent by UserHelp.UpdateConsigneeInfo under the same names.
 */
public class ConsigneeInfo implements Serializable {

	private String consignee;

	private String location;

	private String zip_code;

	private String qq;

	private String phone;

	/**
	 * Arguments are stored as given; null is kept, not replaced.
	 */
	public ConsigneeInfo(String consignee, String location, String zip_code, String qq, String phone) {
		this.consignee = consignee;
		this.location = location;
		this.zip_code = zip_code;
		this.qq = qq;
		this.phone = phone;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getLocation() {
		return location;
	}

	public String getZip_code() {
		return zip_code;
	}

	public String getQq() {
		return qq;
	}

	public String getPhone() {
		return phone;
	}

}
