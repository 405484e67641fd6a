package com.elsadex.xmen.view.activity;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Base of the app's screens: a swipe-back FragmentActivity that reports each screen to the
 * statistics. StartActivity turns the automatic activity tracking off, so it is done here.
 */
public class MyActivity extends SwipeBackActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
