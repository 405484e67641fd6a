package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.UILApplication;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

/**
 * 启动界面
 */
public class WelcomeActivity extends MyActivity {
	/** ACTIVITY_WELCOME*/
	private static final int ACTIVITY_WELCOME = 1111;
	private static final String TAG = "WelcomeActivity";
	/** PostInfo */
	private PostInfo postInfo = new PostInfo();
	
	/**
	 * Builds an explicit intent for LocalService on the application context, so it can be called
	 * without an activity instance, and hands the three credentials over as string extras.
	 */
	public static void startSevice(final String userName ,final String password,final String userId)
	{
		Intent intent = new Intent(UILApplication.getInstance(),LocalService.class);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("userId", userId);
		UILApplication.getInstance().startService(intent);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_WELCOME, this);
		setContentView(R.layout.welcome);
		setSwipeBackEnable(false);
		// The guide screen is started straight from onCreate; nothing here finishes this activity.
		initCrotrol();
	}
	
	private void initCrotrol() {
		Intent intent = new Intent(this, GuideActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		// htmlLogin must run first because it is what fills postInfo; type 1 overwrites the
		// default 0 under the same key.
		if (htmlLogin()) {
			bundle.putInt("type", 1);
			bundle.putSerializable("postInfo", postInfo);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 网页跳转到app
	 * 
	 * @return false 表示无需跳转 true表示要跳转
	 */
	private boolean htmlLogin() {
		Intent intent = getIntent();
		if (intent != null) {
			String scheme = intent.getScheme();
			if (scheme != null && scheme.equals("xmen")) {
				Uri uri = intent.getData();
				if (uri != null) {
					String host = uri.getHost();
					if (host != null && host.equals("detail")) {
						Set<String> queryParameterNames = uri
								.getQueryParameterNames();
						if (queryParameterNames == null) {
							return false;
						}
						Iterator<String> iterator = queryParameterNames
								.iterator();
						while (iterator.hasNext()) {
							String next = iterator.next();
							if (next != null && next.equals("pid")) {
								String pid = uri.getQueryParameter("pid");
								try {
									// A non-numeric or empty pid, such as "abc", is only logged,
									// and posterId keeps whatever value the PostInfo was built
									// with.
									postInfo.setPosterId(Integer.parseInt(pid));
								} catch (final NumberFormatException e) {
									Log.e(TAG, "NumberFormatException htmlLogin:" + e);
								}
							} else if (next != null && next.equals("points")) {
								String starNumber = uri
										.getQueryParameter("points");
								postInfo.setStarNumber(starNumber);
							} else if (next != null && next.equals("headerId")) {
								String path = uri.getQueryParameter("headerId");
								postInfo.setHeaderPath(path);
							} else if (next != null && next.equals("username")) {
								String userName = uri
										.getQueryParameter("username");
								try {
									// getQueryParameter has already decoded the value once; this
									// second UTF-8 pass also turns leftover percent escapes and
									// any '+' into plain text.
									userName = URLDecoder.decode(userName,
											"utf-8");
									postInfo.setUserName(userName);
								} catch (final UnsupportedEncodingException e) {
									e.printStackTrace();
									Log.e(TAG,
											"UnsupportedEncodingException htmlLogin:"
													+ e);
								}
							} else if (next != null && next.equals("userId")) {
								String customerId = uri
										.getQueryParameter("userId");
								try {
									postInfo.setCustomerId(Integer
											.parseInt(customerId));
								} catch (final NumberFormatException e) {
									Log.e(TAG, "NumberFormatException htmlLogin:" + e);
								}
							}
						}
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_WELCOME,
				WelcomeActivity.this);
	}
}
