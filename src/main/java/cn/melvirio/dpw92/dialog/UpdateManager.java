/*
 * Handles app updates in two steps. isUpdate compares a server version string with the installed
 * versionName. downLoadApk streams the apk to a fixed file on external storage on a worker thread,
 * then switches to the main thread to open the system installer on it. A failed download only
 * shows a toast and opens no installer.
 */
package cn.melvirio.dpw92.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import cn.melvirio.dpw92.utils.MyUtils;
import cn.melvirio.dpw92.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：和已安装的版本比较，下载新的apk并安装
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 服务器版本比已安装的versionName新就要更新，逐段按数字比较，如1.0.10比1.0.9新
	 */
	public boolean isUpdate(String serverVersion) {
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Example: server 1.0.10 against installed 1.0.9 compares 1=1, then 0=0, then 10>9, so the
		// result is true. Missing parts count as 0, so 1.0 against 1.0.0 gives false. A part that
		// is not a number throws NumberFormatException.
		String[] s = serverVersion.split("\\.");
		String[] c = current.split("\\.");
		for (int i = 0; i < Math.max(s.length, c.length); i++) {
			int sv = i < s.length ? Integer.parseInt(s[i]) : 0;
			int cv = i < c.length ? Integer.parseInt(c[i]) : 0;
			if (sv != cv) {
				return sv > cv;
			}
		}
		return false;
	}

	/**
	 * 子线程下载apk到SD卡，下完调起安装
	 */
	public void downLoadApk(final Context ctx, final String appUrl) {
		MyUtils.showToast(ctx, "开始下载新版本");
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File dir = new File(Environment.getExternalStorageDirectory() + "/92dpw/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Every download writes over the same update.apk, so only the latest file is
					// kept.
					final File apk = new File(dir, "update.apk");
					conn = (HttpURLConnection) new URL(appUrl).openConnection();
					conn.setConnectTimeout(30000);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apk);
					byte[] buf = new byte[1024 * 4];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.close();
					is.close();
					// The installer is started on the UI thread, and only after the file has been
					// fully written and closed.
					ThreadUtils.runUIThread(new Runnable() {
						@Override
						public void run() {
							installApk(ctx, apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MyUtils.showToast(ctx, "下载失败，请检查网络。");
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private void installApk(Context ctx, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
