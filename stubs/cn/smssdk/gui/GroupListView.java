// Stand-in for the SMS verification SDK's list view cn.smssdk.gui.GroupListView: a ListView of titled groups of text rows.
// A tap on a row reports its group and its position in the group; a tap on a group title reports position -1.
package cn.smssdk.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GroupListView extends ListView {

	public interface OnItemClickListener {
		void onItemClick(GroupListView parent, View view, int group, int position);
	}

	/** Per shown row: group index and position in the group (-1 for the group title). */
	private final List<int[]> index = new ArrayList<int[]>();

	private final List<String> texts = new ArrayList<String>();

	public GroupListView(Context context) {
		super(context);
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				if (listener != null && row >= 0 && row < index.size()) {
					listener.onItemClick(GroupListView.this, view, index.get(row)[0], index.get(row)[1]);
				}
			}
		});
	}

	/**
	 * Shows the groups: titles.get(g) above the rows rows.get(g).
	 */
	protected void setGroups(List<String> titles, List<List<String>> rows) {
		index.clear();
		texts.clear();
		for (int g = 0; g < titles.size(); g++) {
			index.add(new int[] { g, -1 });
			texts.add(titles.get(g));
			for (int p = 0; p < rows.get(g).size(); p++) {
				index.add(new int[] { g, p });
				texts.add(rows.get(g).get(p));
			}
		}
		setAdapter(new RowAdapter());
	}

	private final class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return texts.size();
		}

		@Override
		public Object getItem(int row) {
			return texts.get(row);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int row) {
			return index.get(row)[1] < 0 ? 0 : 1;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			TextView text = (TextView) convertView;
			boolean title = index.get(row)[1] < 0;
			if (text == null) {
				text = new TextView(getContext());
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, title ? 4 : 12,
						getResources().getDisplayMetrics());
				text.setPadding(pad * (title ? 3 : 1), pad, pad, pad);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, title ? 14 : 17);
				text.setTextColor(title ? Color.DKGRAY : Color.BLACK);
				if (title) {
					text.setBackgroundColor(Color.LTGRAY);
					text.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
			text.setText(texts.get(row));
			return text;
		}
	}
}
