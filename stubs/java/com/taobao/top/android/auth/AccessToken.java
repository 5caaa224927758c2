// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves: the token that
// sign-in hands back, with the user's id and nick in its additional information.
package com.taobao.top.android.auth;

import java.util.Map;

public class AccessToken {

	private final Map<String, String> additionalInformation;

	public AccessToken(Map<String, String> additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	public Map<String, String> getAdditionalInformation() {
		return additionalInformation;
	}
}
