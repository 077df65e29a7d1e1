/*
 * Thread base type whose subclasses supply pause, mark lookup and removal operations.
 */
package cn.melvirio.dpw92.utils;

public abstract class BaseThread extends Thread
{
	
	
	public abstract void pauseVideo();
	public abstract String getUpVideoMark();
	public abstract void removeThis();
}
