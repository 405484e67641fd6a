/*
 * Reports the vertical scroll offset of this ScrollView to a listener during touch and, after
 * release, through a Handler that re-reads getScrollY() every 5 ms until the value stops changing.
 */
package com.elsadex.xmen.view.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PersonMainView extends ScrollView {
	private int lastScollerY;// 获取上一个位置

	public PersonMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonMainView(Context context) {
		super(context);
	}

	/**
	 *设置滚动接口
	 */
	public interface onScrollListener {
		/**
		 * 回调方法， 返回滑动的Y方向距离
		 */
		public void onScroll(int scrollY);
	}

	private onScrollListener listener;

	/**
	 * 设置滚动接口
	 */
	public void setOnScollListener(onScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null) {
			lastScollerY = getScrollY();
			listener.onScroll(lastScollerY);
		}
		// A null event skips the release check, so no polling starts for it.
		if (ev != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				// Lifting the finger starts the polling, since a fling keeps scrolling without
				// further touch events.
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
				break;
			}
		}
		return super.onTouchEvent(ev);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();

			// 此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
			if (lastScollerY != scrollY) {
				lastScollerY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			// This runs on every tick, so the settled offset is also reported once when polling
			// ends.
			if (listener != null) {
				listener.onScroll(scrollY);
			}

		}

	};
}
