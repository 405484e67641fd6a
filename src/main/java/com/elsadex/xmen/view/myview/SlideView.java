package com.elsadex.xmen.view.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * A list row that slides left to show its button (the view with id holder). The list it sits in
 * (ListViewCompat and its subclasses) hands it the touch events through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

	/** 收起状态 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 滑开状态 */
	public static final int SLIDE_STATUS_ON = 2;

	private LinearLayout viewContent;

	private View holder;

	private TextView textButton;

	private Scroller scroller;

	private OnSlideListener onSlideListener;

	private int touchSlop;

	private int downX, downY, lastX;

	/** 本次触摸是否在横向滑动 */
	private boolean isSliding;

	/** 本次触摸已被认定为纵向滑动 */
	private boolean isVertical;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater.from(context).inflate(R.layout.view_slide_row, this);
		viewContent = (LinearLayout) findViewById(R.id.slide_view_content);
		holder = findViewById(R.id.holder);
		textButton = (TextView) findViewById(R.id.slide_view_button);
	}

	public void setContentView(View view) {
		viewContent.removeAllViews();
		viewContent.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setButtonText(String text) {
		textButton.setText(text);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** 是否滑开 */
	public boolean isOpen() {
		return getScrollX() != 0 || (!scroller.isFinished() && scroller.getFinalX() != 0);
	}

	/**
	 * Closes the row at once.
	 */
	public void shrink() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Takes one touch event of the list this row sits in (the list's coordinates). Returns true
	 * while the touch slides the row sideways, so the list should not scroll or click with it.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downX = x;
				downY = y;
				lastX = x;
				isSliding = false;
				isVertical = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isSliding && !isVertical) {
					int dx = Math.abs(x - downX);
					int dy = Math.abs(y - downY);
					if (dx > touchSlop && dx > dy * 2) {
						isSliding = true;
						lastX = x;
						if (onSlideListener != null) {
							onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
						}
					} else if (dy > touchSlop) {
						isVertical = true;
					}
				}
				if (isSliding) {
					int scrollX = getScrollX() - (x - lastX);
					if (scrollX < 0) {
						scrollX = 0;
					} else if (scrollX > holder.getWidth()) {
						scrollX = holder.getWidth();
					}
					scrollTo(scrollX, 0);
				}
				lastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isSliding) {
					isSliding = false;
					// Past half of the button the row opens, otherwise it closes again.
					int newScrollX = getScrollX() > holder.getWidth() / 2 ? holder.getWidth() : 0;
					smoothScrollTo(newScrollX);
					if (onSlideListener != null) {
						onSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return isSliding;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
