// Stand-in for xUtils 2's ResponseInfo (not served): the answer handed to RequestCallBack.onSuccess; callers read only the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** 响应内容 */
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
