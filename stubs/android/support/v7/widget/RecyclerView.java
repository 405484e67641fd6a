// Stand-in for the support library's android.support.v7.widget.RecyclerView (with Adapter, ViewHolder, LayoutManager):
// a small list that creates and binds a view holder per item of its adapter and lays them out in a scrolling row or
// column (per its LinearLayoutManager; a column without one). notifyDataSetChanged rebinds every item, reusing holders
// of the same view type.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends FrameLayout {

	private LayoutManager layoutManager;

	private Adapter adapter;

	/** The scroll view (HorizontalScrollView or ScrollView) and the row or column in it. */
	private FrameLayout scroller;

	private LinearLayout items;

	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		bind();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.views.remove(this);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.views.add(this);
		}
		bind();
	}

	/**
	 * Scrolls so that the item at that position shows, once it has been laid out.
	 */
	public void scrollToPosition(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				if (items != null && position >= 0 && position < items.getChildCount()) {
					View child = items.getChildAt(position);
					if (scroller instanceof HorizontalScrollView) {
						scroller.scrollTo(child.getLeft(), 0);
					} else {
						scroller.scrollTo(0, child.getTop());
					}
				}
			}
		});
	}

	/**
	 * Makes the row or column again from the adapter.
	 */
	@SuppressWarnings("unchecked")
	void bind() {
		boolean horizontal = layoutManager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layoutManager).orientation == LinearLayoutManager.HORIZONTAL;
		if (scroller == null || (scroller instanceof HorizontalScrollView) != horizontal) {
			removeAllViews();
			scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
			items = new LinearLayout(getContext());
			items.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			scroller.addView(items, new LayoutParams(horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
					horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
			addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		Map<Integer, ArrayDeque<ViewHolder>> pool = new HashMap<Integer, ArrayDeque<ViewHolder>>();
		for (ViewHolder holder : holders) {
			if (!pool.containsKey(holder.viewType)) {
				pool.put(holder.viewType, new ArrayDeque<ViewHolder>());
			}
			pool.get(holder.viewType).add(holder);
		}
		holders.clear();
		items.removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemCount();
		for (int position = 0; position < count; position++) {
			int viewType = adapter.getItemViewType(position);
			ViewHolder holder = pool.containsKey(viewType) ? pool.get(viewType).poll() : null;
			if (holder == null) {
				holder = adapter.onCreateViewHolder(items, viewType);
				holder.viewType = viewType;
			}
			adapter.onBindViewHolder(holder, position);
			if (holder.itemView.getParent() != null) {
				((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
			}
			if (holder.itemView.getLayoutParams() == null) {
				holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
			}
			items.addView(holder.itemView);
			holders.add(holder);
		}
	}

	public abstract static class LayoutManager {
	}

	public abstract static class ViewHolder {

		public final View itemView;

		int viewType;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		/** The RecyclerViews showing this adapter. */
		final List<RecyclerView> views = new ArrayList<RecyclerView>();

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView view : new ArrayList<RecyclerView>(views)) {
				view.bind();
			}
		}
	}
}
