/*
 * Lists the cached messages for one category, chosen by matching the "sendType" label sent by
 * MessageActivity against the five category strings. xmenModle makes a single updateMessage call
 * to the push service with the category's server type. When that call succeeds, IsUpdate records
 * whether the cache accepted the update. Leaving through the back control or back key calls
 * refresh, which either returns the label and the cached unread count to the caller or just
 * finishes.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.MessageDetailAdapter;
import com.elsadex.xmen.view.myview.ScrollListView;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.List;

/**
 * 消息详情界面
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private ScrollListView lvMessage;

	private TextView tvMenu;

	private TextView tvMessage;

	private TextView tvShare;

	private MessageDetailAdapter adapter;

	private String comment;

	/** 站内转发 */
	private String forward;

	private String right;

	private String get;

	/**
	 * 系统消息
	 */
	private String systemMessage;

	/** head显示的文本 */
	private String headText;

	/**
	 * Logged-in user's id as text; null when no user info is stored.
	 */
	private String userId;

	private List<MessageInfo> infos;

	private MessageCache messageCache;

	private LinearLayout linearBack;

	/**消息类型对应服务端*/
	private String type;
	
	/**
	 * Set before the request is sent so the update runs only once; it is reset on error to allow
	 * another try.
	 */
	private boolean IsEnd = false;
	
	/**
	 * Starts true so refresh returns a result even if no update has finished. After a successful
	 * call it holds the cache's update result.
	 */
	private boolean IsUpdate = true;

	@Override
	public void setView() {
		ViewManager.getInstance().addActivity(602, this);
		setContentView(R.layout.activity_messagedetail);
	}

	@Override
	public void init() {
		messageCache = new MessageCache(this);
		Intent intent = getIntent();
		if (intent != null) {
			headText = intent.getStringExtra("sendType");
		}
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			userId = LoginInfoManage.getInstance().getUserInfo().get("id").toString();
		}

		lvMessage = (ScrollListView) findViewById(R.id.lvExchange);
		setHeadView();
	}

	/**
	 * 设置头部试图
	 */
	private void setHeadView() {
		tvMenu = (TextView) findViewById(R.id.tvAttentionCancle);
		tvMenu.setText(R.string.back);
		tvMenu.setVisibility(View.GONE);

		tvMessage = (TextView) findViewById(R.id.tvDetailInfo);
		tvMessage.setVisibility(View.VISIBLE);
		// The header shows the label received from MessageActivity, which setData also uses to
		// pick the data.
		tvMessage.setText(headText);

		tvShare = (TextView) findViewById(R.id.attentionShareTv);
		tvShare.setVisibility(View.INVISIBLE);
		
		linearBack = (LinearLayout) findViewById(R.id.adapter_main_back);
		linearBack.setVisibility(View.VISIBLE);
		linearBack.setOnClickListener(this);
	}

	@Override
	public void setData() {
		comment = getResources().getString(R.string.ping);

		forward = getResources().getString(R.string.zhuan);

		right = getResources().getString(R.string.right);

		get = getResources().getString(R.string.shoule);

		systemMessage = getResources().getString(R.string.system_message);
		// Each label maps to a cache list and a server type code, e.g. comment gives type "4;8".
		// systemMessage sets no type, so type stays null for it.
		if (headText.equals(comment)) {
			infos = messageCache.getCommentInfo();
			type = "4;8";
		}
		if (headText.equals(forward)) {
			infos = messageCache.getShareInfo();
			type = "3";
		}
		if (headText.equals(right)) {
			infos = messageCache.getRightInfo();
			type = "5";
		}
		if (headText.equals(get)) {
			type="1";
			infos = messageCache.getReciveInfo();
			if (infos != null && infos.size() >0) {
				// For the get category only, the first message gets tag 1 when the list is not
				// empty.
				infos.get(0).setTag(1);
			}
		}
		if (headText.equals(systemMessage)) {
			infos = messageCache.getSystemInfo();
		}
		// infos stays null when no label matched, and it is passed to the adapter as is.
		adapter = new MessageDetailAdapter(this, infos);
		lvMessage.setAdapter(adapter);
	}

	@Override
	public void xmenModle() {
		if (!IsEnd) {
			IsEnd = true;
			// An empty category skips the request but leaves IsEnd true, so no request is made for
			// this screen.
			if (infos == null || infos.size() == 0) {
				return;
			}
			String key = LoginInfoManage.getInstance().getKey(MessageDetailActivity.this, userId);
			// The fourth argument, 2, is the same for every category.
			XMenModel.getInstance().getPushService().updateMessage(userId, key, type, 2, new CallbackListener() {
				
				@Override
				public void onError(String message) {
					Toast.makeText(MessageDetailActivity.this, message,
							Toast.LENGTH_SHORT).show();
					IsEnd = false;
				}
				
				@Override
				public void onCallback(Object obj) {
					IsUpdate = messageCache.updateMessage(infos);
				}
			});
		}
	}

	@Override
	public void destory() {
		ViewManager.getInstance().destoryActivity(602, this);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.adapter_main_back:
				refresh();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// refresh already finishes the activity; super.onBackPressed then runs the default back
		// handling.
		refresh();
		super.onBackPressed();
	}
	
	private void refresh() {
		// When IsUpdate is false the activity finishes with no result, so MessageActivity keeps
		// that row's unread count.
		if (IsUpdate) {
			int number = 0;
			Intent intent = new Intent();
			if (headText.equals(comment)) {
				number = messageCache.getCommentNumber();
				intent.putExtra("type", comment);
			}
			if (headText.equals(forward)) {
				number = messageCache.getShareNumber();
				intent.putExtra("type", forward);
			}
			if (headText.equals(right)) {
				number = messageCache.getRightNumber();
				intent.putExtra("type", right);
			}
			if (headText.equals(get)) {
				number = messageCache.getReceiveNumber();
				intent.putExtra("type", get);
			}
			if (headText.equals(systemMessage)) {
				number = messageCache.getSystemNumber();
				intent.putExtra("type", systemMessage);
			}
			// The count is sent as a string, e.g. 3 becomes "3". MessageActivity reads only "type"
			// from this result.
			intent.putExtra("number", number + "");
			setResult(RESULT_OK, intent);
			finish();
		}else {
			finish();
		}
	}
}
