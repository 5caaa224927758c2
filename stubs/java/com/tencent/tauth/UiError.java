// Stand-in for the QQ sign-in SDK (com.tencent), which no registry serves: an error report.
package com.tencent.tauth;

public class UiError {

	public String errorDetail;
}
