/*
 * Callback pair for an operation that reports a result string on success or signals a failure.
 */
package cn.melvirio.dpw92.utils;

public interface InternetResultListener {
	void onSuess(String result);

	void onFault();
}
