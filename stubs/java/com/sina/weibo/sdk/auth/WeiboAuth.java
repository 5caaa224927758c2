// Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), which no registry serves. Sign-in is an
// outside service: anthorize answers at once as a user who agrees, with a numeric uid and a token
// derived from the system property stub.signin.user (default "stub_user"), so the same user always
// gets the same uid. The user's profile (users/show) is the stand-in server's to answer.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		String user = System.getProperty("stub.signin.user", "stub_user");
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(1000000000L + (("weibo:" + user).hashCode() & 0x7fffffffL)));
		values.putString("access_token", UUID.nameUUIDFromBytes(("weibo-token:" + user).getBytes()).toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}
}
