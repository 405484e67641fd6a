package com.elsadex.xmen.view.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 消息列表: a ListViewCompat, whose SlideView rows slide open under the finger.
 */
public class MesssageListView extends ListViewCompat {

	public MesssageListView(Context context) {
		super(context);
	}

	public MesssageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MesssageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
