package com.elsadex.xmen.view.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Pager page that loads its data when the user gets to see it. showDate() runs on resume when the
 * page is the visible one, and each time the page becomes visible later on.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		View view = getView();
		if (isVisibleToUser && view != null) {
			// Posted, so that it runs after the subclass has re-armed its load flag in its own
			// setUserVisibleHint.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded() && getUserVisibleHint()) {
						showDate();
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			showDate();
		}
	}

	/** 加载数据 */
	public abstract void showDate();
}
