// Stand-in for the wheel-picker library's kankan.wheel.widget.WheelView: a small picker that draws its adapter's
// current item in the middle with its neighbours above and below. A drag moves it by the items dragged over, a tap
// above or below the middle moves it one item; each change tells the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint linePaint = new Paint();

	private WheelViewAdapter adapter;

	private int currentItem = 0;

	private int visibleItems = 5;

	private float downY;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
	}

	/**
	 * Shows the adapter's items; the current item stays as it was.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item; an index outside the adapter's items is ignored. A change tells the
	 * changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemHeight() {
		return Math.max(1, (int) (textPaint.getTextSize() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, (int) textPaint.measureText(adapter.getItemText(i).toString()));
		}
		width += getPaddingLeft() + getPaddingRight() + itemHeight();
		int height = itemHeight() * Math.max(1, visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		float baseline = centerY - (textPaint.ascent() + textPaint.descent()) / 2f;
		int side = getHeight() / itemHeight / 2 + 1;
		for (int i = currentItem - side; i <= currentItem + side; i++) {
			if (i >= 0 && i < adapter.getItemsCount()) {
				textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
				textPaint.setFakeBoldText(i == currentItem);
				canvas.drawText(adapter.getItemText(i).toString(), x, baseline + (i - currentItem) * itemHeight,
						textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				int itemHeight = itemHeight();
				float dy = event.getY() - downY;
				int target;
				if (Math.abs(dy) > itemHeight / 2f) {
					// Dragging up brings later items into the middle.
					target = currentItem - Math.round(dy / itemHeight);
				} else {
					float centerY = getHeight() / 2f;
					if (event.getY() < centerY - itemHeight / 2f) {
						target = currentItem - 1;
					} else if (event.getY() > centerY + itemHeight / 2f) {
						target = currentItem + 1;
					} else {
						target = currentItem;
					}
					performClick();
				}
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, target)));
				return true;
			default:
				return true;
		}
	}
}
