/*
 * A checked exception with an optional message and no state of its own.
 */
package com.melnelor.client.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException() {
		super();
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
