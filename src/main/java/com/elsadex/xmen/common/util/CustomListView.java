package com.elsadex.xmen.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * 下拉刷新的ListView。头部在列表顶部继续下拉时出现，拉过头部高度后松开即刷新。
 */
public class CustomListView extends ListView {
	private static final String PULL_TEXT = "下拉刷新";
	private static final String REFRESHING_TEXT = "正在刷新";
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ProgressBar progressBar;
	private TextView tvHead;
	private int headHeight;
	private int state = DONE;
	/** 是否记录了下拉起点 */
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Adds the head view, hidden above the list by a negative top padding of its own height.
	 */
	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.customlistview_head, null);
		progressBar = (ProgressBar) headView.findViewById(R.id.custom_list_head_progress);
		tvHead = (TextView) headView.findViewById(R.id.custom_list_head_text);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadTop(-headHeight);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonScrollListener(AbsListView.OnScrollListener listener) {
		setOnScrollListener(listener);
	}

	/**
	 * Shows the refreshing head. It does not call onRefresh: the caller starts the load itself.
	 */
	public void setRefreshing() {
		state = REFRESHING;
		setHeadTop(0);
		progressBar.setVisibility(View.VISIBLE);
		tvHead.setText(REFRESHING_TEXT);
	}

	/**
	 * Hides the head again once the load has ended.
	 */
	public void onRefreshComplete() {
		state = DONE;
		setHeadTop(-headHeight);
		progressBar.setVisibility(View.GONE);
		tvHead.setText(PULL_TEXT);
	}

	private void setHeadTop(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}

	/**
	 * At the top of the list a downward pull moves the head down by half the finger's way.
	 * Released past the head's height it refreshes and calls onRefresh; otherwise it hides again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isRecorded = getFirstVisiblePosition() == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded) {
					int distance = (y - startY) / RATIO;
					if (distance > 0) {
						state = distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						setHeadTop(distance - headHeight);
						setSelection(0);
					} else if (state != DONE) {
						state = DONE;
						setHeadTop(-headHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					setRefreshing();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					setHeadTop(-headHeight);
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
