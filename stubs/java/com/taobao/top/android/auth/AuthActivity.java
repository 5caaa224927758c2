// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves: the activity
// that asks for sign-in; TopAndroidClient.authorize hands the result to its listener.
package com.taobao.top.android.auth;

import android.app.Activity;

import com.taobao.top.android.TopAndroidClient;

public abstract class AuthActivity extends Activity {

	protected abstract TopAndroidClient getTopAndroidClient();

	protected abstract AuthorizeListener getAuthorizeListener();

	/** Called by TopAndroidClient.authorize once the user has agreed. */
	public void onAuthorized(AccessToken token) {
		getAuthorizeListener().onComplete(token);
	}
}
