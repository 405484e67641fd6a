package com.elsadex.xmen.view.activity;

import android.os.Bundle;

/**
 * Screen built in four steps. setView must call setContentView, because init looks its views up.
 */
public abstract class BaseActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
		setData();
		xmenModle();
	}

	@Override
	protected void onDestroy() {
		destory();
		super.onDestroy();
	}

	/** 设置布局 */
	public abstract void setView();

	/** 初始化控件 */
	public abstract void init();

	/** 设置数据 */
	public abstract void setData();

	/** 请求数据 */
	public abstract void xmenModle();

	/** 释放资源 */
	public abstract void destory();
}
