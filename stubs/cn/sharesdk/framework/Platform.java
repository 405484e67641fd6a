// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (and Platform.ShareParams): a named share target.
// Sign-in (authorize) is a service that is not here, so it always reports an error to the listener.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Platform {

	private static final String TAG = "ShareSDK";

	/** Action id this stand-in passes for a sign-in. */
	private static final int ACTION_AUTHORIZING = 1;

	private final String name;

	private final PlatformDb db = new PlatformDb();

	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		Log.i(TAG, name + ": no account to remove");
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * There is no sign-in service here: the listener set before gets onError on the main thread.
	 */
	public void authorize() {
		Log.i(TAG, name + ": sign-in is not available");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, ACTION_AUTHORIZING,
							new Throwable(name + " sign-in is not available"));
				}
			}
		});
	}

	/** What one share sends; a ShareContentCustomizeCallback may change it per platform. */
	public static class ShareParams {

		private String title;

		private String text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return "title=" + title + ", text=" + text;
		}
	}
}
