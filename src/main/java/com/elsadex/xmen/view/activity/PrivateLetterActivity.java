/*
 * Runs a one-to-one private message screen. It reads the peer's id, name and avatar from the
 * launching Intent's extras, and the signed-in user's id, name and avatar from LoginInfoManage,
 * then shows cached history from MessageCache in a ListView through PrivateLetterAdapter. Typed
 * text, gallery or camera images and hold-to-talk AMR voice clips are each appended to
 * listPrivateLetter for display first, then sent through dataPackge. Images and voice are uploaded
 * through the publish service before the message JSON goes to the push service. Callbacks flag the
 * entry at its list index as sent or failed, a sent message is saved back to the cache, and a
 * registered receiver reloads the list on a push refresh broadcast.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.PrivateLetterAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetterActivity extends MyActivity{
	
	protected static final String TAG = "PrivateLetterActivity";
	
	/**
	 * Key under which this activity is registered with ViewManager in onCreate and removed in
	 * onDestroy; both calls must use the same value.
	 */
	private static int PRIVATA_LETTER_ACTIVITY = 607;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera capture from a gallery pick.
	 */
	private final static int TAKE_PICTURE = 1; // 拍摄照片
	private final static int IMAGE_CODE = 2; // 获取照片
	private ListView listPrivate;
	private ImageView imageAdd;
	private LinearLayout hideAlbum;
	private LinearLayout linearText;
	private ImageView speekImage;
	private EditText editText;
	private ImageView imageRecord;
	private Button buttonSpeek;
	private Button buttonSend;
	private LinearLayout linearBack;
	private PrivateLetterAdapter adapter;
	/**
	 * Read from the "position" extra and only compared with zero: a non-zero value makes leaving
	 * the screen send the brodcast.private.letter broadcast.
	 */
	private int position;
	private String userName;
	private String headPath;
	/**
	 * Signed-in user's id as a string, set in setData only when the login map is present; it is
	 * the sender in every outgoing JSON and every cached copy.
	 */
	private String fromId;
	private TextView back;
	private TextView title;
	private String receiveName;
	private String receiveHeadPath;
	/**
	 * Peer user id from the "userId" extra; its string form is the cache key for this
	 * conversation, and it is the recipient of every outgoing message.
	 */
	private int toId;
	private TextView hide;
	private MessageCache messageChche;
	private IntentFilter filter;
	/**
	 * Holds the cached messages from this peer that updateStatus's success callback passes to
	 * updateMessage.
	 */
	private List<MessageInfo> infos;
	/**
	 * 语音留言
	 */
	private MediaRecorder recorder;
	/**
	 * Wall-clock time of the press that started recording; on release, a hold of 2000 ms or less
	 * is discarded instead of sent.
	 */
	private long recordStartTime;
	/**
	 * Raw screen Y of the press; a move of more than 100 pixels above it cancels the recording.
	 */
	private int startY;
	/**
	 * Name of the current voice file, a timestamp plus ".amr" at the external storage root; set by
	 * initAudio and reused on release to build the message path.
	 */
	private String fileName;
	/**
	 * True while a recording started by a press is live and not cancelled; it blocks a second
	 * start and decides whether release sends the clip.
	 */
	private boolean isDown = false;
	private int imageTag;
	/**
	 * Camera output file name, set before launching the camera and read back in onActivityResult
	 * to find the photo.
	 */
	private String fileNames;
	private String contentHint;
	/**
	 * Conversation in display order after getList reverses the cache; new entries are appended,
	 * and their index is handed down so the callbacks can flag that exact entry.
	 */
	private List<MessageInfo> listPrivateLetter;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    ViewManager.getInstance().addActivity(PRIVATA_LETTER_ACTIVITY, this);
	    setContentView(R.layout.privatee_letter);
	    //从Intent里面获取私信ID 获取用户名，获取头像path
	    initCrotrol();
	    setData();
	}  
	
	private void initCrotrol() {
		messageChche = new MessageCache(PrivateLetterActivity.this);
		back =(TextView) findViewById(R.id.tvCancel);
		title =(TextView) findViewById(R.id.tvTitle);
		hide =(TextView) findViewById(R.id.tvRegister);
		listPrivate =(ListView) findViewById(R.id.privateLetter_list);
		imageAdd = (ImageView) findViewById(R.id.private_image_add);
		hideAlbum = (LinearLayout) findViewById(R.id.private_letter_icon);
		linearText = (LinearLayout) findViewById(R.id.private_letter_linear);
		editText = (EditText) findViewById(R.id.private_text);
		speekImage = (ImageView) findViewById(R.id.private_image);
		imageRecord = (ImageView) findViewById(R.id.imageRecords);
		buttonSpeek = (Button) findViewById(R.id.private_button);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		buttonSend = (Button) findViewById(R.id.private_button_text);
		// Adapter starts with no data; setData and each send supply the list later.
		adapter = new PrivateLetterAdapter(this,null);
		listPrivate.setAdapter(adapter);
		contentHint = getResources().getString(R.string.content_hint);
		// Keyboard Enter or Done sends through EditorAction, and the text watcher swaps the send
		// button and attach icon.
		editText.setOnEditorActionListener(new EditorAction(editText));
		editText.addTextChangedListener(new OnEditTextChange());
		buttonSpeek.setOnTouchListener(new ButtonOnTouch());
		// Listens for both actions, but onReceive reacts only to com.push.refresh; the receiver is
		// unregistered in onDestroy.
		filter = new IntentFilter();
		if(filter != null){
			filter.addAction("com.push.refresh");
			filter.addAction("brodcast.private.letter");
		}
        registerReceiver(refreshReceiver, filter);
	}
	
	
	/**
	 * Hold-to-talk gesture handler: a press starts recording, sliding up cancels it, and release
	 * either discards a short clip or sends it. Returning true for every event keeps the button
	 * receiving the whole gesture.
	 */
	private final class ButtonOnTouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Ignores a repeated press while a recording is already live.
					if (!isDown) {

						startY = (int) event.getRawY();
						initAudio();
						recordStartTime = System.currentTimeMillis();
						buttonSpeek.setText(R.string.stop_speek);
						imageRecord.setVisibility(View.VISIBLE);
						imageRecord.setImageResource(R.drawable.sound_frame);
						isDown = true;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					 break;
				case MotionEvent.ACTION_UP:
					buttonSpeek.setText(R.string.start_speek);
					imageRecord.setVisibility(View.GONE);
					long recordEndTime = System.currentTimeMillis();
					// Example: pressed at 10000 and released at 11500 gives 1500 ms, which is at
					// most 2000, so the clip is stopped and dropped; a 2500 ms hold goes to the
					// else branch.
					if (recordEndTime - recordStartTime <= 2000) {
						isDown = false;
						if (recorder != null) {
							recorder.setOnErrorListener(null);
							recorder.stop();
							recorder.release();
							recorder = null;
						}
					} else {
						// Sends only if the upward slide did not cancel the gesture and initAudio
						// left a working recorder.
						if (isDown && recorder != null) {
							isDown = false;
							recorder.setOnErrorListener(null);
							recorder.stop();
							recorder.release();
							recorder = null;
							try{
								String sendTime = System.currentTimeMillis()+"";
								// The local entry shows the placeholder text with the full file
								// path; contentType 1 marks it as voice for the adapter.
								MessageInfo info = new MessageInfo(headPath,fromId,"[语音]",sendTime,Environment.getExternalStorageDirectory() + "/"+ fileName);
								info.setContentType(1);
								listPrivateLetter.add(info);
								adapter.setData(listPrivateLetter);
								adapter.notifyDataSetChanged();
								listPrivate.setSelection(listPrivateLetter.size()-1);
								// Passes the index of the entry just added, so the upload and send
								// callbacks flag this message.
								dataPackge(2, Environment.getExternalStorageDirectory() + "/"+ fileName, null,listPrivateLetter.size()-1);
							}catch(Exception e){
								Log.e(TAG, "onTouch Exception 语音:"+e);
								e.printStackTrace();
							}
						}else{
							// Cancelled or failed recordings only release the recorder; nothing is
							// shown or sent.
							isDown = false;
							if (recorder != null) {
								recorder.setOnErrorListener(null);
								recorder.stop();
								recorder.release();
								recorder = null;
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (isDown) {

						int y = (int) event.getRawY();

						// Example: pressed at Y=800 and moved to Y=650 gives 800 > 750, so
						// recording stops and the reset image shows; isDown becomes false, so the
						// next release takes the path that does not send.
						if (startY > y + 100
								&& imageRecord.getVisibility() == View.VISIBLE) {
							isDown = false;
							buttonSpeek.setText(R.string.move_top);
							imageRecord
									.setImageResource(R.drawable.reset);
							if (recorder != null) {
								recorder.setOnErrorListener(null);
								recorder.stop();
								recorder.release();
								recorder = null;
							}
						}
					}
					break;
			}
			return true;
		}
		
	}
	
	/**
	 * Starts a fresh MediaRecorder writing AMR narrow-band audio from the microphone to a new
	 * timestamped file at the external storage root. The calls run in the order MediaRecorder
	 * requires: source, format, encoder, output file, prepare, start. If prepare or start throws,
	 * the recorder is released and left null, which the touch handler treats as nothing to stop or
	 * send.
	 */
	private void initAudio(){
		if(recorder!=null){
			recorder.release();
			recorder.stop();
			recorder =null;
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		fileName = System.currentTimeMillis()+".amr";
		recorder.setOutputFile(Environment.getExternalStorageDirectory()+"/"+fileName);
		try{
			recorder.prepare();
			recorder.start();	
		}catch(Exception e){
			Log.e(TAG, "initAudio IllegalStateException:"+e);
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}
	
	/**
	 * Requires the launching Intent to carry extras, because getExtras is read without a null
	 * check.
	 */
	private void setData(){
		hide.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
		linearBack.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		toId = bundle.getInt("userId");
		receiveName = bundle.getString("userName");
		receiveHeadPath = bundle.getString("headerPath");
		position = bundle.getInt("position");
		title.setText(receiveName);
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		if(map !=null ){
			fromId = map.get("id") +"";
			userName = map.get("username") + "";
			// The avatar path comes from a JSON string parsed into ImageInfoBean; when parsing
			// yields null, headPath stays unset.
			String headerPath = map.get("headerBigDataDTO")+"";
			ImageInfoBean imageInfoBean = ImageInfoToJsonObjectUtil.getImageInfoBean(headerPath);
			if(imageInfoBean != null){
				headPath = imageInfoBean.getPath();
			}
		}
        // getList reverses the cached order for display; the list is swapped in only when the
        // cache returned entries.
        listPrivateLetter = messageChche.getMessageInfoPriavte(toId+"");
        if(listPrivateLetter !=null && listPrivateLetter.size() >0){
        	listPrivateLetter = getList(listPrivateLetter);
        	adapter.setData(listPrivateLetter);
        	adapter.notifyDataSetChanged();
        }
        // Reports the conversation to the server with updatePrivateMessage; on success, the cached
        // messages returned by getNotReadMessagePrivate are passed to updateMessage.
        updateStatus();
	}
	
	/**
	 * Click handler for layout views, dispatched on the view id.
	 */
	public void click(View view) {
		if(view!=null){
			int key = view.getId();
			switch(key){
				case R.id.login_back:
					// Sends brodcast.private.letter with the peer id only when position is
					// non-zero, then hides the keyboard before finishing.
					if(position!=0){
						Intent intent = new Intent();
						intent.setAction("brodcast.private.letter");
						intent.putExtra("id", toId);
						sendBroadcast(intent);
					}
					hidePan();
					finish();
					break;
				case R.id.private_letter_album:
					// Gallery picking is offered only when external storage is mounted.
					if (Environment.getExternalStorageState().equals( // 判断SDcard是否存在
                        Environment.MEDIA_MOUNTED)) {
						Intent penPhotoIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
						penPhotoIntent.setType("image/*");
						startActivityForResult(penPhotoIntent, IMAGE_CODE);
					}
					 break;
				case R.id.private_letter_camera:
					// The name is kept in fileNames because onActivityResult needs it to find the
					// photo the camera writes to EXTRA_OUTPUT.
					fileNames = String.valueOf(System.currentTimeMillis()) + ".jpg";
					// 指定调用相机拍照后照片的储存路径
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileNames));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				case R.id.private_image_add:
					// imageAdd's tag holds the panel state as a numeric string: "0" means open, so
					// a click hides the panel; any other number opens it. A non-numeric tag would
					// make parseInt throw.
					imageTag = Integer.parseInt((String)imageAdd.getTag());
					if(imageTag ==0){
						hideCamera();
					}else{
						showHideCamera();
					}
					break;
				case R.id.private_image:
					// A speekImage tag of "1" means the text box is showing, so a click switches
					// to the voice button.
					if(speekImage.getTag().equals("1")){
						hideEditText();
					}else{
						showEditText();
					}
					break;
				case R.id.private_button_text:
					send();
					break;
			}
		}
	}
	
	//点击语音图标显示编辑框
	private void showEditText(){
		speekImage.setTag("1");
		speekImage.setImageResource(R.drawable.sound);
		editText.setVisibility(View.VISIBLE);
		buttonSpeek.setVisibility(View.GONE);
	}
	
	//点击编辑框影藏编辑框
	private void hideEditText(){
		speekImage.setTag("0");
		speekImage.setImageResource(R.drawable.input_sound);
		editText.setVisibility(View.GONE);
		buttonSpeek.setVisibility(View.VISIBLE);
	}
	//隐藏选择相机和相册的控件
	private void hideCamera() {
		// Tag "1" records the closed state; the input row goes back to the bottom with no margin.
		imageAdd.setTag("1");
		hideAlbum.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		linearText.setLayoutParams(params);
	}
	
	//点击添加图标显示选择相机和相册的控件
	private void showHideCamera(){
		imageAdd.setTag("0");
		hideAlbum.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM;
		param.bottomMargin = 5;
		params.gravity = Gravity.BOTTOM;
		// Example: if the panel measures 120 px, the input row sits 135 px above the bottom so the
		// panel fits below it; getHeight returns 0 if the panel has not been laid out yet.
		params.bottomMargin = hideAlbum.getHeight()+15;
		linearText.setLayoutParams(params);
		
		hideAlbum.setLayoutParams(param);
	}
	
	/**
	 * Returns a new list in reverse order, e.g. [c,b,a] becomes [a,b,c]. For null or empty input
	 * it returns null rather than an empty list, which callers check for.
	 */
	private List<MessageInfo> getList(List<MessageInfo> infos){
		List<MessageInfo> listInfor = null;
		if(infos != null && infos.size() !=0){
			listInfor = new ArrayList<MessageInfo>();
			int long_ = infos.size();
			for(int i = long_-1;i>=0;i--){
				listInfor.add(infos.get(i));
			}
		}
		return listInfor;
	}
	/**
	 * 调用相机以及相册后发送图片私信
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String uploadPhotPath ="";
		// Gallery path: BitmapUtils turns the content URI into a file path, and any exception in
		// the block shows the "picture not usable" toast.
		if (requestCode == IMAGE_CODE && resultCode == RESULT_OK && data != null) {
			Uri originalUri = data.getData(); // 获得用户选择图片的URI
			if (originalUri != null) {
				try {
					uploadPhotPath = BitmapUtils.uri2filePath(originalUri,this);
					String messageTime = System.currentTimeMillis()+"";
                    MessageInfo info = new MessageInfo(headPath, fromId, "[图片]", messageTime, uploadPhotPath);
                    // contentType 0 marks an image entry for the adapter; kind 1 tells dataPackge
                    // to upload it.
                    info.setContentType(0);
                    listPrivateLetter.add(info);
                    adapter.setData(listPrivateLetter);
					adapter.notifyDataSetChanged();
					listPrivate.setSelection(listPrivateLetter.size() - 1);
                    dataPackge(1, uploadPhotPath, null,listPrivateLetter.size()-1);
				} catch (Exception exception) {
					Toast.makeText(this, getResources().getString(R.string.picture_not_use), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// The photo is read from the EXTRA_OUTPUT file named by fileNames whether or not the
		// camera returns a data intent.
		if(requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK){
			if (data != null) {
				data.getData();
			}
			{
				// Rebuilds the path from fileNames, set when the camera was launched.
				File photo =  new File(Environment.getExternalStorageDirectory(),fileNames);
				String messageTime = System.currentTimeMillis()+"";
	            MessageInfo info = new MessageInfo(headPath, fromId, "[图片]", messageTime, photo.getPath());
	            info.setContentType(0);
	            listPrivateLetter.add(info);
	            adapter.setData(listPrivateLetter);
				adapter.notifyDataSetChanged();
				listPrivate.setSelection(listPrivateLetter.size() - 1);
	            dataPackge(1, photo.getPath(), null,listPrivateLetter.size()-1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 保存已发送的私信
	 * @param info
	 * @param content
	 * @param contentType
	 */
	private void refresh(PostInfo info,String content,int contentType,String bigDataId){
		int messageId = info.getId();
		String messageTime = info.getTime();
		MessageInfo messageInfo = new MessageInfo(headPath, fromId, userName, messageId+"", content, messageTime, receiveName, toId+"", receiveHeadPath,bigDataId,"10","1","01");
		messageInfo.setContentType(contentType);
		List<MessageInfo> infos = new ArrayList<MessageInfo>();
        infos.add(messageInfo);
        messageChche.saveMessage(infos);
	}
	private void updateStatus() {
		LoginInfoManage manage = LoginInfoManage.getInstance();
		String key = manage.getKey(PrivateLetterActivity.this,fromId);
        XMenModel.getInstance().getPushService().updatePrivateMessage(fromId,toId+"",key,2,new CallbackListener() {
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(PrivateLetterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object obj) {
				 infos = messageChche.getNotReadMessagePrivate(toId+"");
                 messageChche.updateMessage(infos);
			}
		});
		
	}
	
	/**
	 * The keyboard is hidden only when a view has focus, since the window token comes from that
	 * view.
	 */
	private void hidePan(){
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Reloads the conversation from the cache on com.push.refresh; when the cache is empty,
	 * getList returns null and the current list is kept. Other actions are ignored.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(action.equals("com.push.refresh")){
					List<MessageInfo> cached = getList(messageChche.getMessageInfoPriavte(toId+""));
					if(cached != null){
						listPrivateLetter = cached;
						adapter.setData(listPrivateLetter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * Sends on a hardware Enter key-down or the IME Done action, and shows the content hint for
	 * blank or whitespace-only text. It consumes every editor action by returning true.
	 */
	private final class EditorAction implements TextView.OnEditorActionListener{
		private EditText editText;
		public EditorAction(EditText editText){
			this.editText = editText;
		}
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// && binds tighter than ||, so this reads as an Enter key-down event, or the Done
			// action.
			if(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE){
				String content = editText.getText().toString();
				if(content == null || content.length() ==0 || content.trim().length() == 0){
					Toast.makeText(PrivateLetterActivity.this, contentHint, Toast.LENGTH_SHORT).show();
				}else{
					//开始发送信息
					String messageTime = System.currentTimeMillis()+"";
                    MessageInfo info = new MessageInfo(headPath, fromId, content, messageTime, "");
                    listPrivateLetter.add(info);
					adapter.setData(listPrivateLetter);
					adapter.notifyDataSetChanged();
					listPrivate.setSelection(listPrivateLetter.size() - 1);
					dataPackge(0, content, editText,listPrivateLetter.size()-1);
				}
			}
			return true;
		}
		
	}
	@Override
	protected void onDestroy() {
		 // Undoes the ViewManager registration and the receiver registration from setup.
		 ViewManager.getInstance().destoryActivity(PRIVATA_LETTER_ACTIVITY, PrivateLetterActivity.this);
	     unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// Does the same as the back button in click, but this broadcast carries no id extra.
		if(position!=0){
			Intent intent = new Intent();
			intent.setAction("brodcast.private.letter");
			sendBroadcast(intent);
		}
		hidePan();
		finish();
		super.onBackPressed();
	}
	
	/**
	 * content =0 代表文字
	 * content =1 代表图片
	 * content =2 代表语音
	 */
	public void dataPackge(int content,String value,EditText editText,final int position) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", 0);
			jsonObject.put("customerId", fromId);
			jsonObject.put("senderId", fromId);
			jsonObject.put("toId", toId);
			switch (content) {
			case 0:
				jsonObject.put("content", value);
				jsonObject.put("contentType", 3);
				// The input box is cleared as soon as the text is queued, before the server
				// replies.
				if(editText != null){
					editText.setText("");
				}
				sendContent(0, editText,jsonObject,value,position);
				break;
			case 1:
				jsonObject.put("contentType", 0);
				jsonObject.put("content", "[图片]");
				upLoadImage(value, jsonObject,1,position);
				break;
			case 2:
				jsonObject.put("contentType", 1);
				jsonObject.put("content", "[语音]");
				upLoadImage(value, jsonObject,2,position);
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"dataPackge JSONException"+e);
		}
	}
	/**
	 * 发送私信，成功后保存到本地
	 * status =0 代表文字
	 * status =1 代表图片
	 * status =2 代表语音
	 */
	private void sendContent(final int status,final EditText editText,JSONObject item,final String content,final int position){
		XMenModel.getInstance().getPushService().setContent(fromId,item, new CallbackListener() {
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(PrivateLetterActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				if(listPrivateLetter != null && listPrivateLetter.size() > position){
					listPrivateLetter.get(position).setIsSuccess(1);
					adapter.setData(listPrivateLetter);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onCallback(Object obj) {
				if(listPrivateLetter != null && listPrivateLetter.size() > position){
					listPrivateLetter.get(position).setIsSuccess(0);
					adapter.setData(listPrivateLetter);
					adapter.notifyDataSetChanged();
				}
				// On success, PostInfo supplies the id and time for the cached copy; for images
				// and voice, content is the local file path, saved as bigDataId.
				PostInfo info = (PostInfo)obj;
				switch(status){
					case 0:
						if(editText!=null){
							editText.setText("");
						}
						refresh(info, content, 3,"");
						break;
					case 1:
						refresh(info, "[图片]", 0,content);
						break;
					case 2:
						refresh(info, "[语音]", 1,content);
						break;
				}
				
			}
		});
	}
	/**
	 * 私信上传图片
	 * 
	 * @param targetPath
	 * @param jsonImage
	 */
	private void upLoadImage(final String targetPath, final JSONObject jsonImage,
			final int type, final int position) {
		String token = LoginInfoManage.getInstance().getToken(this);
		XMenModel.getInstance().getPublishService().uploadImage(targetPath,token, "privateLetterKey"
				+ System.currentTimeMillis(),0, new CallbackListener() {

			@Override
			public void onError(String errorMsg) {
				Toast.makeText(PrivateLetterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				if(listPrivateLetter != null && listPrivateLetter.size() > position){
					listPrivateLetter.get(position).setIsSuccess(1);
					adapter.setData(listPrivateLetter);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onCallback(Object obj) {
				ImageInfoBean info = (ImageInfoBean) obj;
				if (info != null) {
					int imageStatus = info.getImageStatus();
					switch (imageStatus) {
					case 200:
						JSONObject jsonObject =ImageInfoToJsonObjectUtil.getJsonObject(info, null,fromId,"0",1);
						if(type ==1){
							try {
								jsonImage.put("messageBigDataDTO", jsonObject);
								sendContent(1, null, jsonImage,targetPath,position);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG,"upLoadImage JSONException"+e);
							}
						}else{
							try {
								jsonObject.put("type", 1);
								jsonImage.put("messageBigDataDTO", jsonObject);
								sendContent(2, null, jsonImage,targetPath,position);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG,"upLoadImage JSONException"+e);
							}
						}
						break;
					case 401:
						getUploadToken(targetPath, jsonImage, type,position);
						break;
					}
				}
			}
		});
	}
	/**
	 * 当图片上传的时候token过期的时候
	 * 
	 * @param targetPath
	 * @param item
	 */
	private void getUploadToken(final String targetPath,
			final JSONObject item, final int type, final int position) {
		XMenModel.getInstance().getPublishService().uploadImageToken( new CallbackListener() {
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(PrivateLetterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				if(listPrivateLetter != null && listPrivateLetter.size() > position){
					listPrivateLetter.get(position).setIsSuccess(1);
					adapter.setData(listPrivateLetter);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onCallback(Object obj) {
				String token = (String) obj;
				LoginInfoManage.getInstance().saveToken(token,PrivateLetterActivity.this);
				upLoadImage(targetPath, item, type,position);
			}
		});
	}
	
	/**
	 * Send-button path: it matches the editor action but marks the entry contentType 3 before
	 * display.
	 */
	private void send(){
		final String content = editText.getText().toString();
		if(content == null || content.length() ==0 || content.trim().length() == 0){
			Toast.makeText(PrivateLetterActivity.this, contentHint, Toast.LENGTH_SHORT).show();
		}else{
			//开始发送信息
			String messageTime = System.currentTimeMillis()+"";
            MessageInfo info = new MessageInfo(headPath, fromId, content, messageTime, "");
            info.setContentType(3);
            listPrivateLetter.add(info);
			adapter.setData(listPrivateLetter);
			adapter.notifyDataSetChanged();
			listPrivate.setSelection(listPrivateLetter.size() - 1);
			dataPackge(0, content, editText,listPrivateLetter.size()-1);
		}
		
	}
	/**
	 * Any text, even spaces, shows the send button and hides the attach icon; an empty box
	 * reverses this.
	 */
	private final class OnEditTextChange implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start,int before, int count) {
			if(s!=null){
				String value = s.toString();
				if(value != null && value.length() >0){
					buttonSend.setVisibility(View.VISIBLE);
					imageAdd.setVisibility(View.GONE);
				}else{
					buttonSend.setVisibility(View.GONE);
					imageAdd.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
}
