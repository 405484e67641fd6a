/*
 * A ScrollView that reports its vertical scroll offset to one listener, both while it is touched
 * and while it keeps moving after the finger lifts. Each touch event sends the current offset at
 * once. On ACTION_UP a Handler starts polling every 5 ms and keeps posting to itself until two
 * reads of getScrollY() match, reporting every read including the last.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {
	
	private int lastScrollY;
    /**
     * Each tick compares the new offset with lastScrollY. For example, reads of 340, 360 and 360
     * after a release at 300 give three reports and stop polling on the second 360.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
            	onScrollListener.onScroll(scrollY);
            }
        };
    };
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
    private OnScrollListener onScrollListener;
	
    
	public CustomerScrollView(final Context context) {
        this(context, null);
    }
	
	public CustomerScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public CustomerScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Recording the offset here gives the polling after release its starting value to
            // compare against.
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
                break;
        }
        return super.onTouchEvent(ev);
    }
    

}
