/*
 * Service whose creation makes sure the single UpLoadManager exists; other code can reach the same
 * manager through the static getUpLoadManager.
 */
package cn.melvirio.dpw92.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上传服务，随应用启动，和下载服务一样：上传管理UpLoadManager全局只有一个，启动时接着传没传完的。
 */
public class MyUploadService extends Service {
	private static UpLoadManager upLoadManager;

	/**
	 * 第一次用时创建；UpLoadManager里要new Handler，所以要在主线程调
	 */
	public static UpLoadManager getUpLoadManager(Context ctx) {
		if (upLoadManager == null) {
			upLoadManager = new UpLoadManager(ctx);
		}
		return upLoadManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is passed because the manager lives on in a static field after
		// this service.
		getUpLoadManager(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
