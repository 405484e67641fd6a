/*
 * Shows the publish-or-edit goods layout as a screen that registers itself with ViewManager while
 * alive and turns off swipe-back. A click on the back view closes it.
 */
package com.elsadex.xmen.view.activity;

import android.os.Bundle;
import android.view.View;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.viewmanager.ViewManager;

public class PublishOrEditGoodsActivity extends MyActivity {

	/**
	 * Registry key passed to ViewManager on create and on destroy; both calls must use the same
	 * value.
	 */
	private static final int ACTIVITY_PUBLISH_OR_EDIT_GOODS = 9932;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_PUBLISH_OR_EDIT_GOODS, this);
		// Swipe-back is turned off before the layout is set.
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_publish_or_edit_goods);
		
	}
	
	/**
	 * The layout is ProductEditActivity's, whose views call click; only its back button acts on this screen.
	 */
	public void click(View view) {
		if (view != null && view.getId() == R.id.login_back) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_PUBLISH_OR_EDIT_GOODS, this);
	}
	
}
