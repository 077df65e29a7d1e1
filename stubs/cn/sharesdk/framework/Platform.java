// Stand-in for ShareSDK's Platform (sharing service, not served): the sharing itself is the outside service's,
// so share() hands the listener onComplete on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 2;
	public static final int ACTION_SHARE = 1;

	private PlatformActionListener listener;

	/** 分享的内容, 由外面的分享服务使用 */
	public static class ShareParams {

		/**
		 * These setters keep nothing in this stub, unlike ShareSDK's ShareParams, which holds each
		 * value for the share.
		 */
		public void setShareType(int shareType) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setUrl(String url) {
		}

		public void setAddress(String address) {
		}

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImageData(Bitmap imageData) {
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
