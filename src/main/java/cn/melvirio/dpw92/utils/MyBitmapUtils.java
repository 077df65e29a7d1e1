/*
 * Loads images into ImageViews through the shared ImageLoader singleton, either with its default
 * options or with one placeholder used while loading, for an empty address and on failure. It also
 * offers a blocking download that decodes a URL straight into a Bitmap.
 */
package cn.melvirio.dpw92.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载，用BaseApplication里配置好的ImageLoader
 */
public class MyBitmapUtils {

	// 默认图是default_pic
	public static void display(ImageView iv, String url) {
		ImageLoader.getInstance().displayImage(url, iv);
	}

	// 自己指定默认图：加载中、地址为空、失败都显示它
	public static void display2(ImageView iv, String url, int defaultResId) {
		// RGB_565 uses two bytes per pixel instead of four and gives up transparency; results are
		// cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultResId)
				.showImageOnLoading(defaultResId)
				.showImageOnFail(defaultResId)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, iv, options);
	}

	/**
	 * 同步下载图片，要在子线程里调，失败返回null
	 */
	public static Bitmap returnBitMap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the data is not an image, so a null result can mean
			// either a failed download or undecodable data.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
