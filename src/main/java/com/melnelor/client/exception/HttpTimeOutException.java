/*
 * A subclass of HttpException that adds no state; both constructors only forward to the parent, so
 * any catch of HttpException also catches it.
 */
package com.melnelor.client.exception;

public class HttpTimeOutException extends HttpException {

    private static final long serialVersionUID = 7818375828146090191L;

    public HttpTimeOutException() {
        super();
    }

    public HttpTimeOutException(String detailMessage) {
        super(detailMessage);
    }
}
