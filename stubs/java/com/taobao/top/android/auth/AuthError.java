// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves: an error report.
package com.taobao.top.android.auth;

public class AuthError {

	private String errorDescription;

	public String getErrorDescription() {
		return errorDescription;
	}
}
