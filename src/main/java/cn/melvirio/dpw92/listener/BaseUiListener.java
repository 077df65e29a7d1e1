/*
 * Turns the QQ SDK's three IUiListener callbacks into a single QQLstener.callBack(code, text)
 * call, so callers handle success, cancel and error in one place.
 */
package cn.melvirio.dpw92.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ授权结果转给QQLstener：1成功（内容是返回的json），0取消（内容是提示），-1出错
 */
public class BaseUiListener implements IUiListener {
	private QQLstener listener;

	public BaseUiListener(QQLstener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(Object response) {
		listener.callBack(1, response.toString());
	}

	@Override
	public void onError(UiError e) {
		listener.callBack(-1, e.errorMessage);
	}

	@Override
	public void onCancel() {
		listener.callBack(0, "qq授权已取消");
	}
}
