// Stand-in for the QQ sign-in SDK (com.tencent), which no registry serves. Sign-in is an outside
// service: login answers at once as a user who agrees, with an openid and token derived from the
// system property stub.signin.user (default "stub_user"), so the same user always gets the same id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		String user = System.getProperty("stub.signin.user", "stub_user");
		String openId = UUID.nameUUIDFromBytes(("qq:" + user).getBytes()).toString().replace("-", "").toUpperCase();
		String token = UUID.nameUUIDFromBytes(("qq-token:" + user).getBytes()).toString().replace("-", "").toUpperCase();
		auth.getQQToken().setAccessToken(token);
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId).put("access_token", token)
					.put("expires_in", 7776000));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}
}
