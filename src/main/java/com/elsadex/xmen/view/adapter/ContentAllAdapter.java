/*
 * Renders comment rows from maps keyed "type", "userName", "content", "customerOwnerUserName" and
 * "commentOwnerId" as colored HTML in one TextView per row. getView picks a format per row: type
 * "1" is a direct comment drawn with the text view's original layout. Any other type is a reply
 * indented 70 pixels, and a reply with a positive commentOwnerId also names the user being replied
 * to.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;

import java.util.List;
import java.util.Map;

/**
 * Description：全部评论adapter
 */
public class ContentAllAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
	public ContentAllAdapter(Context context,List<Map<String, Object>> list){
		super();
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list reports 0; the empty check gives the same result size() would.
		return (list!=null && list.size()!=0)?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if(context==null||list==null)
			return null;
		String type=(String) list.get(position).get("type");
		LayoutInflater mInflater=LayoutInflater.from(context);
		View view = null;
		if(convertView!=null){
			view=convertView;
		}else{
			view=mInflater.inflate(R.layout.commentss, null);
		}
		TextView content=(TextView) view.findViewById(R.id.commentsContentss);
		// The first time a row view is seen, its XML layout params are saved in the tag, so a
		// recycled view that received the 70px indent can be put back for a direct comment.
		if(content.getTag()==null)
			content.setTag(content.getLayoutParams());
		
		/* leftMargin,topMargin,rightMargin,bottomMargin */
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, not dp, so the indent looks different at different screen
		// densities.
		lp.setMargins(70, 0, 0, 0);
		String name = (String) list.get(position).get("userName");
		String contents = (String) list.get(position).get("content");
		String names = (String) list.get(position).get("customerOwnerUserName");
		
		// With the constant first, a missing "type" falls into the reply branch instead of
		// throwing.
		if ("1".equals(type))// 1表示直接评论 2表示回复
		{
			// 情况1，直接评论
			content.setLayoutParams((ViewGroup.LayoutParams) content.getTag());
			content.setText(Html.fromHtml("<font color=\"#007AFF\">" + name + "</font>" + ": " + "<font color=\"#3c3c3c\">"
					+ contents + "</font>"));
		} else {
			// 情况2，回复
			System.out.println("++++++++++------+++++++"+ list.get(position).get("commentOwnerId"));
			// The value is unboxed from Integer, so the map must hold an Integer here. For
			// example, 5 gives "A 回复 B: text" and 0 gives "A: text", both indented.
			if((Integer)list.get(position).get("commentOwnerId")>0){
				content.setLayoutParams(lp);
				content
						.setText(Html
								.fromHtml("<font color=\"#007AFF\">"
										+ name
										+ "</font> <font color=\"#3c3c3c\">回复 </font> <font color=\"#009e96\">"
										+ names
										+ "</font>: "
										+ "<font color=\"#3c3c3c\">"
										+ contents
										+ "</font>"));
			}else{
				// When there is no replied-to owner, the reply shows the same text as a direct
				// comment but keeps the indent.
				content.setLayoutParams(lp);
				content.setText(Html.fromHtml("<font color=\"#007AFF\">" + name + "</font>" + ": " + "<font color=\"#3c3c3c\">"
						+ contents + "</font>"));
				
			}
			
		}
		return view;
	}

}
