// Stand-in for the QQ sign-in SDK (com.tencent), which no registry serves. The profile of the
// signed-in user: its nickname is the system property stub.signin.user (default "stub_user").
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0)
					.put("nickname", System.getProperty("stub.signin.user", "stub_user")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
