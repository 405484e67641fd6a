/*
 * Binds a two-level room list of AddressInfoBean objects to an expandable list, with a check icon
 * on each group and child row. A bean's tag holds its checked state (0 empty box, 1 check mark).
 * Status 1 marks an entry that cannot be toggled and shows a toast instead, and a group's flag
 * picks its arrow image. Row clicks reach an OnClickCrotrol holding that row's positions: a group
 * click flips the group and pushes the new state to its children, a child click flips the child
 * and recomputes its group, and both then call notifyDataSetChanged. The adapter writes into the
 * caller's own beans, so the caller reads the selection straight from its lists.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AddressInfoBean;

import java.util.List;

public class SelectRoomAdapter extends BaseExpandableListAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Text color applied to every child row on each bind; group rows are never recolored here.
	 */
	private int color_child;
	private String room_is_select;
	/**
	 * listChild.get(i) holds the children of listGroup.get(i), and every method indexes both lists
	 * with the same group position.
	 */
	private List<AddressInfoBean> listGroup;
	private List<List<AddressInfoBean>> listChild;

	public SelectRoomAdapter(Context context, List<AddressInfoBean> listGroup, List<List<AddressInfoBean>> listChild) {
		super();
		this.listGroup = listGroup;
		this.listChild = listChild;
		this.context = context;
		// A null context leaves the inflater, color and toast text unset; the two row methods then
		// return null instead of a view, so rows only draw with a real context.
		if(context != null) {
			inflater = LayoutInflater.from(context);
			color_child = context.getResources().getColor(R.color.verifiry_code_registerActivity);
			room_is_select = context.getResources().getString(R.string.room_is_select);
		}
	}
	
	/**
	 * 添加数据源
	 */
	public void setData(List<AddressInfoBean> listGroup, List<List<AddressInfoBean>> listChild) {
		// Only swaps the references; the list is not redrawn until notifyDataSetChanged is called
		// on this adapter.
		this.listGroup = listGroup;
		this.listChild = listChild;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null rather than throwing when either index is past the end, e.g. child 3 of a
		// group with 3 children.
		return listChild != null && listChild.size() > groupPosition && listChild.get(groupPosition).size() > childPosition ? listChild.get(groupPosition).get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they shift whenever the lists change; hasStableIds reports
		// false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild viewHolderChild = null;
		View view = null;
		if(inflater != null && listChild != null && listGroup != null) {
			// A recycled row already carries its holder in its tag, so the findViewById lookups
			// run once per inflated view.
			if(convertView == null) {
				viewHolderChild = new ViewHolderChild();
				convertView = inflater.inflate(R.layout.expan_child_view, null);
				viewHolderChild.textContent = (TextView) convertView.findViewById(R.id.adapter_user_type_content);
				viewHolderChild.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_user_type_image);
				viewHolderChild.viewLine = convertView.findViewById(R.id.view_line);
				viewHolderChild.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.child_relative);
				convertView.setTag(viewHolderChild);
			}
			else {
				viewHolderChild = (ViewHolderChild) convertView.getTag();
			}
			// Despite its name, this local holds the children of the group at groupPosition.
			List<AddressInfoBean> listGroup = listChild.get(groupPosition);
			AddressInfoBean addressInfoBean = listGroup.get(childPosition);
			String content = addressInfoBean.getName();
			int childTag = addressInfoBean.getTag();
			viewHolderChild.textContent.setText(content);
			viewHolderChild.textContent.setTextColor(color_child);
			viewHolderChild.imageIcon.setVisibility(View.VISIBLE);
			// The icon is set on every bind because a recycled row may still show another child's
			// state.
			switch (childTag) {
			case 0:
				viewHolderChild.imageIcon.setImageResource(R.drawable.check_no_image);
				break;
			case 1:
				viewHolderChild.imageIcon.setImageResource(R.drawable.check_true);
			default:
				break;
			}
			// Hiding the divider under the last child leaves lines only between children of the
			// same group.
			if(isLastChild) {
				viewHolderChild.viewLine.setVisibility(View.GONE);
			}
			else {
				viewHolderChild.viewLine.setVisibility(View.VISIBLE);
			}
			// A fresh listener is made on each bind because recycled rows move to other positions,
			// and the earlier listener would toggle the wrong bean.
			viewHolderChild.relativeLayout.setOnClickListener(new OnClickCrotrol(childPosition, groupPosition));
			view = convertView;
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listChild != null && listChild.size() > groupPosition ?  listChild.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listGroup != null && listGroup.size() > groupPosition ? listGroup.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return listGroup != null ? listGroup.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGrooup viewHolderGrooup = null;
		View view = null;
		if(inflater != null && listGroup != null) {
			if(convertView == null) {
				viewHolderGrooup = new ViewHolderGrooup();
				convertView = inflater.inflate(R.layout.expan_group_view, null);
				viewHolderGrooup.textContent = (TextView) convertView.findViewById(R.id.adapter_user_type_content);
				viewHolderGrooup.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_user_type_image);
				viewHolderGrooup.imageArrow = (ImageView) convertView.findViewById(R.id.image_arrow);
				viewHolderGrooup.linearSelect = (LinearLayout) convertView.findViewById(R.id.group_linear);
				convertView.setTag(viewHolderGrooup);
			}
			else {
				viewHolderGrooup = (ViewHolderGrooup) convertView.getTag();
			}
			AddressInfoBean addressInfoBean = listGroup.get(groupPosition);
			String content = addressInfoBean.getName();
			int groupTag = addressInfoBean.getTag();
			// flag 0 shows the bottom arrow and 1 the top one; nothing in this adapter writes
			// flag, so only code outside the class changes the arrow.
			int flag = addressInfoBean.getFlag();
			viewHolderGrooup.textContent.setText(content);
			viewHolderGrooup.imageIcon.setVisibility(View.VISIBLE);
			switch (groupTag) {
			case 0:
				viewHolderGrooup.imageIcon.setImageResource(R.drawable.check_no_image);
				break;
			case 1:
				viewHolderGrooup.imageIcon.setImageResource(R.drawable.check_true);
			default:
				break;
			}
			switch (flag) {
			case 0:
				viewHolderGrooup.imageArrow.setImageResource(R.drawable.image_bottom);
				break;
			case 1:
				viewHolderGrooup.imageArrow.setImageResource(R.drawable.image_top);
			default:
				break;
			}
			// Rebuilt on each bind for the same recycling reason as the child listener.
			viewHolderGrooup.linearSelect.setOnClickListener(new OnClickCrotrol(groupPosition));
			view = convertView;
		}
		return view;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 改变子节点的状态
	 * @param groupPosition
	 * @param groupTag
	 */
	private void updateChildStatus(int groupPosition, int groupTag) {
		// groupTag is the group's tag from before the toggle, so every child gets the group's new
		// value: old 0 makes all children 1, old 1 makes all 0. Any other value leaves the
		// children unchanged. A child with status 1, which a child click cannot toggle, keeps its
		// tag.
		if(listChild != null && listChild.size() > groupPosition) {
			List<AddressInfoBean> list = listChild.get(groupPosition);
			if(list != null) {
				int size = list.size();
				for(int i = 0; i < size; i ++) {
					if(list.get(i).getStatus() == 1) {
						continue;
					}
					if(groupTag == 0) {
						list.get(i).setTag(1);
					}
					else if(groupTag == 1) {
						list.get(i).setTag(0);
					}
				}
			}
		}
	}
	
	/**
	 * 当组对应的子项内容全部选中时，选中组 
	 * 有任一子项未选中时，取消选中组 
	 */
	private void updataGroupStatus(int childPosition, int groupPosition) {
		// Requiring childPosition to be in range also means the list has at least one child, so an
		// empty group is never marked checked here.
		if(listChild != null && listChild.size() > groupPosition && listChild.get(groupPosition) != null && listChild.get(groupPosition).size() > childPosition) {
			List<AddressInfoBean> list = listChild.get(groupPosition);
			if(list != null) {
				// Any child with tag 0 unchecks the group, so tags [1,0,1] stop at the second
				// child and give 0, while [1,1,1] gives 1; status-1 children count by their tag
				// like the rest.
				int tag = 1;
				int size = list.size();
				for(int i = 0; i < size; i ++) {
					AddressInfoBean postInfo = list.get(i);
					int childTag = postInfo.getTag();
					if(childTag == 0) {
						tag = 0;
						break;
					}
				}
				if(tag == 1) {
					if(listGroup != null && listGroup.size() > groupPosition) {
						listGroup.get(groupPosition).setTag(1);
					}
				}
				else if(tag == 0) {
					if(listGroup != null && listGroup.size() > groupPosition) {
						listGroup.get(groupPosition).setTag(0);
					}
				}
			}
		}
	}
	
	private static final class ViewHolderGrooup {
		private TextView textContent;
		private ImageView imageIcon;
		private ImageView imageArrow;
		private LinearLayout linearSelect;
	}
	
	private static final class ViewHolderChild {
		private TextView textContent;
		private ImageView imageIcon;
		private RelativeLayout relativeLayout;
		private View viewLine;
	}

	private final class OnClickCrotrol implements View.OnClickListener {
		/**
		 * The group-only constructor leaves childPosition at 0; it is read only for child rows,
		 * which always use the two-argument constructor.
		 */
		private int childPosition;
		private int groupPosition;
		
		public OnClickCrotrol(int groupPosition) {
			super();
			this.groupPosition = groupPosition;
		}

		public OnClickCrotrol(int childPosition, int groupPosition) {
			super();
			this.childPosition = childPosition;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View view) {
			if(view != null){
				// The clicked view's id, not the constructor that was used, decides whether this
				// is a child click or a group click.
				int key = view.getId();
				switch (key) {
				case R.id.child_relative:
					int statusChild = 0;
					if(listChild != null && listChild.size() > groupPosition && listChild.get(groupPosition) != null && listChild.get(groupPosition).size() > childPosition) {
						List<AddressInfoBean> list = listChild.get(groupPosition);
						AddressInfoBean postInfo = list.get(childPosition);
						statusChild = postInfo.getStatus();
						// A status-1 child cannot be toggled: the toast shows and break leaves the
						// switch, so neither the child nor the group changes and nothing is
						// redrawn.
						if(statusChild == 1) {
							Toast.makeText(context, room_is_select, Toast.LENGTH_SHORT).show();
							break;
						}
						int childTag = postInfo.getTag();
						if(childTag == 0) {
							listChild.get(groupPosition).get(childPosition).setTag(1);
						}
						else if(childTag == 1){
							listChild.get(groupPosition).get(childPosition).setTag(0);
						}
						// The group is recomputed after the child flips, so checking the last
						// unchecked child of three also checks the group.
						updataGroupStatus(childPosition, groupPosition);
						// Redraws every row so the child icon and its group's icon both show the
						// new tags.
						notifyDataSetChanged();
					}
					break;
				case R.id.group_linear:
					int status = 0;
					if(listGroup != null && listGroup.size() > groupPosition) {
						status = listGroup.get(groupPosition).getStatus();
						// As with children, a status-1 group only shows the toast; its tag and its
						// children stay as they were.
						if(status == 1) {
							Toast.makeText(context, room_is_select, Toast.LENGTH_SHORT).show();
							break;
						}
						int groupTag = listGroup.get(groupPosition).getTag();
						if(groupTag == 0) {
							listGroup.get(groupPosition).setTag(1);
						}
						else if(groupTag == 1){
							listGroup.get(groupPosition).setTag(0);
						}
						// Passes the tag read before the flip, e.g. old 0 turns the group to 1 and
						// then sets each toggleable child to 1.
						updateChildStatus(groupPosition, groupTag);
						notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
