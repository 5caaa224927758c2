// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves. Sign-in is an
// outside service: authorize answers at once, to the AuthActivity that asked, as a user who agrees,
// with a numeric user id derived from the system property stub.signin.user (default "stub_user"),
// so the same user always gets the same id, and that user name as nick.
package com.taobao.top.android;

import android.app.Activity;

import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;

import java.util.HashMap;
import java.util.Map;

public class TopAndroidClient {

	public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
		return new TopAndroidClient();
	}

	public void authorize(Activity activity) {
		String user = System.getProperty("stub.signin.user", "stub_user");
		Map<String, String> info = new HashMap<String, String>();
		info.put("taobao_user_id", String.valueOf(1000000000L + (("taobao:" + user).hashCode() & 0x7fffffffL)));
		info.put("taobao_user_nick", user);
		((AuthActivity) activity).onAuthorized(new AccessToken(info));
	}
}
