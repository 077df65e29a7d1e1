/*
 * Service whose creation makes sure the single DownLoadManager exists; other code can reach the
 * same manager through the static getDownloadManager without binding.
 */
package cn.melvirio.dpw92.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务，随应用启动：下载管理DownLoadManager全局只有一个，启动时接着下没下完的。
 */
public class MyDownloadService extends Service {
	private static DownLoadManager downLoadManager;

	/**
	 * 第一次用时创建；DownLoadManager里要new Handler，所以要在主线程调
	 */
	public static DownLoadManager getDownloadManager(Context ctx) {
		if (downLoadManager == null) {
			downLoadManager = new DownLoadManager(ctx);
		}
		return downLoadManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is passed because the manager lives on in a static field after
		// this service.
		getDownloadManager(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
