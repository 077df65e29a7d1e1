/*
 * Starts each task on a new thread, or posts it through one shared Handler.
 */
package cn.melvirio.dpw92.utils;

import android.os.Handler;

public class ThreadUtils
{
	private static Handler handler = new Handler();
	
	public static void runInThread(Runnable run)
	{
		new Thread(run).start();
	}
	
	public static void runUIThread(Runnable run)
	{
		handler.post(run);
	}
	 
	
}
