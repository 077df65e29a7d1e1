// Stand-in for the QQ sign-in SDK's IUiListener (sign-in service, not served): the answer to Tencent.login.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
