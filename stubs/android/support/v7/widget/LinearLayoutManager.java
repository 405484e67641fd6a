// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager: tells a RecyclerView to lay its items out in a row or a column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;

	/** HORIZONTAL, or 1 for a column (the default). */
	int orientation = 1;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
