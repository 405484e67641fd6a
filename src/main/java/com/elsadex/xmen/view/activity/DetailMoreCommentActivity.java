package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.DialogUtil;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.CommentAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMoreCommentActivity extends MyActivity {
	
	public static final String TAG = "DetailMoreCommentActivity";
	
	/**
	 * Key under which ViewManager holds this activity; added in onCreate and removed with the same
	 * key in onDestroy.
	 */
	private static final int DETAILMORECOMMENT_ACTIVITY = 765;   //常量值
	
	private TextView textBack;   //返回按钮，显示文字
	
	private TextView textHide;   //右边的按钮隐藏
	
	private ListView listView;   //列表
	
	private TextView textTitle;    //标题显示文字
	
	private String userId;   //登录的时候获取到的用户Id
	
	private String userNameLogin;   //用户登录的名称
	
	private String headerPath;    //头像显示
	
	private CommentAdapter commentAdapter;   //适配器
	
	private String postId;   //主帖的Id
	
	private List<CommentInfo>  info;   //评论内容显示信息
	
	private LinearLayout commentLayout;    //评论区域的布局
	
	private EditText commentEdit;     //文本输入框
	
	private ImageView speekImage;   //显示语音、键盘
	
	private ImageView albumShowImage;    //显示相册、相机
	
	private Button speeButton;    //语音输入
	
	private LinearLayout hideLayout;     //隐藏的布局
	
	private ImageView hideRecordImage;    //录音图片显示
	
	private Button buttonSend;      //发送
	
	/**
	 * Request code for ContactSelectedActivity, started whenever the text ends in '@'; its result
	 * is accepted only with result code 105.
	 */
	private static final int CONTACT_REQUESTCODE = 123;     //联系人选取
	
	/**
	 * Set to 1 by a list-item tap and back to 0 only when sendCommentInfo succeeds; send,
	 * EditorAction and showImage all switch on it.
	 */
	private int commentOrReplyType = 0;     //评论的内容 0代表评论， 1代表回复
	
	private int privateStatus = 0;    //0代表没有@，1 代表按联系人@
	
	private String ok;
	
	private String cancle;
	
	/**
	 * Entries are only appended in onActivityResult, so every contact picked in this activity is
	 * substituted on later sends while privateStatus is 1.
	 */
	private List<GoodsBean> postInfoList = new ArrayList<GoodsBean>();   //根据获取的数据@某个人
	
	private static final int TAKE_PICTURE = 1;    //拍照请求码
	
	private static final int IMAGE_CODE = 2;      //相册取图请求码
	
	/**
	 * Parsed from albumShowImage's String tag: 0 means the album/camera panel is showing, so the
	 * next tap hides it.
	 */
	private int imageTag;    //相册、相机布局是否显示的标记
	
	/**
	 * True while a sendCommentInfo request is in flight; while it is true the two-argument
	 * setComment skips the network call.
	 */
	private boolean commentEnable = false;      //评论是否可用，防止重复点击
	
	/**
	 * True from ACTION_DOWN until a slide-up cancel or the finger lifts.
	 */
	private boolean isDown = false;      //是否正在录音
	
	/**
	 * Raw screen Y of the press; moving more than 100 px above it cancels the recording.
	 */
	private int startY;    //开始录音的纵坐标
	
	/**
	 * ACTION_UP compares against this: clips of 2000 ms or less are not sent.
	 */
	private long recordStartTime;    //录音开始时间
	
	private MediaRecorder recorder;   //Media对象
	
	/**
	 * Index just below the tapped comment (position + 1), so a local reply is inserted directly
	 * under the comment it answers.
	 */
	private int replyPosition;    //某个评论的锁引值
	
	private int parents;     //父评论的id
	
	private int  commentId;   //被回复的评论id
	
	private String postUserId;    //评论的人Id
	
	private String userNameReply;    //回复人的名称
	
	/**
	 * Camera photo name, a millisecond timestamp plus ".jpg" in external storage; set before the
	 * camera starts so onActivityResult can find the same file.
	 */
	private String fileNames;
	
	/**
	 * Current voice file name, timestamp plus ".amr", set by initAudio; ACTION_UP rebuilds the
	 * full path from it.
	 */
	private String fileNameRecord;
	
	private IntentFilter filter;   //广播注册监听
	
	/**
	 * Comment body to scroll to, from the launch bundle or the broadcast with its leading "…："
	 * part removed; getCurrentItem compares each item against it.
	 */
	private String contentIntent;   //要定位的评论内容
	
	/**
	 * Compared with getTime output, whose format is "yyyy-MM-dd HH:mm:ss".
	 */
	private String timeIntent;    //时间
	
	private TextView textUpdateMessage;   //显示有新消息显示的按钮
	
	/**
	 * Message the receiver examined last, which is the matching one when a match ends the loop;
	 * the update_message click passes it to MessageCache.
	 */
	private MessageInfo infoReaded;     //消息读取时使用
	
	
	
	
	   
    /*+++++++++++++++++++++++++++++++++++++++++++++ 广播刷新   +++++++++++++++++++++++++++++++++++++++ */
	
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only the push refresh action is handled; the message list arrives as a Serializable
			// extra under "list".
			if (intent != null && intent.getAction().equals("com.push.refresh")) {
				
				List<MessageInfo> messageInfo = (List<MessageInfo>) intent.getExtras().getSerializable("list");
				
				if (messageInfo != null) {
					
					int length = messageInfo.size();
					
					for (int i = 0; i < length; i++) {
						
						infoReaded = messageInfo.get(i);
						
						String messageType = infoReaded.getMessageType();
						
						String posterId = infoReaded.getPostId();
						
						// Only message types "4" and "8" whose post id equals this screen's postId
						// show the new-message banner; all others are skipped.
						if (messageType.equals("4") || messageType.equals("8")) {
							
							if (posterId.equals(postId)) {
								
								// 显示收到更多评论信息
								
								contentIntent = intent.getStringExtra("content");	
								
								timeIntent = intent.getStringExtra("time");	
								
								// The banner shows the raw broadcast text, while contentIntent is
								// trimmed below for matching.
								textUpdateMessage.setVisibility(View.VISIBLE);
								
								textUpdateMessage.setText(contentIntent);
								
								try{
									
									// Splits on the full-width colon and keeps everything after
									// the first one, rejoined with the same colon. Example:
									// "A：hi：there" gives ["A","hi","there"], so contentIntent
									// becomes "hi：there"; text with no colon is kept whole.
									String[] contents = contentIntent.split("：");
									
									if (contents.length == 1) {
										
										contentIntent = contents[0];
										
									}else{
										
										String contentReplace = "";
										
										for (int j = 1; j < contents.length; j++) {
											
											contentReplace = j == 1 ? contents[j] : contentReplace + "：" + contents[j];
											
										}
										
										contentIntent = contentReplace;
									}
									
								}catch(Exception e) {
									
									com.elsadex.xmen.common.util.Log.e(TAG, "Exception setData:" + e);
									
								}	
								
								// Stops at the first match so infoReaded keeps that message for
								// the banner click.
								break;
								
							}
							
						}					
						
					}			
					
				}
				
			}
			
		}
	};

	
	
	
	
	/**+++++++++++++++++++++++++++++++      创建      ++++++++++++++++++++++++++++++++++++++++++++*/
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewManager.getInstance().addActivity(DETAILMORECOMMENT_ACTIVITY, this);   //将该调用放入管理容器中
		
		setContentView(R.layout.privatee_letter);  //加载Layout
		
		// Must run before setData, which fills the adapter and views created here.
		initCrotrol();   //初始化控件
		
		setData();   //设置数据
	
	}
	
	
	/**+++++++++++++++++++++++++++++++   初始化加载Layout     +++++++++++++++++++++++++++++++++++*/
	
	
	private void initCrotrol() {
		
		listView = (ListView) findViewById(R.id.privateLetter_list);   //消息显示列表
		
		// The adapter starts without data; setData supplies the list from the Intent.
		commentAdapter = new CommentAdapter(null, this, 1);
		
		listView.setAdapter(commentAdapter);		
		
		textBack = (TextView) findViewById(R.id.tvCancel);    //返回
		
		textHide = (TextView) findViewById(R.id.tvRegister);     //隐藏
		
		textTitle = (TextView) findViewById(R.id.tvTitle);   //标题
		
		textUpdateMessage = (TextView) findViewById(R.id.update_message);
		
		commentLayout = (LinearLayout) findViewById(R.id.private_letter_linear);    //发送区域的显示
		
		speekImage = (ImageView) findViewById(R.id.private_image);    //键盘显示还是讲话显示
		
		commentEdit = (EditText) findViewById(R.id.private_text);   //输入文字框
		
		albumShowImage = (ImageView) findViewById(R.id.private_image_add);     //相册、相机显示
		
		speeButton = (Button) findViewById(R.id.private_button);      //长按说话按钮
		
		hideLayout = (LinearLayout) findViewById(R.id.private_letter_icon);   //隐藏布局
		
		hideRecordImage = (ImageView) findViewById(R.id.imageRecords);   //录音显示图片
		
		buttonSend = (Button) findViewById(R.id.private_button_text);   //发送按钮
		
		
		filter = new IntentFilter();
		
	    if (filter != null) {
	    	
		    filter.addAction("com.push.refresh");	
		    
	    }
		    
	    // Registered here and unregistered in onDestroy, so broadcasts reach this screen for the
	    // whole life of the activity.
	    registerReceiver(refreshReceiver, filter);
		
		commentEdit.setOnEditorActionListener(new EditorAction());    //Edit软键盘的回车	
		
		commentEdit.addTextChangedListener(new OnTextChange());      //文本框发生变化的时候显示联系人
		
		listView.setOnItemClickListener(new OnItemClickComment());    //回复某条评论
		
		listView.setOnItemLongClickListener(new OnItemLongClickComment());     //删除某条评论内容
		
		// Voice input is driven by raw touch events rather than clicks, so press, slide and
		// release can each be handled.
		speeButton.setOnTouchListener(new ButtonOnTouch());    //语音输入	
		
	}
	
	/***++++++++++++++++++++++++++++++++++++++   长按说话按钮Listener  ++++++++++++++++++++++++++++++++++++++++++++++++*/
	
	
	private final class ButtonOnTouch implements View.OnTouchListener {

		
		/**
		 * A press starts recording, sliding up more than 100 px cancels it, and lifting after more
		 * than 2 s sends the clip through showImage with tag 2.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event != null) {
				
				int key = event.getAction();
				
				switch (key) {
				
					case MotionEvent.ACTION_DOWN:   //按下触发录音
						
						// Guards against a repeated down event starting a second recorder.
						if (!isDown) {
							
							startY =  (int) event.getRawY();
							
							recordStartTime = System.currentTimeMillis();
							
							speeButton.setTag("0");
							
							speeButton.setText(R.string.stop_speek);
							
							hideRecordImage.setVisibility(View.VISIBLE);
							
							hideRecordImage.setImageResource(R.drawable.sound_frame);
							
							initAudio();
							
							isDown = true;
							
							try {
								
								// Pauses the calling thread for one second right after recording
								// starts.
								Thread.sleep(1000);
								
							} catch (InterruptedException e) {
								
								e.printStackTrace();
								
							}
							
						}
						
						return true;
		
					
					case MotionEvent.ACTION_MOVE:	//滑动
						
						if (isDown) {
							
							int endY = (int) event.getRawY();
							
							// Example: press at y=800; a finger at 690 gives 800 > 790, so it
							// cancels; at 710 it gives 800 > 810, false, and recording continues.
							if (startY > endY + 100) {
								
								isDown = false;
								
								speeButton.setText(R.string.move_top);
								
								hideRecordImage.setImageResource(R.drawable.reset);
								
								// The error listener is cleared before stop and release so
								// OnErrorRecorder cannot call reset on a recorder being torn down.
								if (recorder != null) {
									
									recorder.setOnErrorListener(null);
									
									recorder.stop();
									
									recorder.release();
									
									recorder = null;
									
								}
								
							}
							
						}
						
						return true;
						
						
					case MotionEvent.ACTION_UP:	//抬起
						
						speeButton.setText(R.string.start_speek);
						
						hideRecordImage.setVisibility(View.GONE);
						
						long currentTime = System.currentTimeMillis();
						
						// Example: 2500 ms from press to lift sends the clip; 1500 ms only stops
						// the recorder and returns false.
						if (currentTime - recordStartTime > 2000) {
							
							// isDown still true means no slide-up cancel happened, so the file is
							// sent; after a cancel this branch only makes sure the recorder is
							// released.
							if (isDown) {
								
								isDown = false;
								
								if (recorder != null) {
									
									recorder.setOnErrorListener(null);
									
									recorder.stop();
									
									recorder.release();
									
									recorder = null;
									
								}
								
								// Same location initAudio wrote to: the external storage root plus
								// fileNameRecord.
								File file = new File(Environment.getExternalStorageDirectory(), fileNameRecord);
								
								showImage(file.getPath(), 2);		
								
								
							}else{
								
								if (recorder != null) {
									
									recorder.setOnErrorListener(null);
									
									recorder.stop();
									
									recorder.release();
									
									recorder = null;
									
								}
								
							}							
							
						}else{
														
							isDown = false;
							
							if (recorder != null) {
								
								recorder.setOnErrorListener(null);
								
								recorder.stop();
								
								recorder.release();
								
								recorder = null;
								
							}
							
							return false;
							
						}
						
						return true;
						
					default:
						break;
						
				}
				
				// Other actions, such as cancel, are consumed without changing state.
				return true;
				
			}
			
			return false;
			
		}	
		
	}

	
	
	/***++++++++++++++++++++++++++++++++++++++   文本框发生改变的时候显示出联系人   +++++++++++++++++++++++++++++++++++++++++++++*/
	

	private final class OnTextChange implements TextWatcher { 

		@Override
		public void afterTextChanged(Editable s) {                    //文本发生改变			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Shows the send button instead of the album button while there is text, and opens the
		 * contact picker whenever the last character is '@'.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			if (s != null) {
				
				int length = s.length();
				
				if (length > 0) {
					
					buttonSend.setVisibility(View.VISIBLE);
					
					albumShowImage.setVisibility(View.GONE);
					
					// Only the final character is checked, so deleting back to a trailing '@' also
					// opens the picker.
					char chars = s.charAt(length - 1);
					
					if (("" + chars).equals("@")) {
						
						Intent intent = new Intent(DetailMoreCommentActivity.this, ContactSelectedActivity.class);
						
						startActivityForResult(intent, CONTACT_REQUESTCODE);
						
					}
					
				}else{
					
					buttonSend.setVisibility(View.GONE);
					
					albumShowImage.setVisibility(View.VISIBLE);
					
				}
				
			}
			
		}	
		
	}
	
	
	/***++++++++++++++++++++++++++++++++++++++  Edit软键盘Listener  +++++++++++++++++++++++++++++++++++++++++++++++*/
	

	private final class EditorAction implements TextView.OnEditorActionListener {
		
		/**
		 * Handles Enter key-down or IME Done with the same flow as send(), and always returns true
		 * so the action is consumed.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
	
				String content = commentEdit.getText().toString();
				
				// Blank or whitespace-only input is rejected, and the 100-character limit is
				// checked before @ tags expand the text.
				if (content == null || content.length() == 0 || content.trim().length() == 0) {
					
					String comment = getResources().getString(R.string.text_not_empty);
					
					Toast.makeText(getApplicationContext(), comment, Toast.LENGTH_LONG).show();
					
				}else if (content.length() > 100) { 
							
					String commentLength = getResources().getString(R.string.text_lengths);
					
					Toast.makeText(getApplicationContext(), commentLength, Toast.LENGTH_SHORT).show();					
					
				}else{
					
					switch (commentOrReplyType) {
						
						case 0:      //评论
							
							if (privateStatus == 1) {
								                            						
								int size = postInfoList.size();
								
								for (int i = 0; i < size; i++) {
									
									GoodsBean postInfo = postInfoList.get(i);
									
									// Example: contact id 7 named "amy" turns "hi @amy" into "hi
									// [at:7:amy:at]"; getContent reverses this for matching.
									content = content.replace("@" + postInfo.getUsername(), "[at:" + postInfo.getId() + ":" + postInfo.getUsername() + ":at]");
									
								}
								
							}		
							
		                	// The item is shown locally before the request; commentReplyMessage
		                	// later replaces the whole list with the server's copy.
		                	CommentInfo commentInfo = new CommentInfo();
							// userId must be the numeric string set in setData; parseInt throws
							// otherwise.
							commentInfo.setUserId(Integer.parseInt(userId));
							commentInfo.setContent(content);
							commentInfo.setHeaderPath(headerPath);
							commentInfo.setUserName(userNameLogin);
							commentInfo.setType(1);
							commentInfo.setContentType(3);
							commentInfo.setTag(0);
							String time = "" + System.currentTimeMillis();
							commentInfo.setDatatime(time);							
							info.add(commentInfo);
							commentAdapter.getData(info);
							commentAdapter.notifyDataSetChanged();
							// Arguments: text type 0, types 1 for a top-level comment, and 0 as
							// the replied comment id.
							setComment(content, "0", "0", null, 0, 1, 0);	
						
							break;
		
						case 1:     //回复
		
							if (privateStatus == 1) {
	                            						
								int size = postInfoList.size();
								
								for (int i = 0; i < size; i++) {
									
									GoodsBean postInfo = postInfoList.get(i);
									
									content = content.replace("@" + postInfo.getUserName(), "[at:" + postInfo.getId() + ":" + postInfo.getUsername() + ":at]");
									
								}
								
							}
							
							CommentInfo commentInfoReply = new CommentInfo();
							commentInfoReply.setContent(content);
							commentInfoReply.setReplyUserName(userNameReply);
							commentInfoReply.setUserName(userNameLogin);
							commentInfoReply.setType(2);
							commentInfoReply.setTag(2);
							commentInfoReply.setContentType(3);
							commentInfoReply.setCommentOwnerId(1);           
							// Inserted at replyPosition, which a list tap sets to position + 1 and
							// which is always within the list bounds.
							info.add(replyPosition, commentInfoReply);
							commentAdapter.getData(info);
							commentAdapter.notifyDataSetChanged();
							// types 2 marks a reply; commentId is the id of the comment being
							// answered.
							setComment(content, parents + "", postUserId, null, 0, 2, commentId);
							break;
		
						default:
							break;
							
						}
		
					// Clearing the text fires OnTextChange, which hides the send button and shows
					// the album button again.
					commentEdit.setText("");
					
					String hint = getResources().getString(R.string.comments);					
					
					commentEdit.setHint(hint);
					
				}
				
			}
			
			return true;
			
		}
		
	}	 	

	
	/***+++++++++++++++++++++++++++++++++++++++++++++++++  初始化数据   +++++++++++++++++++++++++++++++++++++++++++++++++*/	

	
	private void setData() {  
		
		textBack.setText(R.string.back);   
		
		textHide.setVisibility(View.GONE);
				
		textTitle.setText(R.string.all_comment);
		
		// Without login info, userId, userNameLogin and headerPath stay null.
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			
			userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
	
			userNameLogin = "" + LoginInfoManage.getInstance().getUserInfo().get("username");
			
			// The avatar comes from a JSON image descriptor; its path is used for locally added
			// items.
			String headerPaths = "" + LoginInfoManage.getInstance().getUserInfo().get("headerBigDataDTO");
			
			ImageInfoBean imageInfoBean = ImageInfoToJsonObjectUtil.getImageInfoBean(headerPaths);
			
			if (imageInfoBean != null) {
				
				headerPath = imageInfoBean.getPath();
				
			}
						
		}
		
		Intent intent = getIntent();
		
		if (intent != null) {
			
			Bundle bundle = intent.getExtras();
			
			if (bundle != null) {
				
				// Later sends add to this list, so the launching Intent must supply it.
				info = (List<CommentInfo>) bundle.getSerializable("list");
		        		        
		        commentAdapter.getData(info);
			    		        		  
		        commentAdapter.notifyDataSetChanged();
		        
				postId = bundle.getString("postId");    //主帖Id				
				
		        // Launch type 1 means "open at a given comment": the content and time are stored
		        // and getCurrentItem finds the row.
		        if (bundle.getInt("type") == 1) {
		        		        	
		        	contentIntent = bundle.getString("content");	
					
					timeIntent = bundle.getString("time");	
		        	
		        	// getCurrentItem returns 0 when nothing matches, leaving the list at the top.
		        	int position = getCurrentItem(info);
		        	
		        	listView.setSelection(position);
		        	
		        }
		        
				
			}
			
		}
		
		// Labels cached for the delete confirmation dialog.
		ok = getResources().getString(R.string.OK);
		
		cancle = getResources().getString(R.string.cancel);
	

	}

	
	/***+++++++++++++++++++++++++++++++++++++      View控制   +++++++++++++++++++++++++++++++++++++++++++++++++++++++*/


	public void click(View v) {
		// Dispatches on the clicked view's id.
		if (v != null) {
			int id = v.getId();
			switch (id) {
			
			case R.id.login_back:
				// -1 is Activity.RESULT_OK.
				setResult(-1);
				finish();
				break;
				
			case R.id.private_image:  //语音与键盘            
				// Needs a String tag on speekImage; hideEditText and showEditText flip it between
				// "0" and "1".
				if (speekImage.getTag().equals("1")) {     //编辑模式。现在要显示语音
					hideEditText();
				}else{   //键盘模式 现在要显示文字
					showEditText();
				}
				break;
			
			case R.id.private_image_add:   //显示相册与相机
				// Tag 0 means the panel is showing, so the tap hides it; any other value shows it.
				imageTag = Integer.parseInt((String) albumShowImage.getTag());
			   	if (imageTag == 0) {
			   		hideCamera();   //隐藏相机
				}else{
					showHideCamera();   //显示相机
				}
				break;
			
			case R.id.private_letter_album:    //相册
				// The picker opens only when external storage is mounted; otherwise the tap does
				// nothing.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    //表示扩展卡能读取
					Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
					penPhotoIntent.setType("image/*");
					startActivityForResult(penPhotoIntent, IMAGE_CODE);
				}
				break;
			
			case R.id.private_letter_camera:     //相机        
				// The camera writes to this timestamped file through EXTRA_OUTPUT, and
				// onActivityResult reads the same path back.
				fileNames = String.valueOf(System.currentTimeMillis()) + ".jpg";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileNames));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				break;
				
			case R.id.private_button_text:      //发送
				send();    //文本输入完成
				break;
	         
			case R.id.update_message:       //显示新收到的评论
				
				// Type 2 reloads the list and scrolls to the comment named in contentIntent and
				// timeIntent.
				commentReplyMessage(2);       //评论、回复消息显示
				
				textUpdateMessage.setVisibility(View.GONE);
				
				List<MessageInfo> list = new ArrayList<MessageInfo>();
				
				list.add(infoReaded);
				
				// Hands the banner's message to MessageCache.updateMessage as a one-item list.
				MessageCache messageCache = new MessageCache(this);
				
				messageCache.updateMessage(list);
				
				break;
				
				
			default:
				break;
			}
		}
	}
	
	
	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++   评论   +++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
	
	
	private void send() {
		
		// Same checks and branches as EditorAction, triggered by the send button.
		String content = commentEdit.getText().toString();//文字长度
		
		// Empty or whitespace-only text is rejected, and more than 100 characters gets a length
		// warning; neither clears the input.
		if (content == null || content.length() == 0 || content.trim().length() == 0) {
			
			String comment = getResources().getString(R.string.text_not_empty);
			
			Toast.makeText(getApplicationContext(), comment, Toast.LENGTH_LONG).show();
			
		}else if (content.length() > 100) { 
						
			String commentLength = getResources().getString(R.string.text_lengths);
			
			Toast.makeText(getApplicationContext(), commentLength, Toast.LENGTH_SHORT).show();					
			
		}else{
			
			switch (commentOrReplyType) {
			
				case 0:      //评论
					
					if (privateStatus == 1) {
						
						int size = postInfoList.size();
						for (int i = 0; i < size; i++) {
							GoodsBean postInfo = postInfoList.get(i);
							content = content.replace("@" + postInfo.getUsername(), "[at:" + postInfo.getId() + ":" + postInfo.getUsername() + ":at]");
						}
						
					}		
					
                	CommentInfo commentInfo = new CommentInfo();
					commentInfo.setContent(content);
					commentInfo.setHeaderPath(headerPath);
					commentInfo.setUserName(userNameLogin);
					commentInfo.setType(1);
					commentInfo.setTag(0);
					String time = "" + System.currentTimeMillis();
					commentInfo.setDatatime(time);
					commentInfo.setContentType(3);
					commentInfo.setUserId(Integer.parseInt(userId));
					info.add(commentInfo);
					commentAdapter.getData(info);
					commentAdapter.notifyDataSetChanged();
					setComment(content, "0", "0", null, 0, 1, 0);					
					break;

				case 1:     //回复

					if (privateStatus == 1) {
						
						int size = postInfoList.size();
						for (int i = 0; i < size; i++) {
							GoodsBean postInfo = postInfoList.get(i);
							content = content.replace("@" + postInfo.getUsername(), "[at:" + postInfo.getId() + ":" + postInfo.getUsername() + ":at]");
						}
						
					}
					
					CommentInfo commentInfoReply = new CommentInfo();
					commentInfoReply.setContent(content);
					Integer.parseInt(userId);
					commentInfoReply.setReplyUserName(userNameReply);
					commentInfoReply.setUserName(userNameLogin);
					commentInfoReply.setType(2);
					commentInfoReply.setTag(2);
					commentInfoReply.setContentType(3);
					commentInfoReply.setCommentOwnerId(1);
					// The reply goes directly below the tapped comment, at replyPosition.
					info.add(replyPosition, commentInfoReply);
					commentAdapter.getData(info);
					commentAdapter.notifyDataSetChanged();
					setComment(content, parents + "", postUserId, null, 0, 2, commentId);
					break;

				default:
					break;
					
				}

			commentEdit.setText("");
			
			String hint = getResources().getString(R.string.comments);					
			
			commentEdit.setHint(hint);
			
		}		
		
	}
	
	/**
	 * Builds the JSON body for a new comment. type picks text (0), picture (1) or voice (2), and
	 * types is sent as "type" (callers pass 1 for a comment and 2 for a reply). customerId is
	 * always this.userId, the signed-in user. Text goes straight to the two-argument setComment;
	 * picture and voice go through upLoadImage with data as the local file path.
	 */
	private void setComment(String content, String parent, String userId,String data, int type, int types, int commentId) {
		
		JSONObject jsonObject;
		JSONObject jsonObjectImage;
		JSONObject jsonVoice;
		
		switch (type) {
		
			case 0:     //评论文字
				
				jsonObject = new JSONObject();
				try {
					jsonObject.put("id", 0);
					jsonObject.put("content", content);
					jsonObject.put("type", types);
					jsonObject.put("customerId", this.userId);
					jsonObject.put("isOrderComment", 0);
					jsonObject.put("posterId", postId);
					jsonObject.put("contentType", 3);
					// commentId is 0 for a top-level comment.
					jsonObject.put("repliedCommnetId", commentId);
					setComment(this.userId,jsonObject); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 1:    //评论图片，要有图片的保存路径
				
				jsonObjectImage = new JSONObject();
				try {
					jsonObjectImage.put("id", 0);
					// Placeholder text; the uploaded file's descriptor is added as bigDataDTO
					// after upload.
					jsonObjectImage.put("content", "[图片]");
					jsonObjectImage.put("type", types);
					jsonObjectImage.put("customerId", this.userId);
					jsonObjectImage.put("isOrderComment", 0);
					jsonObjectImage.put("posterId", postId);
					// contentType is 3 for text, 0 for a picture and 1 for voice, the same values
					// showImage sets on local items.
					jsonObjectImage.put("contentType", 0);
					jsonObjectImage.put("repliedCommnetId", commentId);
					upLoadImage(data, jsonObjectImage);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				break;
				
			case 2:    //语音
				
				jsonVoice = new JSONObject();
				try {
					jsonVoice.put("id", 0);
					jsonVoice.put("content", "[语音]");
					jsonVoice.put("type", types);
					jsonVoice.put("customerId", this.userId);
					jsonVoice.put("isOrderComment", 0);
					jsonVoice.put("posterId", postId);
					jsonVoice.put("contentType", 1);
					jsonVoice.put("repliedCommnetId", commentId);
					upLoadImage(data, jsonVoice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
				
		}
		
	}
	
	/**
	 * Uploads the file at data with the cached token under a timestamp-based key. On status 200 it
	 * adds the returned image info as bigDataDTO and sends the comment. On 401 it fetches a new
	 * token and calls itself again, once for each 401 reply. Other statuses do nothing.
	 */
	private void upLoadImage(final String data, final JSONObject jsonImage) {
		
		String token = LoginInfoManage.getInstance().getToken(DetailMoreCommentActivity.this);
		
		XMenModel.getInstance().getPublishService().uploadImage(data, token, "commentKey" + System.currentTimeMillis() , 0, new CallbackListener() {
			
			@Override
			public void onError(String error) {
				Toast.makeText(DetailMoreCommentActivity.this, error, Toast.LENGTH_SHORT).show();
			}		

			@Override
			public void onCallback(Object result) {
				
				ImageInfoBean imageInfo = (ImageInfoBean)result;
				
				if (imageInfo != null) {
					
					int status = imageInfo.getImageStatus();
					
					switch (status) {
					
						case 200:    //上传成功						
							// Turns the upload result into the JSON descriptor, using this
							// activity's user and post ids.
							JSONObject jsonObject = ImageInfoToJsonObjectUtil.getJsonObject(imageInfo, null, userId, postId, 1);							
							try {
								jsonImage.put("bigDataDTO", jsonObject);
								setComment(userId,jsonImage);
							} catch (JSONException e) {
								e.printStackTrace();
								com.elsadex.xmen.common.util.Log.e(TAG, "upLoadImage JSONException" + e);
							}							
							break;
	
						case 401:             //过期了，要重新获取Token
							getUploadToken(data, jsonImage);
							break;
															
						default:
							break;
						
					}
					
				}			

			}
		
		});
		
	}
	
	/**
	 * Fetches a new upload token and saves it with LoginInfoManage so the next getToken call in
	 * upLoadImage returns it, then retries the same upload.
	 */
	private void getUploadToken(final String data, final JSONObject jsonObject) {
		
		XMenModel.getInstance().getPublishService().uploadImageToken(new CallbackListener() {
			
			@Override
			public void onError(String error) {
				Toast.makeText(DetailMoreCommentActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object result) {
			
				String token = (String) result;
				
				LoginInfoManage.getInstance().saveToken(token, DetailMoreCommentActivity.this);
				
				upLoadImage(data, jsonObject); 				
				
			}
		
		});
		
	}
	
	/**
	 * Hides the keyboard, then posts the comment unless one is already in flight. On success it
	 * records an analytics event and puts the input back into plain-comment mode. On error only
	 * the in-flight flag is cleared, so reply mode and @ substitution stay in place for the next
	 * attempt.
	 */
	private void setComment(String customerId, JSONObject jsonObject) {    //添加评论
		
		InputMethodManager imm=(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		        
		if (!commentEnable) {
			
			commentEnable = true;
			
			XMenModel.getInstance().getCommentService().sendCommentInfo(customerId, jsonObject, new CallbackListener() {

				@Override
				public void onError(String error) {
					commentEnable = false;
					Toast.makeText(DetailMoreCommentActivity.this, error, Toast.LENGTH_LONG).show();
				}		

				@Override
				public void onCallback(Object result) {
					commentEnable = false;
					
					MobclickAgent.onEvent(DetailMoreCommentActivity.this,Constants.UMENG_EVENT_COMMENT);
				
					commentOrReplyType = 0;
					
					privateStatus = 0;
					
					commentId = 0;
					
				}
								
			});
			
		}				
		
	}		
	
	/** ++++++++++++++++++++++++++++++++++++++++++++++   相机拍照    ++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
	
	private void showHideCamera() {
		
		// Shows the album/camera panel 5 px above the bottom and lifts the input bar to sit on top
		// of it. Example: a panel 200 px tall gives the bar a bottom margin of 215.
		albumShowImage.setTag("0");
		
		hideLayout.setVisibility(View.VISIBLE);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM;
		param.bottomMargin = 5;
		
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = hideLayout.getHeight() + 15;    //15 高度		
		
		commentLayout.setLayoutParams(params); 
		
		hideLayout.setLayoutParams(param);
		
	}
	
	private void hideCamera() {
		
		// Tag "1" makes the next tap show the panel again; the bar returns to the bottom with no
		// margin.
		albumShowImage.setTag("1");
		
		hideLayout.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		
		commentLayout.setLayoutParams(params);
		
	}	
	
	private void hideEditText() {
		
		// Voice mode: the text box is hidden and the hold-to-talk button is shown.
		speekImage.setTag("0");
		speekImage.setImageResource(R.drawable.input_sound);
		commentEdit.setVisibility(View.GONE);
		speeButton.setVisibility(View.VISIBLE);
		
	}
	
	private void showEditText() {
		
		// Text mode: the reverse of hideEditText.
		speekImage.setTag("1");
		
		speekImage.setImageResource(R.drawable.sound);
		
		commentEdit.setVisibility(View.VISIBLE);
		
		speeButton.setVisibility(View.GONE);
		
	}	
	
	

	/*+++++++++++++++++++++++++++++++++++++  长按删除Listener   +++++++++++++++++++++++++++++++++++++++++  */
	
	private final class OnItemLongClickComment implements AdapterView.OnItemLongClickListener {

		/**
		 * Offers deletion when dialogUtil.isGuanLiYuan() is true, or when isZiJiFaDe matches the
		 * comment's author id against the signed-in id; otherwise the long press is consumed with
		 * no action.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
			CommentInfo info = (CommentInfo) listView.getItemAtPosition(position);
			
			// The comment's own id is what is passed on as customerId to the delete call.
			int  customerId = info.getCommentId();
			
			int customerIds = info.getUserId();
			
			DialogUtil dialogUtil = new DialogUtil();
			
			if (dialogUtil.isGuanLiYuan()) {   //管理员删除评论					
				
				showDialogDeletePingLun( "" + userId, "" + customerId, info);
				
			}else if (dialogUtil.isZiJiFaDe(customerIds,Integer.parseInt(userId))) {    //自己发的删除评论
					
				showDialogDeletePingLun( "" + userId, "" + customerId, info);						
					
			}
							
			return true;
			
		}
		
	}	
	
	
	/**
	 * Asks for confirmation, then calls deletePingLun while a progress dialog is shown. Success is
	 * judged by the local commentInfo's getIsDelete() being 0, after which commentReplyMessage(1)
	 * reloads the whole list without scrolling.
	 */
	private void showDialogDeletePingLun(final String userId, final String customerId, final CommentInfo commentInfo) {
		
		ContextThemeWrapper theme = new ContextThemeWrapper(this,R.style.holoDialog);   //自定义Dialog 设置棱角
		//为构造器设置主题                      
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);    
				
		String delete = getResources().getString(R.string.delete_make_sure);
		
		final String deleteOk = getResources().getString(R.string.delete_ok_comment);
		
		final String deleteFailed = getResources().getString(R.string.delete_failed_comment);			    
			
		builder.setMessage(delete);
		
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				ProgressDialogManager.getInstance().startProgressDialog(DetailMoreCommentActivity.this, "");
				
				XMenModel.getInstance().getPostService().deletePingLun(userId,customerId,new CallbackListener() {

					@Override
					public void onError(String error) {
						
						ProgressDialogManager.getInstance().stopProgressDialog();
						
						Toast.makeText(DetailMoreCommentActivity.this, error, Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onCallback(Object result) {
						
						ProgressDialogManager.getInstance().stopProgressDialog();
						
						if (commentInfo.getIsDelete() == 0) {
							
							MobclickAgent.onEvent(DetailMoreCommentActivity.this,Constants.UMENG_EVENT_DELETE_COMMENT);
							
							Toast.makeText(DetailMoreCommentActivity.this, deleteOk, Toast.LENGTH_LONG).show();
							
							commentReplyMessage(1);       //评论、回复消息显示
							
						}else{							
							
							Toast.makeText(DetailMoreCommentActivity.this, deleteFailed, Toast.LENGTH_LONG).show();							
							
						}
						
						
						
					}
					
				});
				
			}
		});
		
		// The cancel button does nothing beyond the dialog's own dismissal.
		builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                
            }
            
        });  
		
		builder.create().show();
		
	}
	
	

	/** +++++++++++++++++++++++++++++++++++++++++++++++++++++++  回复   ++++++++++++++++++++++++++++++++++++++++++++++++ */
	
	
	
	/**++++++++++++++++++++++++++++++++++++++++++++++   回复Listener     ++++++++++++++++++++++++++++++*/
	
	
	private final class OnItemClickComment implements AdapterView.OnItemClickListener {

		/**
		 * A tap switches input to reply mode. It records the insertion index, the tapped comment's
		 * parent, author id, author name and comment id, then opens the keyboard with an "answer
		 * name" hint. Example: tapping row 3 puts the local reply at index 4.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			replyPosition = position + 1;     //锁引值
			
			CommentInfo commentInfoReply = (CommentInfo) listView.getItemAtPosition(position);
			
			parents = commentInfoReply.getParent();
			
			postUserId = "" + commentInfoReply.getUserId();
			
			userNameReply = commentInfoReply.getUserName();
			
			commentId = commentInfoReply.getCommentId();
			
			initPopupWindow(1, "" + parents, postUserId, userNameReply);
			
			commentOrReplyType = 1;  //回复
						
		}
		
	}
	
	/**
	 * Toggles the soft keyboard and focuses the input with a hint: the plain comment hint for type
	 * 0, the answer text plus userName for type 1 with a non-null userId, and empty otherwise.
	 * Because the keyboard is toggled, a tap while it is showing hides it.
	 */
	private void initPopupWindow(int type, String parent, String userId, String userName) {

		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		String hint = "";

		if (type == 0) {
			hint = getResources().getString(R.string.comments);
		} else if (type == 1 && userId != null) {
			hint = getResources().getString(R.string.answer) + userName;
		}
		commentEdit.requestFocus();
		commentEdit.setHint(hint);
		
	}
	
	
	/***++++++++++++++++++++++++++++++++++++++++ 添加、刷新评论与回复列表 ++++++++++++++++++++++++++++++++++++++++++++*/
	
	private void commentReplyMessage(final int type) {
		
		// Reloads all comments for postId, and the server's list replaces info along with any
		// locally added items; type 2 also scrolls to the comment named by contentIntent and
		// timeIntent.
		XMenModel.getInstance().getCommentService().getCommentPublishInfo(postId + "",new CallbackListener() {
			
			@Override
			public void onError(String error) {
				Toast.makeText(DetailMoreCommentActivity.this, error, Toast.LENGTH_SHORT).show();	
				
			}
			
			@Override
			public void onCallback(Object result) {
				
				info = (List<CommentInfo>) result;
				
				commentAdapter.getData(info);   //更新listView的数据
				
				commentAdapter.notifyDataSetChanged();    //评论信息显示完成
				
				if (type == 2) {
					
					 int position = getCurrentItem(info);
		        	
		             listView.setSelection(position);
					
				}				
							
			}		
				
		});		
		
	}
	
	
	private int  getCurrentItem(List<CommentInfo> list) {
		
		int position = 0;
		
		if (list != null && list.size() != 0) {
			
			int size = list.size();
			
			for (int i = 0; i < size; i++) {
				
				String content = list.get(i).getContent();
				
				String time = list.get(i).getDatatime();
								
				content = getContent(content);
				
				if (content != null && !content.equals(null)) {
					
					if (content.equals(contentIntent)) {
												
						time = getTime(time);
						
						if (time != null && !time.equals(null)) {
							
							if (time.equals(timeIntent)) {
								
								position = i;
								
								break;
								
							}
							
						}else{
							
							break;
							
						}
						
					}
					
				}else{
					
					break;
					
				}			
				
			}
			
			
		}
		
		return position;
		
	}
	
	private String getContent(String content) {
		
		if (content != null && !content.equals(null)) {
			
			boolean outing = true;

			while (outing) {

				int start = content.indexOf("[at:");

				int end = content.indexOf(":at]");

				if (start == -1 || end == -1) {

					outing = false;

				} else {

					// end + 4 takes in the four characters of ":at]".
					String subString = content.substring(start, end + 4);

					String[] array = subString.split(":");

					String replace = "@" + array[2];

					content = content.replace(subString, replace);

				}

			}
			
		}
		
		return content;
		
	}
	
	/**
	 * Formats a millisecond string as local "yyyy-MM-dd HH:mm:ss" for comparison with timeIntent;
	 * null passes through, and non-numeric text throws NumberFormatException.
	 */
	private String getTime(String time) {
		
		if (time != null && !time.equals(null)) {
			
			Date date = new Date(Long.parseLong(time));
			
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		       
		    time = formatter.format(date);
			
		}
		
		return time;
		
	}
	
	
	
	/***++++++++++++++++++++++++++++++      录音回调    ++++++++++++++++++++++++++++++++++++++++++++*/

	
	private final class OnErrorRecorder implements MediaRecorder.OnErrorListener {

		/**
		 * On a recorder error, reset returns the recorder to its idle state.
		 */
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			
			if (mr != null) {
				
				mr.reset();
				
			}
			
		}
		
		
	}
	
	/**
	 * Releases any existing recorder, then records AMR-NB from the microphone into a new
	 * timestamp-named file at the external storage root. If prepare or start fails, the recorder
	 * is released and left null, and the touch handler's null checks allow for that.
	 */
	private void initAudio() {
		
		if (recorder != null) {
			
			recorder.stop();
			recorder.release();
			recorder = null;
			
		}
		
		recorder = new MediaRecorder();
		recorder.setOnErrorListener(new OnErrorRecorder());    //recorder回调
		
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// RAW_AMR output with the AMR_NB encoder matches the ".amr" file name.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		fileNameRecord = System.currentTimeMillis() + ".amr";
		recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/" + fileNameRecord);
		
		try {
			
			recorder.prepare();
			recorder.start();   
			
		} catch (IllegalStateException e) {
			
			com.elsadex.xmen.common.util.Log.e(TAG, "initAudio IllegalStateException:" + e);			
			
			recorder.release();
			recorder = null;
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			com.elsadex.xmen.common.util.Log.e(TAG, "IOException:" + e);
			
			recorder.release();
			recorder = null;
			
			e.printStackTrace();
			
		}
		
	}	
	
	
	/**++++++++++++++++++++++++++++  相册、拍照、联系人回调   +++++++++++++++++++++++++++++++++++++++++++++*/
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three requests: gallery pick, camera photo and contact selection.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == IMAGE_CODE && resultCode == RESULT_OK) {
			
			if (data != null) {
				
				Uri originalUri = data.getData();
				
				if (originalUri != null) {
					
					try {
						
						// Resolves the content Uri to a file path; any failure shows the "picture
						// not usable" message instead.
						String uploadPhotPath = BitmapUtils.uri2filePath(originalUri, this);
						
						Uri uri = Uri.parse(uploadPhotPath);
						
						showImage(uri.toString(), 0);
						
					} catch (Exception e) {
						
						Toast.makeText(DetailMoreCommentActivity.this, getResources().getString(R.string.picture_not_use), Toast.LENGTH_SHORT).show();
						
					}
					
				}
				
			} 					
			
		}
		
		// With EXTRA_OUTPUT set the camera may return null data, so both branches read the file
		// named by fileNames.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			
			if (data != null) {
				
				// TAKE_PICTURE (1) is passed as the tag, which showImage treats as a picture
				// because only 2 means voice.
				showImage(new File(Environment.getExternalStorageDirectory(), fileNames).getPath(), TAKE_PICTURE);
				
			} else {
				
				File file = new File(Environment.getExternalStorageDirectory(), fileNames);
				
				showImage(file.getPath(), TAKE_PICTURE);			
	
			}
			
		}
		
		// Only result code 105 is accepted; the chosen GoodsBean arrives under "postInfo".
		if (requestCode == CONTACT_REQUESTCODE && resultCode == 105) {
			if (data != null) {
				privateStatus = 1;
				Bundle bundle = data.getExtras();
				GoodsBean postInfo = (GoodsBean) bundle.getSerializable("postInfo");
				postInfoList.add(postInfo);
				// Appends the name after the typed '@'. Example: "hi @" plus "amy" gives "hi
				// @amy", which send later swaps for the tag.
				commentEdit.setText(commentEdit.getText() + postInfo.getUsername());
			}
		}
		
	}
	
	/**
	 * Adds a local picture or voice item (tag 2 is voice, anything else is a picture), either at
	 * the end as a comment or at replyPosition as a reply. It then sends the item through
	 * setComment with uri as the file to upload, and clears the input.
	 */
	private void showImage(final String uri, int tag) {
		
		switch (commentOrReplyType) {
		
			case 0:      //评论图片、语音
				
				CommentInfo commentInfo = new CommentInfo();
				
				if (tag == 2) {
					commentInfo.setContent("[语音]");
					commentInfo.setBigDataId(uri);
					commentInfo.setContentType(1);
				}else{
					commentInfo.setContent("[图片]");
					commentInfo.setContentType(0);
				}
				
				commentInfo.setUserId(Integer.parseInt(userId));
				
				commentInfo.setHeaderPath(headerPath);
				
				commentInfo.setUserName(userNameLogin);
				
				commentInfo.setType(1);
				
				commentInfo.setTag(0);

				String time = "" + System.currentTimeMillis();
				
				commentInfo.setDatatime(time);
				
				// bigDataId holds the local file path so the adapter can show the item before
				// upload.
				commentInfo.setBigDataId(uri.toString());
				
				info.add(commentInfo);
				
				commentAdapter.getData(info);
				
				commentAdapter.notifyDataSetChanged();		
				
				
				if (tag == 2) {
					setComment("[语音]", "0", "0", uri.toString(), 2, 1, 0);
				}else{
					setComment("[图片]", "0", "0", uri.toString(), 1,1,0);					
				}
				
				break;
				
			case 1:       //回复图片、语音
				
				CommentInfo commentInfoReply = new CommentInfo();
				
				if (tag == 2) {
					commentInfoReply.setContent("[语音]");
					commentInfoReply.setBigDataId(uri);
					commentInfoReply.setContentType(1);
				}else{
					commentInfoReply.setContent("[图片]");				
					commentInfoReply.setContentType(0);
				}
				
				commentInfoReply.setReplyUserName(userNameReply);				
				commentInfoReply.setUserName(userNameLogin);				
				commentInfoReply.setType(2);				
				commentInfoReply.setTag(2);				
				commentInfoReply.setCommentOwnerId(1);
				commentInfoReply.setBigDataId(uri.toString());			
				// Same placement as text replies: directly below the tapped comment.
				info.add(replyPosition, commentInfoReply);				
				commentAdapter.getData(info);
				commentAdapter.notifyDataSetChanged();
				
				if (tag == 2) {
					setComment("[语音]", parents + "", postUserId, uri.toString(), 2, 2, commentId);
				}else{
					setComment("[图片]", parents + "", postUserId, uri.toString(), 1,2,commentId);					
				}							
								
				break;

			default:
				break;
		}
				
		commentEdit.setText("");
		
		String hint = getResources().getString(R.string.comments);					
		
		commentEdit.setHint(hint);		
		
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// Balances the registration made in onCreate.
		ViewManager.getInstance().destoryActivity(DETAILMORECOMMENT_ACTIVITY, this);   //将它从容器中移除
		// Pairs with registerReceiver in initCrotrol.
		unregisterReceiver(refreshReceiver);        //广播解注册
	}	

	
	@Override
	public void onBackPressed() {
		
		// Reports RESULT_OK (-1) to the caller before closing, the same as the back button in
		// click.
		setResult(-1);
		finish();
		super.onBackPressed();
		
	}
	

	
}
