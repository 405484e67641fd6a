/*
 * Turns a list of MessageInfo entries into swipeable list rows and sends taps on those rows either
 * to other screens or to a server-side delete. Each row is a SlideView that wraps an inflated item
 * layout, and a ViewHolder is kept on the SlideView's tag. getView fills the row, and setUserName
 * and setWay turn the message type and content type into the two caption texts. A fresh
 * deleteListener is bound to each tappable view on every bind. All listeners share the infos list,
 * the userId read at construction and the tag copied from the first message.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.GoodsRecordActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.myview.SlideView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageDetailAdapter extends BaseAdapter{

	private static final String TAG = "MessageDetailAdapter";
	private Context context;
	List<MessageInfo> infos = null;
	LayoutInflater inflater;
	/**
	 * Built from the context in the constructor, and used in the delete callback to drop the
	 * message at its current index before the entry leaves infos.
	 */
	private MessageCache mssageCache;  //缓存
	/**
	 * The row last reported as slid open, so opening a different row shrinks the earlier one.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	private int imageSizeIcon; //头像大小
	private int imageSizePost; //帖子图标大小
	private String userId;
	/**
	 * Copied from the first message only, and passed to listeners: 0 makes the post area open a
	 * post detail screen, 1 makes it open an order record screen. getDate does not recompute it.
	 */
	private int tag =0; 
	String postName;

	public MessageDetailAdapter(Context context,List<MessageInfo> infos) {
		if (context != null) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			mssageCache = new MessageCache(context);
			// Converts dp to pixels with rounding: at density 2.0 the icon is 40*2+0.5 = 80.5, so
			// 80 px, and the post image is 90 px.
			float scale = context.getResources().getDisplayMetrics().density;
			imageSizeIcon = (int)(40.0F*scale + 0.5);
			imageSizePost = (int)(45.0F*scale + 0.5);
		}
		if (infos != null) {
			this.infos = infos;
		}
		// Read once here and later sent as the user id with delete requests; it stays null when no
		// user info is present.
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			userId = LoginInfoManage.getInstance().getUserInfo().get("id").toString();
		}
		if (infos != null && infos.size() > 0) {
			tag = infos.get(0).getTag();
		} 
	}

	/**
	 * Only swaps the list reference; callers must call notifyDataSetChanged themselves, as the
	 * delete callback does.
	 */
	public void getDate(List<MessageInfo> infos){
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no data no row is built, so getView returns null.
		if (infos == null || infos.size() == 0) {
			return null;
		}
		MessageInfo info = infos.get(position);
		 // Recycled rows are the SlideViews created below, so the cast holds for convertView from
		 // this adapter.
		 SlideView slideView = (SlideView)convertView;
		 ViewHolder holder = null;
         if (slideView == null) {
        	 holder = new ViewHolder();
        	 View itemView = inflater.inflate(R.layout.messagedetailtem, null);
             slideView = new SlideView(context);
             slideView.setContentView(itemView);
             holder.ivHeadPath = (ImageView)slideView.findViewById(R.id.ivHeadPath);
             holder.tvUserName = (TextView)slideView.findViewById(R.id.tvUserName);
             holder.tvTime = (TextView)slideView.findViewById(R.id.tvTime);
             holder.tvWay = (TextView)slideView.findViewById(R.id.tvWay);
             holder.ivPostImage = (ImageView)slideView.findViewById(R.id.ivPostImage);
             holder.tvOwnerName = (TextView)slideView.findViewById(R.id.tvPostUserName);
             holder.tvPostContent = (TextView)slideView.findViewById(R.id.tvPostContent);
             holder.delelteGroup = (RelativeLayout)slideView.findViewById(R.id.holder);
             holder.rLayoutPost = (RelativeLayout)slideView.findViewById(R.id.rLayoutPost);
             // One listener per new row; all of them share mLastSlideViewWithStatusOn through the
             // adapter.
             slideView.setOnSlideListener(new SlideView.OnSlideListener()
 			 {
 				@Override
 				public void onSlide(View view, int status) 
 				{
 					if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) 
 						mLastSlideViewWithStatusOn.shrink();
 					// Only a status of 2 records the view as the open row; other statuses leave
 					// the record unchanged.
 					if (status == 2) 
 						mLastSlideViewWithStatusOn = (SlideView)view;
 				}
 				});
             // Keeping the holder on the tag lets recycled rows skip the findViewById lookups.
             slideView.setTag(holder);
		} else {
			holder = (ViewHolder)slideView.getTag();
		}
         // A recycled row may have been left slid open, so it is closed before it is reused for
         // another position.
         slideView.shrink();
        String path = info.getHeaderPath();
		ImageLoaderHelper.setImageWithImagePath(path, holder.ivHeadPath, context, imageSizeIcon,imageSizeIcon);
		// Listeners are rebuilt on every bind so they carry the position this row now shows.
		holder.ivHeadPath.setOnClickListener(new deleteListener(position,tag));
		holder.tvUserName.setOnClickListener(new deleteListener(position,tag));
		setUserName(holder.tvUserName, info);
		setWay(holder.tvWay, info);
		// messageTime is expected as epoch milliseconds in a string; if parsing fails, for example
		// on null or non-digit text, the raw value is shown instead.
		try{
			Date date = new Date(Long.parseLong(info.getMessageTime()));
			SimpleDateFormat simp = new SimpleDateFormat("MM-dd HH:mm");
			holder.tvTime.setText(simp.format(date));
		}catch(Exception e){
			holder.tvTime.setText(info.getMessageTime());
			Log.e("MessageDetailAdapter", "Exception getView position :" +e+ position);
		}
	
		// The post image is only loaded when the message has images; otherwise it is cleared so a
		// recycled view does not keep the image it showed before.
		List<ImageInfoBean> listImage = info.getListImage();
		if (listImage != null && listImage.size() > 0 ) {
			String paths = listImage.get(0).getPath();
			ImageLoaderHelper.setImageWithImagePath(paths, holder.ivPostImage, context,imageSizePost,imageSizePost);
		} else {
			holder.ivPostImage.setImageDrawable(null);
		}
		holder.tvOwnerName.setText(info.getPostName());
		holder.tvPostContent.setText(info.getPostContent());
		// This constructor captures the message id and the MessageInfo object at bind time, for
		// the delete request and for finding the entry again later.
		holder.delelteGroup.setOnClickListener(new deleteListener(position,this));
		holder.rLayoutPost.setOnClickListener(new deleteListener(position,tag));
        return slideView;
	}

	
	 /**
	  * 设置方式
	  * @param tvContent
	  * @param info
	  */
	private void setWay(TextView tvContent,MessageInfo info) {
		// The messageType string is parsed as an integer. Types 1, 4 and 8 show a label for
		// content type 0 or 1, or the message body for content type 3. Type 3 shows the forward_to
		// string and type 5 the right_to string. Other types leave the view empty. A non-numeric
		// messageType throws NumberFormatException from Integer.valueOf.
		if (tvContent == null || info == null || context == null ) {
			return ;
		}
		String responseTo = context.getResources().getString(R.string.forward_to);
		String commentTo = context.getResources().getString(R.string.right_to);
		// Cleared first so that a recycled view whose case sets nothing does not keep the previous
		// row's text.
		tvContent.setText("");
		int contentType = info.getContentType();
		String messageType = info.getMessageType();
		if (messageType != null) {
			switch (Integer.valueOf(messageType)) {
			case 1:
				if (contentType == 0) {
					tvContent.setText("[图片]");
				}else if (contentType == 1){
					tvContent.setText("[语音]");
				}else if (contentType == 3) {
					StringBuffer sp = new StringBuffer();
					sp.append(info.getMessageBody());
					tvContent.setText(sp.toString());
				}
				break;
			case 2:
				break;
			case 3:
				StringBuffer sb = new StringBuffer();
				sb.append(responseTo);
				tvContent.setText(sb.toString());
				break;
			case 4:
				if (contentType == 0) {
					tvContent.setText("[图片]");
				}else if (contentType == 1){
					tvContent.setText("[语音]");
				}else if (contentType == 3) {
					StringBuffer sp = new StringBuffer();
					sp.append(info.getMessageBody());
					tvContent.setText(sp.toString());
				}
				break;
			case 5:
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(commentTo);
				tvContent.setText(stringBuffer.toString());
				break;
			case 6:
				break;
			case 8:
				if (contentType == 0) {
					tvContent.setText("[图片]");
				}else if (contentType == 1){
					tvContent.setText("[语音]");
				}else if (contentType == 3) {
					StringBuffer sp = new StringBuffer();
					sp.append(info.getMessageBody());
					tvContent.setText(sp.toString());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Types 1, 3 and 5 show the owner name, type 4 appends comment_to and type 8 appends
	 * answer_to. Types 2 and 6 and unknown types leave the view empty after it is cleared below.
	 */
	private void setUserName(TextView tvContent,MessageInfo info) {
		if (tvContent == null || info == null || context == null ) {
			return ;
		}
		String commentTo = context.getResources().getString(R.string.comment_to);
		String answerTo = context.getResources().getString(R.string.answer_to);
		tvContent.setText("");
		String messageType = info.getMessageType();
		if (messageType != null) {
			switch (Integer.valueOf(messageType)) {
			case 1: 
				tvContent.setText(info.getOwnerName());
				break;
			case 2:  
				break;
			case 3:   
				tvContent.setText(info.getOwnerName());
				break;
			case 4:
				StringBuffer sb = new StringBuffer();
				sb.append(info.getOwnerName());
				sb.append(commentTo);
				tvContent.setText(sb.toString());
				break;
			case 5:
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(info.getOwnerName());
				tvContent.setText(stringBuffer.toString());
				break;
			case 6:
				break;
			case 8:
				StringBuffer sbs = new StringBuffer();
				sbs.append(info.getOwnerName());
				sbs.append(answerTo);
				tvContent.setText(sbs.toString());
				break;
			default:
				break;
			}
		}
	}


	private class ViewHolder{
		ImageView ivHeadPath;
		TextView tvUserName;
		TextView tvTime;
		TextView tvWay;
		ImageView ivPostImage;
		TextView tvOwnerName;
		TextView tvPostContent;
		ViewGroup delelteGroup;
		RelativeLayout rLayoutPost;
	}
	
	
	/**
	 * One class serves all four clickable views. The (position, tag) constructor feeds the
	 * navigation cases, and the (position, adapter) constructor feeds the delete case through
	 * messageIds, deleteInfo and adapter.
	 */
	private class deleteListener implements View.OnClickListener{
		private String messageIds;
		private int deletePosition;
		private MessageInfo deleteInfo;
		private MessageDetailAdapter adapter;
		private int userPosition;
		private int tag;
		private boolean IsEnd = false;
		public deleteListener(int postition,int p){
			userPosition = postition;
			tag = p;
		}
	
		public deleteListener(int postition,MessageDetailAdapter adapter){
			if (adapter != null && infos != null && infos.size() > 0) {
				this.deletePosition = postition;
				this.deleteInfo = infos.get(postition);
				this.adapter = adapter;
				String sendId = infos.get(postition).getMessageId();
				// The id is sent with a trailing separator, so message id 42 becomes "42;".
				this.messageIds = sendId+";";
			}
		}
		@Override
		public void onClick(View v) {
			if (v != null) {
				// The clicked view's id picks the action, because the same listener type is
				// attached to different views.
				switch (v.getId()) {
				case R.id.ivHeadPath:
				case R.id.tvUserName:
					MessageInfo personinfo = infos.get(userPosition);
					if (personinfo != null) {
						String ownId = personinfo.getOwnerId();
						String ownUserName = personinfo.getOwnerName();
						String path = personinfo.getHeaderPath();
						PostInfo postInfo = new PostInfo();
						// The owner id must be numeric, since it is parsed into the PostInfo
						// customer id passed to the profile screen.
						postInfo.setCustomerId(Integer.parseInt(ownId));
						postInfo.setUserName(ownUserName);
						postInfo.setHeaderPath(path);
						Intent userIntent = new Intent(context,PersonalHomepagerActivity.class);
						Bundle bundlePersonal = new Bundle();
						bundlePersonal.putSerializable("list", postInfo);
						userIntent.putExtras(bundlePersonal);
						context.startActivity(userIntent);
					}
					break;
				case R.id.rLayoutPost:
					MessageInfo postInfo = infos.get(userPosition);
					// With tag 0 the post fields are copied into a PostInfo. posterId has to parse
					// as an integer, while posterType is parsed only when it is present.
					if (postInfo != null && tag == 0) {
						String posterId = postInfo.getPostId();
						String userName = postInfo.getPostName();
						String postContent = postInfo.getPostContent();
						String postType = postInfo.getPosterType();
						String title = postInfo.getTitle();
						List<ImageInfoBean> listImage = postInfo.getListImage();
						PostInfo postInfos = new PostInfo();
						postInfos.setPosterId(Integer.parseInt(posterId));
						postInfos.setUserName(userName);
						if (postType != null) {
							postInfos.setPosterType(Integer.parseInt(postType));
						}
						postInfos.setPosterContent(postContent);
						postInfos.setPostTitle(title);
						postInfos.setListImageInfoBean(listImage);
						Intent userIntent = new Intent(context,DetailActivity.class);
						// Posts of type "2" open DetailPostActivity; all other post types,
						// including a missing one, open DetailActivity.
						if (postType !=null && postType.equals("2")) {
							userIntent = new Intent(context,DetailPostActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", postInfos);
						userIntent.putExtras(bundle);
						context.startActivity(userIntent);
					}else if(tag == 1 && postInfo != null && context != null){
						String content = postInfo.getMessageBody();
						if (content != null && content.contains(context.getResources().getString(R.string.show_publish_buy_orderd))) {
							Intent intentNotPay = new Intent(context, GoodsRecordActivity.class);
							Bundle bundleNotPay = new Bundle();
							bundleNotPay.putInt("flag", 1);
							bundleNotPay.putInt("status", 1);
							intentNotPay.putExtras(bundleNotPay);
							context.startActivity(intentNotPay);
						}else if(content != null && content.contains(context.getResources().getString(R.string.show_publish_buy_payed))){
							Intent intentNotSend = new Intent(context, GoodsRecordActivity.class);
							Bundle bundleNotSend = new Bundle();
							bundleNotSend.putInt("flag", 1);
							bundleNotSend.putInt("status", 2);
							intentNotSend.putExtras(bundleNotSend);
							context.startActivity(intentNotSend);
						}else if(content != null && content.contains(context.getResources().getString(R.string.show_publish_sell_send))){
							Intent intentGet = new Intent(context, GoodsRecordActivity.class);
							Bundle bundleGet = new Bundle();
							bundleGet.putInt("flag", 0);
							bundleGet.putInt("status", 3);
							intentGet.putExtras(bundleGet);
							context.startActivity(intentGet);
						}else if(content != null && content.contains(context.getResources().getString(R.string.show_publish_buy_get))){
							Intent intentNotComment = new Intent(context, GoodsRecordActivity.class);
							Bundle bundleNotComment = new Bundle();
							bundleNotComment.putInt("flag", 1);
							bundleNotComment.putInt("status", 4);
							intentNotComment.putExtras(bundleNotComment);
							context.startActivity(intentNotComment);
						}
					}
					break;
				case R.id.holder:
					// IsEnd blocks repeat taps on this listener while a delete request is pending,
					// and either callback resets it.
					if (!IsEnd) {
						IsEnd = true;
						XMenModel.getInstance().getPushService().doMessage(userId, messageIds, "1",
		                new CallbackListener() {
		                    @Override
		                    public void onError(String error) {
		                        IsEnd = false;
		                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		                    }
		                    @Override	
		                    public void onCallback(Object response) {
		                    	if ( context !=null) {
		                    		Toast.makeText(context, context.getResources().getString(R.string.MESSAGE_DELETE_SUCCESS), Toast.LENGTH_SHORT).show();
								}
		                    	
		                    	IsEnd = false;
		                    	if (mssageCache != null) {
									// The entry is found again by identity rather than by the
									// bound position, because earlier removals may have shifted
									// it. An index of -1 means it is already gone, and the list is
									// left untouched.
									deletePosition = infos.indexOf(deleteInfo);
									if (deletePosition >= 0) {
										// The cache is updated before removal so that
										// deletePosition still points at the same entry in infos.
										mssageCache.deteleMessage(deletePosition, infos);
										infos.remove(deletePosition);
										adapter.getDate(infos);
										adapter.notifyDataSetChanged();
									}
								}
		                    }
		          });
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
