// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves: the sign-in callback.
package com.taobao.top.android.auth;

public interface AuthorizeListener {

	void onComplete(AccessToken accessToken);

	void onError(AuthError e);

	void onAuthException(AuthException e);
}
