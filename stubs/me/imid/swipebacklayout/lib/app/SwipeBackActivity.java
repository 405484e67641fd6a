// Stand-in for the swipe-back library's me.imid.swipebacklayout.lib.app.SwipeBackActivity: a FragmentActivity that
// finishes when, while swipe-back is enabled, a touch starting at the left edge is dragged a third of the width to the right.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;

public class SwipeBackActivity extends FragmentActivity {

	private boolean swipeBackEnable = true;

	/** Whether the touch going on began at the left edge. */
	private boolean fromEdge;

	private float downX;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float edge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					getResources().getDisplayMetrics());
			downX = event.getX();
			fromEdge = swipeBackEnable && downX <= edge;
		} else if (event.getAction() == MotionEvent.ACTION_UP && fromEdge) {
			fromEdge = false;
			int width = getWindow().getDecorView().getWidth();
			if (swipeBackEnable && width > 0 && event.getX() - downX > width / 3f) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
