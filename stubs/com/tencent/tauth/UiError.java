// Stand-in for the QQ sign-in SDK's UiError (sign-in service, not served): the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
