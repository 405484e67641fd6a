/*
 * Binds a list of PrivateLetter entries into swipe-to-reveal rows for a message screen. Positions
 * 0 to 4 are fixed category rows whose header path holds a drawable resource id. Later positions
 * are private conversations showing avatar, name, preview, time and unread count. All rows share
 * mLastSlideViewWithStatusOn, so opening one row collapses the one opened before. Tapping a row's
 * revealed button asks the push service to mark messages read, and only its success callback
 * clears MessageCache, updates the list and calls notifyDataSetChanged, with the user id read once
 * from LoginInfoManage at construction.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PrivateLetter;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.myview.SlideView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private List<PrivateLetter> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction, so every later request uses the id that was logged in when the
	 * adapter was built.
	 */
	private String userId;
	private MessageCache messageChche;
	/**
	 * Cache list picked by the latest category click; onClick assigns it and then copies it to a
	 * final local for the async callback.
	 */
	private List<MessageInfo> info;

	// 显示的图片大小
	private int imageSize;
	/**
	 * Labels are read from string resources once in the constructor; clear becomes the swipe
	 * button text on every bind.
	 */
	private String clear;
	private String comment;
	private String forward;
	private String right;
	private String get;
	private String systemMessage;

	/**
	 * With a null context the inflater, cache and labels stay null and getView returns null for
	 * every row; a null list leaves list null, so getCount reports 0.
	 */
	public MessageListAdapter(Context context, List<PrivateLetter> list) {
		this.context = context;
		this.userId = LoginInfoManage.getInstance().getUserInfo().get("id")
				+ "";
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
			this.messageChche = new MessageCache(context);
			this.clear = context.getResources().getString(R.string.clear);
			this.comment = context.getResources().getString(R.string.ping);
			this.forward = context.getResources().getString(R.string.zhuan);
			this.right = context.getResources()
					.getString(R.string.right);
			this.get = context.getResources().getString(R.string.shoule);
			this.systemMessage = context.getResources().getString(
					R.string.system_message);
			final float scale = context.getResources().getDisplayMetrics().density;
			// 40 dp converted to pixels with rounding: at density 3.0 this is (int)(120.5) = 120,
			// used as the avatar size.
			imageSize = (int) (40 * scale + 0.5);

		}
		if (list != null) {
			this.list = list;
		}

	}

	/**
	 * Replaces the backing list without notifying; notifyDataSetChanged has to follow for the rows
	 * to redraw.
	 */
	public void setData(List<PrivateLetter> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when there is no inflater or the list is empty; otherwise it reuses convertView
	 * as a SlideView and builds the inner layout and ViewHolder only when there is nothing to
	 * reuse.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null || list == null || list.size() == 0) {
			return null;
		} else {
			// The cast relies on recycled views being SlideViews, which is the only kind this
			// method returns.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				holder = new ViewHolder();
				View itemView = inflater.inflate(R.layout.nochangeitem, null);
				slideView = new SlideView(context);
				slideView.setContentView(itemView);
				holder.imageUserIcon = (ImageView) slideView
						.findViewById(R.id.ivNoChageImageIcon);
				holder.imageIcon = (ImageView) slideView
						.findViewById(R.id.ivNoChageImage);
				holder.messageType = (TextView) slideView
						.findViewById(R.id.tvNoChageContext);
				holder.unReadMessage = (TextView) slideView
						.findViewById(R.id.tvBadgeView);
				holder.delelteGroup = (RelativeLayout) slideView
						.findViewById(R.id.holder);
				holder.flagImage = (TextView) slideView
						.findViewById(R.id.ivNoChageSkip);
				holder.nameAndContentLayout = (LinearLayout) slideView
						.findViewById(R.id.nameAndContent);
				holder.timeAndnoReadLayout = (LinearLayout) slideView
						.findViewById(R.id.noReadAndTime);
				holder.userName = (TextView) slideView
						.findViewById(R.id.userName_MessageActivity);
				holder.content = (TextView) slideView
						.findViewById(R.id.content_MessageActivity);
				holder.time = (TextView) slideView
						.findViewById(R.id.time_messageActivity);
				holder.noReadMessage = (TextView) slideView
						.findViewById(R.id.noReadNumber_messageActivity);
				holder.relativeAll=(RelativeLayout)slideView.findViewById(R.id.relative_message);
				// Each SlideView gets its own listener, but all of them write the same adapter
				// field, so opening a row closes the row opened before.
				slideView
						.setOnSlideListener(new SlideView.OnSlideListener() {

							@Override
							public void onSlide(View view, int status) {
								if (mLastSlideViewWithStatusOn != null
										&& mLastSlideViewWithStatusOn != view) {
									mLastSlideViewWithStatusOn.shrink();
								}
								// 2: 滑开状态
								if (status == 2) {
									mLastSlideViewWithStatusOn = (SlideView) view;
								}
							}
						});

				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}

			// A recycled row may still be swiped open from its previous position, so it is closed
			// before rebinding.
			slideView.shrink();
			slideView.setButtonText(clear);
			final int number = list.get(position).getNoReadNumber();
			final String name = list.get(position).getUserName();
			// Both view groups exist in every row, so each branch hides one and shows the other; a
			// recycled row may have shown either kind.
			if (position <= 4) {
				holder.nameAndContentLayout.setVisibility(View.GONE);
				holder.timeAndnoReadLayout.setVisibility(View.GONE);
				holder.imageUserIcon.setVisibility(View.GONE);
				holder.messageType.setVisibility(View.VISIBLE);
				holder.unReadMessage.setVisibility(View.VISIBLE);
				holder.flagImage.setVisibility(View.VISIBLE);
				holder.imageIcon.setVisibility(View.VISIBLE);
				// For category rows the header path is a drawable resource id in decimal; a
				// non-numeric value makes parseInt throw.
				holder.imageIcon.setBackgroundResource(Integer.parseInt(list
						.get(position).getHeaderPath()));
				holder.messageType.setText(name);
				if (number > 0) {
					holder.unReadMessage.setVisibility(View.VISIBLE);
					holder.unReadMessage.setText(number + "");
				} else {
					// INVISIBLE rather than GONE keeps the badge's space, so the row layout does
					// not shift when the count drops to 0.
					holder.unReadMessage.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.nameAndContentLayout.setVisibility(View.VISIBLE);
				holder.timeAndnoReadLayout.setVisibility(View.VISIBLE);
				holder.imageUserIcon.setVisibility(View.VISIBLE);
				holder.messageType.setVisibility(View.GONE);
				holder.unReadMessage.setVisibility(View.GONE);
				holder.flagImage.setVisibility(View.GONE);
				holder.imageIcon.setVisibility(View.GONE);
				String path = list.get(position).getHeaderPath();
				String content = list.get(position).getContent();
				final String time = list.get(position).getTime();
				final int contentType = list.get(position).getContentType();
				holder.userName.setText(name);
				if (number > 0) {
					holder.noReadMessage.setVisibility(View.VISIBLE);
					holder.noReadMessage.setText(number + "");
				} else {
					holder.noReadMessage.setVisibility(View.INVISIBLE);
				}
				// Only content types 0, 1 and 3 set the preview text. Other types clear the text
				// view.
				switch (contentType) {
				case 0:
					holder.content.setText("[图片]");
					break;
				case 1:
					holder.content.setText("[语音]");
					break;
				case 3:
					holder.content.setText(content);
					break;
				default:
					holder.content.setText("");
					break;
				}
				// Time is epoch milliseconds as a decimal string, shown as month-day hour:minute
				// in the default time zone. A null time clears the text.
				if (time != null) {
					// A non-numeric time string makes parseLong throw NumberFormatException.
					Date date = new Date(Long.parseLong(time));
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
					holder.time.setText(format.format(date));
				} else {
					holder.time.setText("");
				}

				// The avatar is requested as an imageSize by imageSize square, the 40 dp size
				// computed in the constructor.
				ImageLoaderHelper.setImageWithImagePath(path,
						holder.imageUserIcon, context,imageSize,imageSize);

			}
			// A new listener is attached on every bind, so a click acts on the position this row
			// shows now, not the one it was created for.
			holder.delelteGroup.setOnClickListener(new OnClickSlide(position));
			return slideView;
		}

	}

	/**
	 * Row most recently reported open by any slide listener; a later slide on a different row
	 * calls shrink on it.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Caches the child views of one row and is stored as the SlideView's tag; it holds both the
	 * category and the conversation views because every row inflates the same layout.
	 */
	private final class ViewHolder {
		// 对应布局文件
		private TextView time;
		private TextView noReadMessage;
		private TextView messageType;
		private TextView flagImage;
		private TextView content;
		private TextView unReadMessage;
		private TextView userName;
		private ImageView imageUserIcon;
		private ImageView imageIcon;
		private RelativeLayout delelteGroup;
		private RelativeLayout relativeAll;
		private LinearLayout nameAndContentLayout;
		private LinearLayout timeAndnoReadLayout;

	}

	/**
	 * Click handler for a row's revealed area, bound to the position at bind time.
	 */
	private final class OnClickSlide implements View.OnClickListener {
		private int position;

		public OnClickSlide(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (view != null) {
				int keys = view.getId();
				switch (keys) {
				case R.id.holder:
					// Category rows mark a whole category read through updateMessage; conversation
					// rows mark one conversation read through updatePrivateMessage and then drop
					// the row.
					if (position <= 4) {
						String type="";
						// Reset on each click so a list from an earlier click is not reused;
						// position 4 matches no case, leaves info null and returns below without a
						// request.
						info = null;
						switch (position) {
						case 0:
							type = "4;8";
							info = messageChche.getCommentInfo();
							break;
						case 1:
							type = "3";
							info = messageChche.getShareInfo();
							break;
						case 2:
							type = "5";
							info = messageChche.getRightInfo();
							break;
						case 3:
							type = "1";
							info = messageChche.getReciveInfo();
							break;
						}
						if (info == null || info.size() == 0)
							return;
						// Final copy for the callback, so it clears exactly the list read on this
						// click even if another click reassigns info first.
						final List<MessageInfo> clearInfo = info;
						String key = LoginInfoManage.getInstance().getKey(
								context, userId);
						// Cache and list stay untouched until the service reports success; on
						// error only a toast appears and the unread count is kept.
						XMenModel.getInstance().getPushService()
								.updateMessage(userId, key, type, 1,
										new CallbackListener() {
									@Override
									public void onCallback(Object result) {
										// Clears the cached messages, then zeroes the unread count
										// of the row at the same index so its badge hides after
										// the refresh.
										messageChche
												.clearMessage(clearInfo);
										// 更新数据
										switch (position) {
										case 0:
											list.get(0).setNoReadNumber(0);
											break;
										case 1:
											list.get(1).setNoReadNumber(0);
											break;
										case 2:
											list.get(2).setNoReadNumber(0);
											break;
										case 3:
											list.get(3).setNoReadNumber(0);
											break;
										case 4:
											list.get(4).setNoReadNumber(0);
											break;
										}
										MessageListAdapter.this
												.notifyDataSetChanged();
									}

									@Override
									public void onError(String error) {
										Toast.makeText(context, error,
												Toast.LENGTH_SHORT)
												.show();
									}
								});
					}else{
						// The row object is captured rather than its index because the list may
						// shift before the async callback runs; remove then finds it by equals.
						final PrivateLetter letter = list.get(position);
						final String otherId=list.get(position).getId()+"";
						String key = LoginInfoManage.getInstance().getKey(
								context, userId);
						XMenModel.getInstance().getPushService().updatePrivateMessage(
								userId, otherId, key, 1,
								new CallbackListener() {
									@Override
									public void onCallback(Object result) {
										// Cached private messages for this other user are read and
										// cleared only after the server accepted the update.
										List<MessageInfo> messageInfo=messageChche.getMessageInfoPriavte(otherId);
										messageChche.clearMessagePrivate(messageInfo);
										// The row bound to this click is removed from the list.
										list.remove(letter);
										notifyDataSetChanged();
									}

									@Override
									public void onError(String error) {
										Toast.makeText(context, error,
												Toast.LENGTH_SHORT)
												.show();
									}
								});
					}
					break;
				}
			}
		}

	}

}
