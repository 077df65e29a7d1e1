/*
 * Shares a link with a title, text and image to a ShareSDK platform chosen by name, and reports
 * the outcome as a toast on the calling activity. share1 sends it as a text share and share2 as a
 * webpage share; apart from that, both build the same Wechat.ShareParams and register the same
 * listener before calling share. The static block initializes ShareSDK with the application once,
 * when the class first loads, so it always runs before either method.
 */
package cn.melvirio.dpw92.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.melvirio.dpw92.application.BaseApplication;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class SharedUtils {
	static{
		ShareSDK.initSDK(BaseApplication.application);
	}
	
	public static void share1(final Activity context,String webpageUrl,String title,String content,Bitmap bitmap, String imageUrl,String sharedplatform){
		Platform platform=ShareSDK.getPlatform(sharedplatform);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setTitleUrl(webpageUrl); 
		sp.setUrl(webpageUrl);
		sp.setAddress("");  
		sp.setTitle(title);  
		sp.setText(content);
		// A non-empty imageUrl is used unless it is the literal string "null"; only in those cases
		// does the bitmap go in as raw image data.
		if(!TextUtils.isEmpty(imageUrl)&&!"null".equals(imageUrl)){
			sp.setImageUrl(imageUrl);
		}else{
			sp.setImageData(bitmap);
		}
		// The listener is set on the platform object returned by getPlatform, and its three
		// callbacks toast failure, success or cancellation on the given activity.
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				MyUtils.showToast(context, "分享失败");
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				MyUtils.showToast(context, "分享成功");
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				MyUtils.showToast(context, "取消分享");
			}
		});
		platform.share(sp);

	}

	public static void share2(final Activity context,String webpageUrl,String title,String content,Bitmap bitmap, String imageUrl,String sharedplatform){
		Platform platform=ShareSDK.getPlatform(sharedplatform);

		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		if(!TextUtils.isEmpty(imageUrl)&&!"null".equals(imageUrl)){
			sp.setImageUrl(imageUrl);
		}else{
			sp.setImageData(bitmap);
		}
		sp.setUrl(webpageUrl);
		sp.setTitleUrl(webpageUrl);
		sp.setAddress("");

		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				MyUtils.showToast(context, "分享失败");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				MyUtils.showToast(context, "分享成功");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				MyUtils.showToast(context, "取消分享");
			}
		});

		platform.share(sp);


	}


}
