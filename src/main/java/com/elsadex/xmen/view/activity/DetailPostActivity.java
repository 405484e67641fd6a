/*
 * Shows the detail screen for one post. The PostInfo passed in the launching Intent fills the
 * title, time, author and a body list. On first load, network calls through XMenModel's services
 * fetch the fresh post, appended notes, like state and comments, and each callback updates only
 * its own views. The body text is split on square-bracket markers into text, image and linked-post
 * rows; linked-post rows start as placeholders and are replaced at their index when their own
 * fetch returns. Child screens are opened for results, and onActivityResult refreshes either the
 * comments or the whole post depending on the request code.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.OtherPublishInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.RightInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomerScrollView;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.common.util.GenerateRQCodeUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.ShareUtil;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.CommentAdapter;
import com.elsadex.xmen.view.adapter.DetailInfoAddAdapter;
import com.elsadex.xmen.view.adapter.PostEditAdapter;
import com.elsadex.xmen.view.myview.CommentView;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 帖子详情
 *
 */
public class DetailPostActivity extends MyActivity {
	/**
	 * Post being shown. It is replaced by the copy fetched in postMessage and by the edited copy
	 * returned from the edit screen, so readers must not cache it.
	 */
	private PostInfo postInfo;
	/**
	 * Rows shown by postEditAdapter. contentToList clears and refills this same object, and
	 * posterMessage patches it by index, so the adapter and the callbacks always share one list.
	 */
	private List<PostInfo> listImage = new ArrayList<PostInfo>();
	private TextView textTitle, textTime, textName, textRightNumber, textForwardNumber, textLookMoreComment, textCommentNumber;
	private TextView textTagContent;
	private CommentView listView, listViewComment, listViewAppend;
	private String postId;
	private String userName;
	private LinearLayout linearMine, linearBack, linearForward, linearTag;
	private final static String CANCLE = "cancle";
	private final static String SET = "set";
	/**
	 * 1 when the current user has liked the post, as reported by the like service. It selects the
	 * menu item array and decides whether a tap sends like "2" or unlike "1".
	 */
	private int isRight = 0;
	/**
	 * Image margins in dp; initCrotrol converts them to pixels with the display density.
	 */
	private final static int MARGIN_LEFT_RIGHT = 18;
	private final static int MARGIN_BOTTOM = 10;
	private CommentAdapter commentAdapter;
	private DetailInfoAddAdapter addAdapter;
	private RelativeLayout relativeComment, relativeNoComment;
	private View viewLineTagAbove, viewLineCommentBelow, viewLineCommentListBelow, viewLineNoComment, viewLineAppendAbove;
	private float scale;
	private LinearLayout.LayoutParams params;
	private int screeWidth;
	/**
	 * Prefix marking a linked post inside the body text. It is three characters long, which is why
	 * getPostId starts the id at start + 3.
	 */
	private static final String SUB_POSTER = "[帖子";
	private static final String SUB_PICTURE = "[图片]";
	private PopupWindow popupWindow;
	/**
	 * Key under which this screen registers with ViewManager in onCreate and is removed in
	 * onDestroy.
	 */
	private static final int ACTIVITY_DETAIL_POST = 8680;
	/**
	 * Results for codes 122 and 123 trigger a comment refresh; results for code 3 reload the
	 * edited post.
	 */
	private static int DETAIL_COMMENT_REQUESTCODE = 122;
	private static final int PERSONGET_REQUESTCODE = 123;
	private static final int APPEND_REQUESTCODE = 3;
	private CustomerScrollView scrollView;
	private String shareNumber;
	private String userId;
	/**
	 * Type extra from the launching Intent. 4 or 8 opens the full comment screen once comments
	 * arrive, then is reset to 0. 2 makes back navigation return RESULT_OK.
	 */
	private int tag = 0;
	/**
	 * Token list filled by splitString. contentToList sets it to null first, so each parse starts
	 * from an empty list instead of appending to the last one.
	 */
	private List<String> resultList;
	/**
	 * Publisher id of the post. It is compared as text with userId to choose the owner menu or the
	 * visitor menu, and passed to private messages.
	 */
	private int customerId;
	private AlertDialog alertDialog;
	private PostEditAdapter postEditAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before the layout is set, so ViewManager knows this screen even if later setup
		// fails.
		ViewManager.getInstance().addActivity(ACTIVITY_DETAIL_POST, this);
		setContentView(R.layout.activity_detail_post_two);
		initCrotrol();
	}
	
	/**
	 * Finds the views and attaches empty adapters. It then computes square image layout params and
	 * reads the Intent data, which may start network requests. Click listeners are wired last. The
	 * adapters must exist before setData runs, because contentToList and the callbacks write into
	 * them.
	 */
	private void initCrotrol() {
		viewLineAppendAbove = findViewById(R.id.detail_post_line_append);
		listViewAppend = (CommentView) findViewById(R.id.detail_post_append_listview);
		viewLineTagAbove = findViewById(R.id.detail_post_line_tag);
		linearTag = (LinearLayout) findViewById(R.id.detail_post_tag);
		textTagContent = (TextView) findViewById(R.id.detail_tag_content);
		relativeComment = (RelativeLayout) findViewById(R.id.detail_commums);
		textCommentNumber = (TextView) findViewById(R.id.detail_commum_mumber);
		textRightNumber = (TextView) findViewById(R.id.detail_post_right_number);
		textForwardNumber = (TextView) findViewById(R.id.detail_post_forward_number);
		relativeNoComment = (RelativeLayout) findViewById(R.id.detail_no_comment);
		viewLineCommentBelow = findViewById(R.id.detail_commum_line);
		listViewComment = (CommentView) findViewById(R.id.detail_comment_list);
		viewLineCommentListBelow = findViewById(R.id.detail_commum_bottom_line);
		textLookMoreComment = (TextView) findViewById(R.id.detail_more_comment);
		addAdapter = new DetailInfoAddAdapter(null, this);
		listViewAppend.setAdapter(addAdapter);
		commentAdapter = new CommentAdapter(null, this, 0);
		listViewComment.setAdapter(commentAdapter);
		scrollView = (CustomerScrollView) findViewById(R.id.detail_post_scroll);
		viewLineNoComment = findViewById(R.id.detail_no_commum_line);
		listView = (CommentView) findViewById(R.id.detail_post_list_view);
		textTitle = (TextView) findViewById(R.id.post_detail_text_title);
		textTime = (TextView) findViewById(R.id.post_time);
		textName = (TextView) findViewById(R.id.post_name);
		linearBack = (LinearLayout) findViewById(R.id.post_back);
		linearForward = (LinearLayout) findViewById(R.id.post_forward);
		linearMine = (LinearLayout) findViewById(R.id.post_mine);
		
		postEditAdapter = new PostEditAdapter(this, null, 1);
		listView.setAdapter(postEditAdapter);
		// Posted to the scroll view so it runs after the first layout pass, when scrolling has an
		// effect.
		this.scrollTo(0, 0);
		
		scale = this.getResources().getDisplayMetrics().density;
		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		screeWidth = manager.getDefaultDisplay().getWidth();
		// Example: a 1080 px screen at density 3 gives (int)(18 * 3 + 0.5) = 54 px per side, so
		// the width is 1080 - 108 = 972, and the image params are 972 by 972 with a bottom margin
		// of (int)(30.5) = 30 px.
		int width = screeWidth - ((int)(MARGIN_LEFT_RIGHT * scale + 0.5)) * 2;
		params = new LinearLayout.LayoutParams(width, width);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// 图片底部间距
		params.bottomMargin = (int)(MARGIN_BOTTOM * scale + 0.5);
		
		// 获取传递过来的值
		setData();
		
		// Each view gets a no-argument OnClickCrotrol, which dispatches on the clicked view's id.
		textName.setOnClickListener(new OnClickCrotrol());
		linearBack.setOnClickListener(new OnClickCrotrol());
		linearForward.setOnClickListener(new OnClickCrotrol());
		linearMine.setOnClickListener(new OnClickCrotrol());
	}

	/**
	 * Reads the logged-in user id, then the "type" and "list" extras. baseMessagePost(0), and with
	 * it every first-load request, runs only when a PostInfo was passed; otherwise the screen
	 * keeps its empty views.
	 */
	private void setData() {
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null && map.containsKey("id")) {
			// Turns the id object into text so it can be compared with customerId + "" in the menu
			// choice.
			userId = map.get("id") + "";
		}
		
		// 获取传递的值
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				tag = bundle.getInt("type", 0);
				postInfo = (PostInfo)bundle.getSerializable("list");
				if (postInfo != null) {
					baseMessagePost(0);
				}
			}
		}
	}

	/**
	 * 
	 * 说明：将获取的内容转换成所需的样式
	 * @param content
	 * @param listImageInoBean
	 * @return
	 */
	private List<PostInfo> contentToList(String content, List<ImageInfoBean> listImageInoBean) {
		// Builds the body rows in token order. Text tokens become picOrLink 0 rows, image markers
		// take the next image bean in sequence, and linked-post markers add a placeholder that
		// posterMessage later replaces. With null or empty content, or no image list, it returns
		// the previous rows and does not touch the adapter.
		resultList = null;
		List<String> list = splitString(content);
		if (list == null || list.size() == 0 || listImageInoBean == null) {
			return listImage;
		}
		
		int length = listImageInoBean.size();
		
		listImage.clear();
		// i walks the tokens, and j advances only when an image marker is matched to a bean.
		// Example: "hi[图片][帖子7]" with one image gives a text row "hi", an image row for bean 0,
		// and a placeholder at index 2 that is fetched with id "7".
		for (int i = 0, j = 0, size = list.size(); i < size; i++) {
			String value = list.get(i);
			if (value != null && value.equals(SUB_PICTURE)) {
				PostInfo postInfo = new PostInfo();
				postInfo.setPicOrLink(2);
				// An image marker with no bean left adds no row, so extra markers are dropped
				// silently.
				if (length > j) {
					postInfo.setFilePath(listImageInoBean.get(j).getPath());
					postInfo.setImageInfoBean(listImageInoBean.get(j));
					postInfo.setStatus(1);
					listImage.add(postInfo);
					j++;
				} 
				
			} else if (value != null && value.contains(SUB_POSTER)) {
				String postId = getPostId(value);
				PostInfo postInfo = new PostInfo();
				postInfo.setPicOrLink(1);
				postInfo.setPostOrGood(2);
				// Records the index where the placeholder goes, so the asynchronous reply can
				// replace exactly that row.
				int imageSize = listImage.size();
				listImage.add(imageSize, postInfo);
				posterMessage(postId, imageSize);
			} else {
				PostInfo postInfo = new PostInfo();
				postInfo.setPosterContent(value);
				postInfo.setPicOrLink(0);
				listImage.add(postInfo);
			}
		}
		
		// The adapter is refreshed once after the whole list is built. Placeholders show until
		// their fetches return.
		postEditAdapter.setData(listImage);
		postEditAdapter.notifyDataSetChanged();
		
		return listImage;
	}
	
	/**
	 * 使ScrollView指向一个位置
	 * @param x
	 * @param y
	 */
	private void scrollTo(final int x , final int y){
		// Does nothing before the scroll view has been found.
		if(scrollView != null){
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.scrollTo(x, y);
				}
				
			});
		}
	}
	
	/**
	 * Refetches the post by the current postId. A post reported as deleted (isDelete 1) closes the
	 * screen with a toast. Otherwise the result is marked with flag 9 and rendered with type 1, so
	 * fillInterface does not start the follow-up requests again.
	 */
	private void postMessage() {
		XMenModel.getInstance().getPersonService().posterMessage(postId, new CallbackListener() {
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(DetailPostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object object) {
				postInfo = (PostInfo)object;
				int isDelete = postInfo.getIsDelete();
				switch (isDelete) {
				case 1:
					Toast.makeText(DetailPostActivity.this, getResources().getString(R.string.post_is_delete), Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					postInfo.setFlag(9);
					baseMessagePost(1);
					break;
				}
			}
		});
	}
	
	/**
	 * 
	* 说明：初始化点击头像Dialog
	 */
	private void initDialogMine() {
		// Chooses one of four item arrays from the like and pin state. The handler maps positions
		// 0 to 5 to edit, order, QR code, like toggle, delete and pin toggle, so each array must
		// keep its items in that order.
		Context context = new ContextThemeWrapper(this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Read once when the menu is built; the pin branch below uses this value, not a later one.
		int isStick = postInfo.getIsStick();
		int item = R.array.detail_post;
		if (isRight == 1 && isStick == 0) {
			item = R.array.detail_post_not;
		} else if (isRight == 1 && isStick == 1) {
			item = R.array.detail_post_not_to_top;
		} else if (isRight == 0 && isStick == 0) {
			item = R.array.detail_post;
		} else if (isRight == 0 && isStick == 1) {
			item = R.array.detail_post_not_top;
		}
		builder.setItems(item, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case 0:
					Intent intentAdd = new Intent(DetailPostActivity.this, PostEditActivity.class);
					Bundle bundles = new Bundle();
					bundles.putSerializable("list", postInfo);
					bundles.putInt("type", 1);
					intentAdd.putExtras(bundles);
					startActivityForResult(intentAdd, APPEND_REQUESTCODE);
					break;
				case 1:
					Intent intentBuild = new Intent(DetailPostActivity.this, SelectCouponsActivity.class);
					Bundle bundleBuild = new Bundle();
					bundleBuild.putString("postId", postId);
					intentBuild.putExtras(bundleBuild);
					startActivity(intentBuild);
					break;
				case 2:
					showDialogQrCode();
					break;
				case 3:
					// 点赞
					if (isRight == 0) {
						setIsRight("2");
					} else {
						setIsRight("1");
					}
					break;
				case 4:
					showDialogDelete(postId);
					break;
				case 5:
					// 置顶、取消置顶
					DialogUtil dialogUtil = new DialogUtil(postInfo, DetailPostActivity.this);
					if (isStick == 0) {
						// Sends 1 when the post is not pinned and 2 when it is, along with the
						// publisher id and post id.
						dialogUtil.skipTop(customerId + "", 1, 1, postId);
					} else if (isStick == 1) {
						dialogUtil.skipTop(customerId + "", 1, 2, postId);
					}
					break;
				}
			}
		});
		
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * 
	* 说明：初始化点击头像Dialog
	 */
	private void initDialogOther() {
		// Visitor menu: position 0 toggles the like and position 1 opens a private message to the
		// publisher.
		Context context = new ContextThemeWrapper(this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		int item = 0;
		if (isRight == 1) {
			item = R.array.detail_post_other_not;
		} else {
			item = R.array.detail_post_other;
		}
		builder.setItems(item, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case 0:
					if (isRight == 0) {
						setIsRight("2");
					} else {
						setIsRight("1");
					}
					break;
				case 1:
					// 联系帖子发布者进行交易
					if (postInfo == null) {
						Toast.makeText(DetailPostActivity.this, getResources().getString(R.string.data_geting), Toast.LENGTH_SHORT).show();
						break;
					}
					// A private message needs both the post and its header image, because the
					// header path is passed along. Otherwise a "data loading" toast is shown and
					// nothing opens.
					ImageInfoBean imageInfoBean = postInfo.getHeaderBigDataDTO();
					if (imageInfoBean == null) {
						Toast.makeText(DetailPostActivity.this, getResources().getString(R.string.data_geting), Toast.LENGTH_SHORT).show();
						break;
					}
					String path = imageInfoBean.getPath();
					Intent intentContact = new Intent(DetailPostActivity.this, PrivateLetterActivity.class);
					Bundle bundleContact = new Bundle();
					bundleContact.putInt("userId", customerId);
					bundleContact.putString("userName", postInfo.getUserName());
					bundleContact.putString("headerPath", path);
					intentContact.putExtras(bundleContact);
					startActivity(intentContact);
					break;
				}
			}
		});
		
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * 基本信息的获取
	 */
	private void baseMessagePost(int type) {
		// The ids and share count are copied into fields here. Every later service call and menu
		// reads these fields, so this must run before any of them.
		customerId = postInfo.getCustomerId();
		postId = postInfo.getPosterId() + "";
		userName = postInfo.getUserName();
		shareNumber = postInfo.getShareNumber() + "";

		String time = postInfo.getPosterTime();
		int flag =postInfo.getFlag();
		
		String title = postInfo.getPostTitle();
		textTitle.setText(title);
		textTime.setText(time);
		textName.setText(userName);
		
		String content = postInfo.getPosterContent();
		List<ImageInfoBean> listImageInoBean = postInfo.getListImageInfoBean();
		fillInterface(content, listImageInoBean, type, flag);
	}

	/**
	 * 填充接口
	 * @param content
	 * @param listImageInoBean
	 * @param type
	 * @param flag
	 */
	private void fillInterface(String content,
			List<ImageInfoBean> listImageInoBean, int type, int flag) {
		// Rebuilds the body rows on every call, including refreshes after a fetch or an edit.
		contentToList(content, listImageInoBean);
		String forword = getResources().getString(R.string.forward);
		// Example: a share count of 5 shows the forward label followed by "5,".
		textForwardNumber.setText(forword + shareNumber + ",");

		if (type == 0 && flag != 9) {
			// 仅首次加载时请求其余信息
			postMessage();
			appendMessage();
			showTag();
			rightInfo();
			commentReplyMessage();
		}
	}
	
	/**
	 * 获取链接帖子的信息，替换列表中对应位置的占位项
	 * @param pid
	 */
	private void posterMessage(String pid, final int imageSize) {
		// Fetches the linked post and swaps it in at the placeholder's index. The placeholder is
		// removed only if that index still exists. The fetched post is marked as a link row
		// (picOrLink 1) before insertion so the adapter draws it as one.
		XMenModel.getInstance().getPersonService().posterMessage(pid, new CallbackListener() {
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(DetailPostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object object) {
				PostInfo postInfo = (PostInfo)object;
				if (postInfo != null) {
					if (listImage != null && listImage.size() > imageSize) {
						listImage.remove(imageSize);
					}
					postInfo.setPicOrLink(1);
					listImage.add(imageSize, postInfo);
					postEditAdapter.setData(listImage);
					postEditAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 获取追加方法
	 */
	private void appendMessage() {
		// Requests the appended notes for this post with type "3". The divider and list are shown
		// only for a non-empty result and hidden otherwise.
		XMenModel.getInstance().getCommentService().getAddPublishInfo(postId, "3", new CallbackListener() {
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(DetailPostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object object) {
				List<OtherPublishInfo> list = (List<OtherPublishInfo>)object;
				if (list != null && list.size() > 0) {
					viewLineAppendAbove.setVisibility(View.VISIBLE);
					listViewAppend.setVisibility(View.VISIBLE);
					addAdapter.getData(list);
					listViewAppend.setAdapter(addAdapter);
				} else {
					viewLineAppendAbove.setVisibility(View.GONE);
					listViewAppend.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 获取评论回复
	 */
	private void commentReplyMessage() {
		// Loads all comments and replies and shows a preview. An error whose text matches the
		// "post deleted" string closes the screen. On success, tag 4 or 8 first forwards the full
		// list to the comment screen, and resetting tag keeps later refreshes from opening it
		// again.
		XMenModel.getInstance().getCommentService().getCommentPublishInfo(postId, new CallbackListener() {
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(DetailPostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				String message = getResources().getString(R.string.poster_delete);
				if (errorMsg.equals(message)) { 
					finish();
				}
			}
			
			@Override
			public void onCallback(Object object) {
				final List<CommentInfo> listComment = (List<CommentInfo>)object;
				if (tag == 4 || tag == 8) {
					Intent intentCommentMore = new Intent(DetailPostActivity.this, DetailMoreCommentActivity.class);
					Bundle bundleCommentMore = new Bundle();
					bundleCommentMore.putSerializable("list", (Serializable)listComment);
					bundleCommentMore.putString("postId", postId);
					intentCommentMore.putExtras(bundleCommentMore);
					startActivityForResult(intentCommentMore, DETAIL_COMMENT_REQUESTCODE);
					tag = 0;
				}
				// A null result leaves the comment views exactly as they were.
				if (listComment != null) {
					final int size = listComment.size();
					String comment = getResources().getString(R.string.comment);
					textCommentNumber.setText(comment + size);
					if (size > 0) {
						relativeComment.setVisibility(View.VISIBLE);
						textLookMoreComment.setVisibility(View.VISIBLE);
						viewLineCommentBelow.setVisibility(View.VISIBLE);
						listViewComment.setVisibility(View.VISIBLE);
						viewLineCommentListBelow.setVisibility(View.VISIBLE);
						relativeNoComment.setVisibility(View.GONE);
						viewLineNoComment.setVisibility(View.GONE);
						
						// The preview is the first comment plus the following items. It stops at
						// the first item where both the first item's type and that item's type are
						// 1 or 5. Example: types [1, 2, 2, 1, 2] give a preview of the first
						// three. If the first type is neither 1 nor 5, nothing breaks the loop and
						// all items are shown.
						List<CommentInfo> list = new ArrayList<CommentInfo>();
						list.add(listComment.get(0));
						// 只显示第一条评论及其后续回复
						int type = listComment.get(0).getType();
						for (int i = 1; i < size; i++) {
							int nextType = listComment.get(i).getType();
							if ((type == 1 || type == 5)
									&& (nextType == 1 || nextType == 5) ) {
								break;
							}
							list.add(listComment.get(i));
						}
						commentAdapter.getData(list);
						listViewComment.setAdapter(commentAdapter);
						// The "more" listener holds the full list, not the preview.
						textLookMoreComment.setOnClickListener(new OnClickCrotrol(listComment));
								
					} else {
						relativeComment.setVisibility(View.VISIBLE);
						textLookMoreComment.setVisibility(View.GONE);
						viewLineCommentBelow.setVisibility(View.GONE);
						listViewComment.setVisibility(View.GONE);
						viewLineCommentListBelow.setVisibility(View.GONE);
						relativeNoComment.setVisibility(View.VISIBLE);
						viewLineNoComment.setVisibility(View.VISIBLE);
						// With no comments, tapping the empty area opens the comment screen with
						// an empty list.
						relativeNoComment.setOnClickListener(new OnClickCrotrol());
					}
				}
			}
		});
	}
	
	/**
	 * 获取点赞属性
	 */
	private void rightInfo() {
		// Loads the like count and whether this user has liked the post (mode 0). It updates the
		// count label and isRight, which the menus read.
		XMenModel.getInstance().getRightService().getRightInfo(postId, userId, 0, new CallbackListener() {
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(DetailPostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object object) {
				RightInfo rightInfo = (RightInfo)object;
				String right = getResources().getString(R.string.right);
				String rightNumbr = rightInfo.getRightNumber();
				textRightNumber.setText(right + rightNumbr + ",");
				
				isRight = rightInfo.getIsRighted();
			}
		});
	}
	
	/**
	 * 点赞
	 */
	private void setIsRight(String type) {
		// Sends "2" to like or "1" to unlike, as chosen by the menus. The reply carries the new
		// count and like state, so the label and isRight follow the server rather than a local
		// toggle.
		XMenModel.getInstance().getRightService().right(postId, type, userId, new CallbackListener() {
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(DetailPostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object object) {
				RightInfo rightInfo = (RightInfo)object;
				String right = getResources().getString(R.string.right);
				String rightNumbr = rightInfo.getRightNumber();
				textRightNumber.setText(right + rightNumbr + ",");
				
				isRight = rightInfo.getIsRighted();
				// 设置是否点赞过
			}
		});
	}
	
	/**
	 * The local tag comes from the post and is not the Intent tag field. Value 0 hides the tag
	 * row, value 1 shows it with clickable words, and any other value leaves the visibility
	 * unchanged.
	 */
	private void showTag() {
		int tag = postInfo.getTag();
		switch (tag) {
		case 0:
			linearTag.setVisibility(View.GONE);
			viewLineTagAbove.setVisibility(View.GONE);
			break;
		case 1:
			linearTag.setVisibility(View.VISIBLE);
			viewLineTagAbove.setVisibility(View.VISIBLE);
			String value = postInfo.getTagContent();
			if (value != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder(value);
				// Each space-separated word becomes its own clickable span. indexOf finds each
				// word after the end of the previous one.
				String []valueArray = value.split(" ");
				if (valueArray != null) {
				int start = 0;
				for (int i = 0; i < valueArray.length; i++) {
					//为单独一个的文字设置超链接
					int index = value.indexOf(valueArray[i], start);
				    builder.setSpan(new OnTextClick(valueArray[i], 0), index, index + valueArray[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    start = index + valueArray[i].length();
				}
				}
				// LinkMovementMethod is what delivers taps to the ClickableSpans. Without it the
				// words would not react.
				textTagContent.setMovementMethod(LinkMovementMethod.getInstance());
				textTagContent.setFocusable(false);
				textTagContent.setText(builder);
			}
			break;
		}
	}
	
	/**
	 * 递归分离
	 * 说明：按方括号把内容拆分成文字和标记
	 */
	private List<String> splitString(String data) {	
		// Tokens accumulate in the shared resultList across the recursive calls, so a caller must
		// reset the field to null before the first call.
		if (resultList == null) {
			resultList = new ArrayList<String>();
		}
		if (data != null && data.length() > 0) {
			// end is searched only after begin, so a "]" before the first "[" is ignored. Example:
			// in "x]y[z]" begin is 3 and end is 5, giving "x]y" and then "[z]".
			int begin = data.indexOf("[");
			int end = data.indexOf("]", begin + 1);
			// Without a complete "[...]" pair, the whole remainder is added as one token and the
			// recursion stops.
			if (begin == -1 || end == -1) {
				resultList.add(data);
			}
			if (begin >= 0 && end >= 0) {
				String tupian = data.substring(begin, end + 1);
				// This always equals begin, because begin is the first "[" and the token starts
				// with "[".
				int one = data.indexOf(tupian);
				if (one > 0) {
					// Example: "ab[图片]cd" gives "ab", then "[图片]", then recurses on "cd", which
					// has no brackets and is added whole, so the list is ["ab", "[图片]", "cd"].
					// Text without a "[" followed by a "]" is added whole.
					resultList.add(data.substring(0, one));
					data = data.substring(tupian.length() + one, data.length());
					resultList.add(tupian);
				}
				if (one == 0) {
					resultList.add(tupian);
					data = data.substring(tupian.length(), data.length());
				}
				if (data != null && data.length() > 0) {
					splitString(data);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 说明：获取text中的postId
	 * @param value
	 */
	private String getPostId(String value) {
		// Example: "[帖子42]" gives start 0 and end 5, so substring(3, 5) is "42". It returns null
		// when the marker or the closing bracket is missing.
		String postId = null;
		if (value != null && value.contains(SUB_POSTER) && value.contains("]")) {
			int start = value.indexOf(SUB_POSTER);
			int end = value.indexOf("]", start);
			if (start != -1 && end != -1) {
				postId = value.substring(start + 3, end);
			}
		}
		return postId;
	}
	
	/**
	 * After recycle the bitmap must not be drawn again; the save handler dismisses the dialog that
	 * shows it right after this call.
	 */
	private void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}
	
	/**
	 * 显示二维码
	 */
	private void showDialogQrCode() {
		// Encodes a web address for the current post id as a QR bitmap and shows it in a dialog.
		// The cancel and save handlers share this dialog, and save also gets the bitmap. Touching
		// outside does not close it, so it is closed only through those two buttons.
		Context context = new ContextThemeWrapper(DetailPostActivity.this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.detail_qrcode, null);
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout linearCancle = (LinearLayout)view.findViewById(R.id.qr_code_cancle);
		ImageView imageView = (ImageView)view.findViewById(R.id.qr_code_image);
		TextView textSave = (TextView)view.findViewById(R.id.qr_code_save);
		String url = "http://www.sample-host.example/web/postDetail?pid=" + postId;
		Bitmap bitmap = GenerateRQCodeUtil.createQRImage(url);
		imageView.setImageBitmap(bitmap);
		
		linearCancle.setOnClickListener(new OnClickCrotrol(dialog));
		textSave.setOnClickListener(new OnClickCrotrol(bitmap, dialog));
		
		dialog.show();
	}
	
	/**
	 * 说明：删除帖子
	 * @param posterId
	 */
	private void showDialogDelete(final String posterId) {
		// Asks for confirmation before deleting. Confirming shows a progress dialog and calls
		// deletePost, and both outcomes stop the progress dialog. On success an analytics event is
		// logged, the "com.main.refresh" broadcast is sent so listening screens can reload, and
		// the screen closes.
		Context context = new ContextThemeWrapper(DetailPostActivity.this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String deleteMakeSure = getResources().getString(R.string.delete_make_sure);
        String deleteOk = getResources().getString(R.string.delete_ok);
        String deleteExit = getResources().getString(R.string.delete_exit);
        builder.setMessage(deleteMakeSure);
        
        builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		ProgressDialogManager.getInstance().startProgressDialog(DetailPostActivity.this, "");
        		XMenModel.getInstance().getPostService().deletePost(posterId, new CallbackListener() {
        			@Override
        			public void onError(String errorMsg) {
        				String posterDeleteFailed = getResources().getString(R.string.poster_delete_failed);
        				ProgressDialogManager.getInstance().stopProgressDialog();
        				Toast.makeText(DetailPostActivity.this, posterDeleteFailed, Toast.LENGTH_LONG).show();
        			}
        			
        			@Override
        			public void onCallback(Object object) {
        				String posterDeleteSuccess = getResources().getString(R.string.poster_delete_ok);
        				MobclickAgent.onEvent(DetailPostActivity.this, Constants.UMENG_EVENT_DELETE_POSTER);
        				ProgressDialogManager.getInstance().stopProgressDialog();
        				Toast.makeText(DetailPostActivity.this, posterDeleteSuccess, Toast.LENGTH_LONG).show();
        				Intent intentBro = new Intent();
        				intentBro.setAction("com.main.refresh");
        				sendBroadcast(intentBro);
        				finish();
        			}
        		});
			}
        });
        
        // The negative button only closes the dialog, which AlertDialog buttons do by default.
        builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		
        	}	
        });
        
        AlertDialog dialogDelete = builder.create();
        dialogDelete.show();
	}
	
	/**
	 * 评论页返回时刷新评论，编辑页返回时刷新帖子
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DETAIL_COMMENT_REQUESTCODE || requestCode == PERSONGET_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				commentReplyMessage();
			}
		}
		
		// The edit screen returns the updated post under "list". baseMessagePost(0) re-renders it
		// and, unless its flag is 9, reruns every follow-up request.
		if (requestCode == APPEND_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						postInfo = (PostInfo)bundle.getSerializable("list");
						String title = postInfo.getPostTitle();
						String content = postInfo.getPosterContent();
						List<ImageInfoBean> bean = postInfo.getListImageInfoBean();
						textTitle.setText(title);
						baseMessagePost(0);
					}
				}
			}
		}
	
	}

	@Override
	public void onBackPressed() {
		// Back skips the default handling and finishes directly. For tag 2 it first sets RESULT_OK
		// so the opener can react.
		if (tag == 2) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate under the same key.
		ViewManager.getInstance().destoryActivity(ACTIVITY_DETAIL_POST, this);
	}

	/**
	 * One listener class for many views, dispatching on the clicked view's id. Each constructor
	 * stores only what one case needs: the dialog for the QR cancel, the bitmap and dialog for
	 * saving, and the full comment list for "more comments".
	 */
	private final class OnClickCrotrol implements View.OnClickListener {
		private PostInfo postInfos;
		private Bitmap bitmap;
		private AlertDialog dialog;
		private List<CommentInfo> listComment;

		public OnClickCrotrol(){};
		
		public OnClickCrotrol(AlertDialog dialog){
			this.dialog = dialog;
		}
		
		public OnClickCrotrol(Bitmap bitmap, AlertDialog dialog) {
			this.bitmap = bitmap;
			this.dialog = dialog;
		}

		public OnClickCrotrol(List<CommentInfo> listComment) {
			this.listComment = listComment;
		};
		
		@Override
		public void onClick(View v) {
			if(v != null) {
				int key = v.getId();
				switch (key) {
				// Passes an empty list so the comment screen starts blank. The request code makes
				// an OK result refresh the comments here.
				case R.id.detail_no_comment:
					List<CommentInfo> list = new ArrayList<CommentInfo>();
					Intent intentCommentNo = new Intent(DetailPostActivity.this, DetailMoreCommentActivity.class);
					Bundle bundleCommentNo = new Bundle();
					bundleCommentNo.putSerializable("list", (Serializable)list);
					bundleCommentNo.putString("postId", postId);
					intentCommentNo.putExtras(bundleCommentNo);
					startActivityForResult(intentCommentNo, DETAIL_COMMENT_REQUESTCODE);
					break;
					
				case R.id.detail_more_comment:
					Intent intentCommentMore = new Intent(DetailPostActivity.this, DetailMoreCommentActivity.class);
					Bundle bundleCommentMore = new Bundle();
					bundleCommentMore.putSerializable("list", (Serializable)listComment);
					bundleCommentMore.putString("postId", postId);
					intentCommentMore.putExtras(bundleCommentMore);
					startActivityForResult(intentCommentMore, DETAIL_COMMENT_REQUESTCODE);
					break;
					
				case R.id.detail_image_one:
				case R.id.detail_image_two:
				case R.id.detail_image_three:
				case R.id.detail_image_four:
				case R.id.detail_post_link_linear:
					if (postInfos == null) {
						break;
					}
					Intent intentDetail = null;
					// postOrGood 0 opens DetailActivity and 2 opens another instance of this
					// screen.
					int postOrGood = postInfos.getPostOrGood();
					if (postOrGood == 0) {
						intentDetail = new Intent(DetailPostActivity.this, DetailActivity.class);
					} else if (postOrGood == 2) {
						intentDetail = new Intent(DetailPostActivity.this, DetailPostActivity.class);
					}
					Bundle bundleDetail = new Bundle();
					bundleDetail.putSerializable("list", postInfos);
					intentDetail.putExtras(bundleDetail);
					startActivity(intentDetail);
					break;
				
				// 发布者
				case R.id.post_name:
					Intent intentPersonal = new Intent(DetailPostActivity.this, PersonalHomepagerActivity.class);
					Bundle bundlePersonal = new Bundle();
					bundlePersonal.putSerializable("list", postInfo);
					intentPersonal.putExtras(bundlePersonal);
					startActivity(intentPersonal);
					break;
					
				// 追加求购
				case R.id.detail_post_popu_append:
					if (popupWindow != null) {
						popupWindow.dismiss();
						Intent intentAdd = new Intent(DetailPostActivity.this, PostEditActivity.class);
						Bundle bundles = new Bundle();
						bundles.putSerializable("list", postInfos);
						bundles.putInt("type", 1);
						intentAdd.putExtras(bundles);
						startActivityForResult(intentAdd, APPEND_REQUESTCODE);
					}
					break;
					
				// 生成订单
				case R.id.detail_post_popu_conpu:
					Intent intentBuild = new Intent(DetailPostActivity.this, SelectCouponsActivity.class);
					Bundle bundleBuild = new Bundle();
					bundleBuild.putString("postId", postId);
					intentBuild.putExtras(bundleBuild);
					startActivity(intentBuild);
					break;
					
				case R.id.detail_post_popu_code:
					showDialogQrCode();
					break;
					
				case R.id.detail_post_popu_delete:
					showDialogDelete(postId);
					break;
					
				// 联系卖家
				case R.id.detail_post_popu_sell:
					// Needs both the popup and the post, since the post supplies the name and
					// header path.
					if (popupWindow != null && postInfo != null) {
						popupWindow.dismiss();
						Intent intentContact = new Intent(DetailPostActivity.this, PrivateLetterActivity.class);
						Bundle bundleContact = new Bundle();
						bundleContact.putInt("userId", customerId);
						bundleContact.putString("userName", postInfo.getUserName());
						bundleContact.putString("headerPath", postInfo.getHeaderPath());
						intentContact.putExtras(bundleContact);
						startActivity(intentContact);
					}
					break;
					
				case R.id.qr_code_cancle:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
					
				// Saves the code as "<postId>.png". On success a media-scan broadcast makes the
				// file visible to gallery apps. The bitmap is recycled whether or not the save
				// worked, and then the dialog closes.
				case R.id.qr_code_save:
					String path = FileUtils.saveBitmap(postId + ".png", DetailPostActivity.this, bitmap);
					if (path != null) {
						// 通知系統刷新媒體庫
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(new File(path));
						intent.setData(uri);
						sendBroadcast(intent);
						Toast.makeText(DetailPostActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DetailPostActivity.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
					}
					releaseBitmap(bitmap);
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
					
				// Same result rule as onBackPressed, so both exits behave alike.
				case R.id.post_back:
					if (tag == 2) {
						setResult(RESULT_OK);
					}
					finish();
					break;
					
				case R.id.post_mine:
					// The owner check compares the logged-in id with the publisher id as text. A
					// missing login always gives the visitor menu.
					if (userId != null && userId.equals(customerId + "")) {
						initDialogMine();
					} else {
						initDialogOther();
					}
					
					break;
					
				case R.id.post_forward:
					String imageId = null;
					// The first image path, if any, is used as the share image.
					List<ImageInfoBean> listImage = postInfo.getListImageInfoBean();
					if (listImage != null && listImage.size() > 0) {
						imageId = listImage.get(0).getPath();
					}
					String content = StringToListUtil.getString(postInfo.getPosterContent());
					String userNames = postInfo.getUserName();
					String title = postInfo.getPostTitle();
					String name;
					// Poster type 0 uses the sell label; any other value uses the buy label.
					if (postInfo.getPosterType() == 0) {
						name = getResources().getString(R.string.sell);
					} else {
						name = getResources().getString(R.string.buy);
					}
					// postId is parsed back to an int; it was built from getPosterId in
					// baseMessagePost. The forward count view is passed along with the rest of the
					// share data.
					ShareUtil share = new ShareUtil(DetailPostActivity.this, Integer.parseInt(postId), 
							userId, content, imageId, userNames, 0, null, null, null, name, 3, textForwardNumber);
					share.setTitles(title);
					share.share();
					break;

				default:
					break;
				}
			}
			
		}
		
	}
	
	/**
	 * A clickable tag word. Type 0 opens search with the word and the search type "content".
	 */
	private final class OnTextClick extends ClickableSpan {
		private String value;

		private int type;

		public OnTextClick(String value, int type) {
			this.value = value;
			this.type = type;
		}

		@Override
		public void onClick(View view) {
			switch (type) {
			case 0:// 搜索
				Intent intentSearch = new Intent(DetailPostActivity.this,
						SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("value", value);
				bundle.putString("type", "content");
				intentSearch.putExtras(bundle);
				startActivity(intentSearch);
				break;

			}

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.price_color));
			ds.setUnderlineText(false); // 去掉下划线
		}

	}
}
