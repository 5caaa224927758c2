// Stand-in for the QQ sign-in SDK (com.tencent), which no registry serves: the SDK's callback.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
