/*
 * Declares a single no-argument callback hook, getProgress, that returns nothing.
 */
package cn.melvirio.dpw92.service;

public interface ActivityCallBack {
	public void getProgress();
}
