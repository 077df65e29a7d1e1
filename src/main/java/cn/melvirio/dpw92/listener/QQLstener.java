/*
 * Callback contract that reports an int result code and a message.
 */
package cn.melvirio.dpw92.listener;

/**
 * @despriction QQ回调接口
 */
public interface QQLstener {
	public void callBack(int result,String msg);
}
