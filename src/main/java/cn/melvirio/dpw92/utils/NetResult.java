/*
 * Callback pair that receives a result string on success or a bare failure signal.
 */
package cn.melvirio.dpw92.utils;

public interface NetResult {
	void onSuccess(String result);

	void onFault();
}
