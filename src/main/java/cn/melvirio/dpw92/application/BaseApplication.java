/*
 * On process start, stores itself in the static application field, opens the private
 * "belly_config" preferences, loads the saved user ID and name into statics, configures the global
 * ImageLoader, starts the download and upload services and initialises JPush. The public statics,
 * such as the activity list and the download service reference, are shared state reachable
 * anywhere without a Context.
 */
package cn.melvirio.dpw92.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.fragment.FunctionView;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.service.MyUploadService;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class BaseApplication extends Application {
	public static BaseApplication application;
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	public static FunctionView firstFragment;
	public static MyDownloadService downLoadService;
	public SharedPreferences sp;
	public static String userID;
	public static String username;
	/**
	 * CSS that caps images at their container's width, with height scaled to keep the aspect
	 * ratio.
	 */
	public static String imgStyle="<style> img { max-width:100% ; height:auto;}  </style>";
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		sp = getSharedPreferences("belly_config", Context.MODE_PRIVATE);
		// An empty string means no stored user; login, registration and logout set these statics
		// again together with the preferences.
		userID = sp.getString("uid", "");
		username = sp.getString("username", "");
		// One placeholder drawable covers empty URIs, loading and failure; RGB_565 stores 2 bytes
		// per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnLoading(R.drawable.default_pic)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.default_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The memory cache is 2*1024*1024 = 2,097,152 bytes; the disc cache is 50 MB and at most
		// 30 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(30)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// The download and upload services start with the process, not with any activity.
		startService(new Intent(this, MyDownloadService.class));
		startService(new Intent(this, MyUploadService.class));
		JPushInterface.setDebugMode(true); 
        JPushInterface.init(this);   
	}
}
