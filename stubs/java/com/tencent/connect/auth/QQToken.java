// Stand-in for the QQ sign-in SDK (com.tencent), which no registry serves: the session's token.
package com.tencent.connect.auth;

public class QQToken {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
