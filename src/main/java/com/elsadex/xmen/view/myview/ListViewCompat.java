package com.elsadex.xmen.view.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose SlideView rows slide open under the finger. A touch that only closes an open row
 * turns isClick off, so that the item click it ends in can be told apart (the item click handlers
 * turn it on again).
 */
public class ListViewCompat extends ListView {

	/** 手指按下的行 */
	private SlideView focusedItemView;

	/** 本次触摸的行正在横向滑动 */
	private boolean isSliding;

	/** 本次触摸只是收起了滑开的行 */
	private boolean isClosing;

	private boolean isClick = true;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean getIsClick() {
		return isClick;
	}

	public void setIsClick(boolean isClick) {
		this.isClick = isClick;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch passes here first, also one that starts on a clickable view of a row.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
			// A touch that closes a row is kept from the row's own clickable views.
			if (isClosing) {
				super.onInterceptTouchEvent(ev);
				return true;
			}
		} else if (forwardToRow(ev)) {
			// The row takes the rest of the touch from the view it started on.
			startSliding();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			if (isSliding) {
				forwardToRow(ev);
				return true;
			}
			if (forwardToRow(ev)) {
				startSliding();
				// The list lets go of the touch: no scrolling and no item click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		isSliding = false;
		isClosing = false;
		focusedItemView = null;
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position != INVALID_POSITION) {
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof SlideView) {
				focusedItemView = (SlideView) child;
			}
		}
		// A touch on the open row's button is left to the button.
		if (focusedItemView != null && focusedItemView.isOpen()
				&& ev.getX() >= focusedItemView.getRight() - focusedItemView.getScrollX()) {
			focusedItemView = null;
			return;
		}
		// Any other touch while a row is open only closes that row.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof SlideView && ((SlideView) child).isOpen()) {
				((SlideView) child).shrink();
				isClosing = true;
			}
		}
		isClick = !isClosing;
		if (focusedItemView != null && !isClosing) {
			focusedItemView.onRequireTouchEvent(ev);
		}
	}

	private void startSliding() {
		isSliding = true;
		// A ScrollView around the list must not take the touch either.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 把触摸事件交给按下的行, true while that row slides */
	private boolean forwardToRow(MotionEvent ev) {
		if (focusedItemView == null || isClosing) {
			return false;
		}
		return focusedItemView.onRequireTouchEvent(ev);
	}
}
