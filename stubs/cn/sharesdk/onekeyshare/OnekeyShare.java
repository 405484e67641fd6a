// Stand-in for ShareSDK's share panel cn.sharesdk.onekeyshare.OnekeyShare. There is no panel and no social service here:
// show() shares to WeChat Moments, logs what would be shared and reports completion to the listener on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {

	private static final String TAG = "OnekeyShare";

	/** Action id this stand-in passes for a share. */
	private static final int ACTION_SHARE = 9;

	private String url;
	private String titleUrl;
	private String title;
	private String text;
	private String imageUrl;
	private String imagePath;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/**
	 * Stands for the user picking WeChat Moments in the panel: after show() returns, on the main
	 * thread, the customize callback runs, the share is logged and the listener gets onComplete.
	 */
	public void show(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
				Platform.ShareParams params = new Platform.ShareParams();
				params.setTitle(title);
				params.setText(text);
				if (customizeCallback != null) {
					customizeCallback.onShare(platform, params);
				}
				Log.i(TAG, "share to " + platform.getName() + ": " + params + ", url=" + url
						+ ", titleUrl=" + titleUrl + ", imageUrl=" + imageUrl + ", imagePath=" + imagePath);
				if (callback != null) {
					callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
