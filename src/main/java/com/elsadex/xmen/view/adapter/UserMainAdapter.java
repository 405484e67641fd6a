/*
 * Binds a user profile screen to a ListView: row 0 shows the profile owner's header (avatar, name,
 * follow button, following, fans and message links), and every later row shows one post with
 * price, text and up to three pictures. The constructor sizes the picture layouts once from the
 * screen width, setDate supplies the posts, and getView inflates or recycles one of two layouts
 * depending on position. A shared click listener opens other activities or, for the follow button,
 * goes through updateTextAttention and then attentionAndCancle. attentionType and attentionEnable
 * are adapter-wide state shared by the header row and the network callbacks.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AttentionActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.EnLargeImageActivity;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;
import com.elsadex.xmen.view.activity.UserMainActivity;

import java.util.List;

/**
 * Row 0 is always treated as the header, so the first PostInfo must describe the profile owner;
 * posts are read from position 1 onward.
 */
public class UserMainAdapter extends BaseAdapter{
	/**
	 * Shared with the caller and replaced by setDate; a null list makes the adapter report zero
	 * rows.
	 */
	private List<PostInfo> list;
	private Context context;
	/**
	 * Layout parameters built once in the constructor and handed to every post row, one set per
	 * picture count (one, two, three or more).
	 */
	private LayoutParams paramsFrameOne;
	private FrameLayout.LayoutParams paramsImageOne;
	private LayoutParams paramsFrameTwo;
	private FrameLayout.LayoutParams paramsImageTwo;
	private LayoutParams paramsLinearTwo;
	private LayoutParams paramsImageSmallTwo;
	private LayoutParams paramsFrameThree;
	private FrameLayout.LayoutParams paramsImageThree;
	private LayoutParams paramsLInearThree;
	private LayoutParams paramsImageSmallOne;
	private LayoutParams paramsImageSmallThree;
	private LayoutInflater inflater;
	/**
	 * Used both as dp (multiplied by density) for outer margins and as raw pixels for the gaps
	 * between pictures.
	 */
	private static int MARGIN_TOP = 10;
	private static int MARGIN_LEFT = 18;
	/**
	 * 当前登录用户的ID
	 */
	private int userId;
	/**
	 * 主页用户的ID
	 */
	private int customerIdHead;
	/**
	 * Holds the follow request to send next, either ATTENTION_SET_TYPE or ATTENTION_CANCLE_TYPE,
	 * and is updated by getView, updateTextAttention and the success callback.
	 */
	private String attentionType;
	private String ATTENTION_SET_TYPE = "set";
	private String ATTENTION_CANCLE_TYPE = "cancle";
	/**
	 * True while a follow or unfollow request is pending, so extra taps on the button are ignored
	 * until a callback clears it.
	 */
	private boolean attentionEnable = false;
	private DialogUtil dialogUtil = new DialogUtil();
	/**
	 * With a null context no layout parameters or inflater are created, and getView then returns
	 * null for every row.
	 */
	public UserMainAdapter(List<PostInfo> list, Context context) {
		this.list = list;
		this.context = context;
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
			// Density turns the dp constants into pixels by rounding, as in (int)(dp * scale +
			// 0.5).
			float scale = context.getResources().getDisplayMetrics().density;
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// Worked example for width 1080 and scale 3: one picture 1080 - 109 = 971; two
			// pictures (1080 - 10 - 108) / 2 = 481; three pictures, large (2160 - 40 - 216) / 3 +
			// 10 = 644 and small (1080 - 20 - 108) / 3 = 317. Each layout then fills the row: 54 +
			// 644 + 10 + 317 + 54 = 1079.
			int width = wm.getDefaultDisplay().getWidth();
			// 三张图片时大图的宽度
			int widthThreePicture = (width * 2
					- MARGIN_TOP * 4  - (int) (72 * scale + 0.5f)) / 3+MARGIN_TOP;
			// 三张图片时小图的宽度
			int widthSmallPic = (width  - MARGIN_TOP * 2 - (int) (36 * scale + 0.5f)) / 3;
			// 一张图片的宽度
			int widthOnePicture = width - (int) (2 * (MARGIN_LEFT * scale + 0.5));
			// 两张图片的宽度
			int widthTwoPicture = (width - MARGIN_TOP - (int) (36 * scale + 0.5f)) / 2;

			// A single picture is a square spanning the width between two 18dp side margins.
			paramsFrameOne = new LayoutParams(widthOnePicture, widthOnePicture);
			paramsFrameOne.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsFrameOne.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsFrameOne.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsImageOne = new FrameLayout.LayoutParams(widthOnePicture,
					widthOnePicture);

			// Two pictures sit side by side: the left frame has an 18dp left margin and a raw 10px
			// gap on its right, and the right column takes the 18dp right margin.
			paramsFrameTwo = new LayoutParams(widthTwoPicture, widthTwoPicture);
			paramsFrameTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsFrameTwo.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsFrameTwo.rightMargin = MARGIN_TOP;
			paramsImageTwo = new FrameLayout.LayoutParams(widthTwoPicture,
					widthTwoPicture);
			paramsLinearTwo = new LayoutParams(widthTwoPicture, widthTwoPicture);
			paramsLinearTwo.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsLinearTwo.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsImageSmallTwo = new LayoutParams(widthTwoPicture,
					widthTwoPicture);

			// With three pictures the large square's height equals the small column's height, 317
			// + 10 + 317 = 644 in the example, because the second small picture gets a 10px top
			// margin.
			paramsFrameThree = new LayoutParams(widthThreePicture,
					widthThreePicture);
			paramsFrameThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsFrameThree.leftMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsFrameThree.rightMargin = MARGIN_TOP;
			paramsImageThree = new FrameLayout.LayoutParams(widthThreePicture,
					widthThreePicture);
			paramsLInearThree = new LayoutParams(widthSmallPic,
					widthThreePicture);
			paramsLInearThree.rightMargin = (int) (MARGIN_LEFT * scale + 0.5);
			paramsLInearThree.topMargin = (int) (MARGIN_TOP * scale + 0.5);
			paramsImageSmallOne = new LayoutParams(widthSmallPic, widthSmallPic);
			paramsImageSmallThree = new LayoutParams(widthSmallPic,
					widthSmallPic);
			paramsImageSmallThree.topMargin = MARGIN_TOP;
		}
		// If no user is logged in or the info has no "id", userId stays 0 and is still sent as "0"
		// in follow requests.
		if (LoginInfoManage.getInstance() != null
				&& LoginInfoManage.getInstance().getUserInfo() != null
				&& LoginInfoManage.getInstance().getUserInfo().get("id") != null) {
			userId = Integer.parseInt(""
					+ LoginInfoManage.getInstance().getUserInfo().get("id"));
		}
	}

	/**
	 * Besides replacing the list, takes the profile owner's id from the first row for follow
	 * requests; an empty or null list keeps the previous customerIdHead.
	 */
	public void setDate(List<PostInfo> list) {
		this.list = list;
		// The caller must still call notifyDataSetChanged for the ListView to redraw.
		if (list != null && list.size() > 0) {
			customerIdHead = list.get(0).getCustomerId();
		}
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
		// Row ids are positions, so they are not stable across data changes.
		return position;
	}

	/**
	 * ViewHolder.tag records the position the holder was first built for and is only compared with
	 * 0, which keeps header views and post views from being recycled into the wrong kind of row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list != null && context != null) {
			if (position == 0) {
				ViewHolder holder;
				// A recycled post view (tag not 0) cannot serve as the header, so it is dropped
				// and the header layout is inflated again.
				if (convertView != null) {
					if (convertView != null
							&& ((ViewHolder) convertView.getTag()).tag != 0) {
						convertView = null;
						holder = new ViewHolder();
						holder.tag = position;
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
				} else {
					holder = new ViewHolder();
					holder.tag = position;
				}
				// A recycled header view is reused as is, and only its bound data is refreshed
				// below.
				if (holder.tag == 0 && convertView == null) {
					convertView = inflater.inflate(R.layout.adapter_other_head,
							null);
					holder.textBack = (TextView) convertView
							.findViewById(R.id.adapter_other_back);
					holder.imageIcon = (ImageView) convertView
							.findViewById(R.id.adapter_other_icon);
					holder.textName = (TextView) convertView
							.findViewById(R.id.adapter_other_name);
					holder.textAttention = (TextView) convertView
							.findViewById(R.id.adapter_other_attention);
					holder.textFan = (TextView) convertView
							.findViewById(R.id.adapter_other_fan);
					holder.textAddOrCancleAttention = (TextView) convertView
							.findViewById(R.id.adapter_other_attentionOr);
					holder.textPrivateLetter = (TextView) convertView
							.findViewById(R.id.adapter_other_private);
					convertView.setTag(holder);
				}
				String headerPath = list.get(position).getHeaderPath();
				String userName = list.get(position).getUserName();
				int isAttention = list.get(position).getIsAttention();
				if (headerPath != null) {
					ImageLoaderHelper.setImageWithBigDataId(headerPath,
							holder.imageIcon, context);
				}
				holder.textName.setText(userName);
				// getIsAttention 0 shows the unfollow text with tag "1", any other value shows the
				// follow text with tag "0"; updateTextAttention and onError read this tag to
				// decide the next state.
				if (isAttention == 0) {
					holder.textAddOrCancleAttention
							.setText(R.string.cancle_attention);
					attentionType = ATTENTION_CANCLE_TYPE;
					holder.textAddOrCancleAttention.setTag("1");
				}else {
					holder.textAddOrCancleAttention
					.setText(R.string.adapter_other_add_attentions);
					attentionType = ATTENTION_SET_TYPE;
					holder.textAddOrCancleAttention.setTag("0");
				}
				// New listeners are attached on each bind so that they capture the current
				// position, header path and name.
				holder.textBack.setOnClickListener(new OnClickCrotrol());
				holder.imageIcon.setOnClickListener(new OnClickCrotrol(
						headerPath));
				holder.textAttention.setOnClickListener(new OnClickCrotrol(
						position));
				holder.textFan.setOnClickListener(new OnClickCrotrol(position));
				holder.textAddOrCancleAttention
						.setOnClickListener(new OnClickCrotrol(attentionType,
								holder));
				holder.textPrivateLetter
						.setOnClickListener(new OnClickCrotrol(position,
								headerPath, userName));
			} else {
				ViewHolder holder;
				if (convertView != null) {
					// The mirror check for posts: a recycled header view (tag 0) is discarded so
					// adapter_mine is inflated instead.
					if (convertView != null
							&& ((ViewHolder) convertView.getTag()).tag == 0) {
						convertView = null;
						holder = new ViewHolder();
						holder.tag = position;
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
				} else {
					holder = new ViewHolder();
					holder.tag = position;
				}
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.adapter_mine, null);
					holder.imageFrist = (ImageView) convertView
							.findViewById(R.id.firstImage);
					holder.imageTwo = (ImageView) convertView
							.findViewById(R.id.small_one);
					holder.imageThree = (ImageView) convertView
							.findViewById(R.id.small_two);
					holder.textPrice = (TextView) convertView
							.findViewById(R.id.main_price);
					holder.textContent = (TextView) convertView
							.findViewById(R.id.main_content);
					holder.imageLayout = (LinearLayout) convertView
							.findViewById(R.id.smallLayout);
					holder.imageFrame = (FrameLayout) convertView
							.findViewById(R.id.mian_frame);
					holder.linearMain = (LinearLayout) convertView
							.findViewById(R.id.main);
					holder.nameLayout = (LinearLayout) convertView
							.findViewById(R.id.main_linear);
					convertView.setTag(holder);
				}
				String content = list.get(position).getPosterContent();
				String sourceImage = list.get(position).getSourceImage();
				String price = list.get(position).getPrice();
				// The author name block is hidden on every post row.
				holder.nameLayout.setVisibility(View.GONE);
				holder.textContent.setText(content);
				// A missing price, or the literal text "null" or "(null)", is shown as "0".
				if (price == null || price.equals(null) || price.equals("null")|| price.equals("(null)")) {
					price = "0";
				}
				holder.textPrice.setText(price);
				// sourceImage holds picture ids joined by ";", for example "a;b" gives two
				// pictures; with no pictures both picture containers are hidden.
				if (sourceImage != null && !sourceImage.equals(null)
						&& !sourceImage.equals("null")) {
					holder.imageFrame.setVisibility(View.VISIBLE);
					holder.imageLayout.setVisibility(View.VISIBLE);
					String[] imageArray = sourceImage.split(";");
					if (imageArray != null) {
						// The number of split parts picks the layout: 1 shows one large square
						// with the small column hidden, 2 shows large plus one small, and 3 or
						// more shows large plus two stacked small, ignoring any parts after the
						// third.
						switch (imageArray.length) {
						case 1:
							holder.imageLayout.setVisibility(View.GONE);
							ImageLoaderHelper.setImageWithBigDataId(
									imageArray[0], holder.imageFrist, context);
							holder.imageFrame.setLayoutParams(paramsFrameOne);
							holder.imageFrist.setLayoutParams(paramsImageOne);
							break;
						// Visibility is reset explicitly in each case because a recycled row may
						// have hidden these views for a different picture count.
						case 2:
							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageThree.setVisibility(View.GONE);
							ImageLoaderHelper.setImageWithBigDataId(
									imageArray[0], holder.imageFrist, context);
							ImageLoaderHelper.setImageWithBigDataId(
									imageArray[1], holder.imageTwo, context);
							holder.imageFrame.setLayoutParams(paramsFrameTwo);
							holder.imageFrist.setLayoutParams(paramsImageTwo);
							holder.imageLayout.setLayoutParams(paramsLinearTwo);
							holder.imageTwo.setLayoutParams(paramsImageSmallTwo);
							break;
						default:
							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageThree.setVisibility(View.VISIBLE);
							ImageLoaderHelper.setImageWithBigDataId(
									imageArray[0], holder.imageFrist, context);
							ImageLoaderHelper.setImageWithBigDataId(
									imageArray[1], holder.imageTwo, context);
							ImageLoaderHelper.setImageWithBigDataId(
									imageArray[2], holder.imageThree, context);

							holder.imageFrist.setLayoutParams(paramsImageThree);
							holder.imageFrame
									.setLayoutParams(paramsFrameThree);
							holder.imageTwo.setLayoutParams(paramsImageSmallOne);
							holder.imageThree
									.setLayoutParams(paramsImageSmallThree);
							holder.imageLayout.setLayoutParams(paramsLInearThree);
							break;
						}
					}
				} else {
					holder.imageFrame.setVisibility(View.GONE);
					holder.imageLayout.setVisibility(View.GONE);
				}
				// Tapping anywhere on the post opens its detail screen.
				holder.linearMain.setOnClickListener(new OnClickCrotrol(
						position));
			}
			return convertView;
		}
		// Also reached when context is null, since no views can be inflated then.
		return null;
	}

	/**
	 * Caches the child views of either layout; only the fields of the matching layout are filled
	 * in.
	 */
	private static final class ViewHolder {
		private FrameLayout imageFrame;
		private ImageView imageFrist;
		private ImageView imageTwo;
		private ImageView imageThree;
		private TextView textPrice;
		private LinearLayout imageLayout;
		private LinearLayout linearMain;
		private TextView textContent;
		private LinearLayout nameLayout;
		private int tag;
		/*
		 * 头部用户信息
		 */
		private TextView textBack, textName, textAttention, textFan,
				textAddOrCancleAttention, textPrivateLetter;
		private ImageView imageIcon;
	}

	/**
	 * One listener class for all rows: onClick branches on the clicked view's id, and each
	 * constructor records just the data that branch needs.
	 */
	private final class OnClickCrotrol implements View.OnClickListener {
		private int position;
		private String headerPath;
		private String type;
		private ViewHolder viewHolder;
		private String userName;

		public OnClickCrotrol() {

		}

		public OnClickCrotrol(int position) {
			this.position = position;
		}
		
		public OnClickCrotrol(String headerPath) {
			this.headerPath = headerPath;
		}
		
		public OnClickCrotrol(String type, ViewHolder viewHolder) {
			this.type = type;
			this.viewHolder = viewHolder;
		}
		
		public OnClickCrotrol(int position, String headerPath, String userName) {
			this.position = position;
			this.headerPath = headerPath;
			this.userName = userName;
		}
		
		@Override
		public void onClick(View view) {
			if (view != null) {
				int key = view.getId();
				Intent intent;
				Intent intentAttention;
				Intent intentFan;
				Bundle bundle;
				switch (key) {
				// Passes the whole PostInfo as a Serializable under "list".
				case R.id.main:
					if (list != null && context != null) {
						intent = new Intent(context,
								DetailActivity.class);
						bundle = new Bundle();
						bundle.putSerializable("list", list.get(position));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					break;
				// The cast assumes the adapter's context is a UserMainActivity.
				case R.id.adapter_other_back:
					((UserMainActivity)context).finish();
					break;
				case R.id.adapter_other_icon:
					if (context != null) {
						intent = new Intent(context, EnLargeImageActivity.class);
						bundle = new Bundle();
						bundle.putString("headerPath", headerPath);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					break;
				// Following (type 0) and fans (type 1) open the same activity for the customer id
				// of row 0, which is the profile owner.
				case R.id.adapter_other_attention:
					if (list != null && context != null) {
						intentAttention = new Intent(context,
								AttentionActivity.class);
						bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putInt("sendId", (list.get(position)).getCustomerId());
						intentAttention.putExtras(bundle);
						context.startActivity(intentAttention);
					}
					break;
				case R.id.adapter_other_fan:
					if (list != null && context != null) {
						intentFan = new Intent(context,
								AttentionActivity.class);
						bundle = new Bundle();
						bundle.putInt("type", 1);
						bundle.putInt("sendId", (list.get(position)).getCustomerId());
						intentFan.putExtras(bundle);
						context.startActivity(intentFan);
					}
					break;
				// Ignored while a request is in flight; updateTextAttention clears the flag itself
				// if the button has no tag.
				case R.id.adapter_other_attentionOr:
					if (!attentionEnable) {
						attentionEnable = true;
						updateTextAttention(viewHolder);
					}
					break;
				// Opens a private message to the profile owner with their id, name and avatar
				// path.
				case R.id.adapter_other_private:
					Intent intentLetter = new Intent(context,
							PrivateLetterActivity.class);
					Bundle bundleLetter = new Bundle();
					bundleLetter.putInt("userId", (list.get(position)).getCustomerId());
					bundleLetter.putString("userName", userName);
					bundleLetter.putString("headerPath", headerPath);
					bundleLetter.putInt("position", 0);
					intentLetter.putExtras(bundleLetter);
					context.startActivity(intentLetter);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 关注和取消关注
	 */
	private void attentionAndCancle(final String type, final ViewHolder viewHolder) {
		// Sends the viewer id, the profile owner id and "set" or "cancle" as strings; both
		// callbacks clear attentionEnable so the button can be used again.
		XMenModel.getInstance()
				.getAttentionService()
				.attention("" + userId, "" + customerIdHead, type,
						new CallbackListener() {
							@Override
							public void onError(String error) {
								Toast.makeText(context, error,
										Toast.LENGTH_LONG).show();
								// The button was flipped before sending, so on failure it is
								// flipped back: tag "1" returns to follow text with "0", and
								// otherwise to unfollow text with "1".
								attentionEnable = false;
								String tag = (String) viewHolder.textAddOrCancleAttention
										.getTag();
								if(tag != null && tag.equals("1")){
									viewHolder.textAddOrCancleAttention
									.setText(R.string.adapter_other_add_attention);
							viewHolder.textAddOrCancleAttention.setTag("0");
								}else{
									viewHolder.textAddOrCancleAttention
									.setText(R.string.cancle_attention);
							viewHolder.textAddOrCancleAttention.setTag("1");
								}
							}

							@Override
							public void onCallback(Object obj) {
								attentionEnable = false;
								// Only a result equal to "0" changes the state: after "cancle" the
								// next action becomes "set" and the friend is recorded with 1,
								// after "set" the reverse happens with 0.
								if (obj.equals("0")) {
									if (type.equals(ATTENTION_CANCLE_TYPE)) {
										attentionType = ATTENTION_SET_TYPE;
										dialogUtil.setFriendId(""+customerIdHead, 1);
									}else {
										attentionType = ATTENTION_CANCLE_TYPE;
										dialogUtil.setFriendId(""+customerIdHead, 0);
									}
								}
							}

						});
	}

	/**
	 * 切换关注按钮的状态并提交关注或取消关注请求
	 */
	private void updateTextAttention(final ViewHolder viewHolder) {
		// Updates the button before the request goes out: tag "0" switches to unfollow text and
		// sends "set", any other tag switches to follow text and sends "cancle".
		String tag = (String) viewHolder.textAddOrCancleAttention.getTag();
		if (tag == null) {
			attentionEnable = false;
		} else {
			if (tag.equals("0")) {
				viewHolder.textAddOrCancleAttention
						.setText(R.string.cancle_attention);
				viewHolder.textAddOrCancleAttention.setTag("1");
				attentionType = ATTENTION_SET_TYPE;
			} else {
				viewHolder.textAddOrCancleAttention
						.setText(R.string.adapter_other_add_attention);
				viewHolder.textAddOrCancleAttention.setTag("0");
				attentionType = ATTENTION_CANCLE_TYPE;
			}
			// attentionType is assigned just above, so the request always matches the new button
			// state.
			attentionAndCancle(attentionType, viewHolder);
		}
	}
}
