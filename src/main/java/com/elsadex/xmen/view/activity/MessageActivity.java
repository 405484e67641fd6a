/*
 * Builds the message centre list. It holds five fixed category rows (comment, forward, right, get,
 * system) with unread counts from MessageCache, followed by private-letter conversations.
 * ThreadList reads the conversations off the UI thread, and HandleMessage, on the UI thread,
 * replaces every row after the fifth with them. Tapping a category opens MessageDetailActivity
 * with request code 8 and clears that row's count when it returns; tapping a conversation opens
 * PrivateLetterActivity. Either registered broadcast rebuilds the categories and reloads the
 * conversations.
 */
package com.elsadex.xmen.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PrivateLetter;
import com.elsadex.xmen.common.util.MangerForNotifictaion;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.view.adapter.MessageListAdapter;
import com.elsadex.xmen.view.myview.MesssageListView;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信界面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 设置私信的数据
	 */
	public static final int HNADLE_WHAT = 0x01;

	/**
	 * Extra keys for the unread totals sent in the "com.push.refresh" broadcast when the screen
	 * closes.
	 */
	private final static String MESSAGE_NUMBER = "messageNumber";

	private final static String ATTENTION_NUMBER = "attentionNumber";

	private TextView tvMenu;

	private TextView tvMessage;

	private TextView tvShare;

	private MesssageListView lvMessage;

	private MessageListAdapter adapter;

	private List<PrivateLetter> list = new ArrayList<PrivateLetter>();

	private PrivateLetter privateLetter;

	private String comment;

	private String forward;

	private String right;

	private String get;

	private String systemMessage;

	private HandleMessage handle = new HandleMessage();

	private MessageCache messageCache;

	private IntentFilter filter;

	private int commentNumber;

	private int shareNumber;

	private int rightNumber;

	private int systemNumber;

	private int receivenNumber;

	/**
	 * Conversation id from the last "brodcast.private.letter" broadcast; 0 or -1 means no
	 * conversation's unread count is cleared on reload.
	 */
	protected int toId;

	private MangerForNotifictaion manger;

	@Override
	public void setView() {
		setContentView(R.layout.activity_message);
		// 601 is this screen's ViewManager key and must match the one used in destory.
		ViewManager.getInstance().addActivity(601, this);
	}

	@Override
	public void init() {
		lvMessage = (MesssageListView) findViewById(R.id.lvMessage);
		messageCache = new MessageCache(this);
		manger = MangerForNotifictaion.getInstance(this);
		manger.removeAll();
		// 获取推送消息的数据
		commentNumber = messageCache.getCommentNumber();
		shareNumber = messageCache.getShareNumber();
		rightNumber = messageCache.getRightNumber();
		receivenNumber = messageCache.getReceiveNumber();
		systemNumber = messageCache.getSystemNumber();

		// setDate must run before the worker thread starts, because HandleMessage keeps the first
		// five rows and replaces only those after them.
		setDate();
		setHeaderView();
		// 开启子线程获取数据
		new ThreadList().start();
		filter = new IntentFilter();
		if (filter != null) {
			filter.addAction("com.push.refresh");
			filter.addAction("brodcast.private.letter");
		}
		// The receiver stays registered until destory unregisters it.
		registerReceiver(refreshReceiver, filter);

	}

	/**
	 * 获取私信聊天之间的数据
	 * 
	 * @return
	 */
	private List<PrivateLetter> setPrivateInfo() {
		List<PrivateLetter> lists = messageCache.getPrivateLetterInfo();
		return lists;
	}

	/**
	 * Appends the five category rows in the fixed order that the click handler and
	 * onActivityResult rely on: index 0 comment, 1 forward, 2 right, 3 get, 4 systemMessage. It
	 * also creates a new adapter on every call, so a broadcast-triggered rebuild rebinds the list
	 * view.
	 */
	private void setDate() {
		comment = getResources().getString(R.string.ping);
		privateLetter = new PrivateLetter("2130837773", comment, commentNumber);
		list.add(privateLetter);
		forward = getResources().getString(R.string.zhuan);
		privateLetter = new PrivateLetter("2130837772", forward, shareNumber);
		list.add(privateLetter);
		right = getResources().getString(R.string.right);
		privateLetter = new PrivateLetter("2130837913", right, rightNumber);
		list.add(privateLetter);
		get = getResources().getString(R.string.shoule);
		privateLetter = new PrivateLetter("2130837696", get, receivenNumber);
		list.add(privateLetter);
		systemMessage = getResources().getString(R.string.system_message);
		privateLetter = new PrivateLetter("2130837774", systemMessage, systemNumber);
		list.add(privateLetter);

		adapter = new MessageListAdapter(this, list);
		lvMessage.setAdapter(adapter);
	}

	/**
	 * 设置头部显示
	 */
	private void setHeaderView() {
		tvMenu = (TextView) findViewById(R.id.tvAttentionCancle);
		tvMenu.setText(R.string.back);

		tvMessage = (TextView) findViewById(R.id.tvDetailInfo);
		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.setText(R.string.message);

		tvShare = (TextView) findViewById(R.id.attentionShareTv);
		tvShare.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setData() {
		// Relies on init having run first, since lvMessage and tvMenu are assigned there.
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 4 are the category rows. The label passed as "sendType" is also
				// the value the detail screen sends back as "type".
				if (position <= 4) {
					Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
					switch (position) {
					case 0:
						intent.putExtra("sendType", comment);
						startActivityForResult(intent, 8);
						break;
					case 1:
						intent.putExtra("sendType", forward);
						startActivityForResult(intent, 8);
						break;
					case 2:
						intent.putExtra("sendType", right);
						startActivityForResult(intent, 8);
						break;
					case 3:
						intent.putExtra("sendType", get);
						startActivityForResult(intent, 8);
						break;
					case 4:
						intent.putExtra("sendType", systemMessage);
						startActivityForResult(intent, 8);
						break;
					default:
						break;
					}
				} else {
					// Any later position is a conversation row, and its id, name and header path
					// are passed on.
					Intent intent = new Intent(MessageActivity.this, PrivateLetterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("userId", list.get(position).getId());
					bundle.putString("userName", list.get(position).getUserName());
					bundle.putString("headerPath", list.get(position).getHeaderPath());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});
		tvMenu.setOnClickListener(this);
	}

	@Override
	public void xmenModle() {

	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.tvAttentionCancle:
				// Totals are read from the cache at the moment of closing and broadcast with the
				// refresh action before the screen finishes.
				int number = messageCache.getNumber();
				int attentionNumber = messageCache.getAttentionNumber();
				Intent intent = new Intent();
				intent.setAction("com.push.refresh");
				intent.putExtra(MESSAGE_NUMBER, number);
				intent.putExtra(ATTENTION_NUMBER, attentionNumber);
				sendBroadcast(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onBackKey = false;
		// Only the first back key event (repeat count 0) is routed through the back control, so
		// the system back key also sends the refresh broadcast. Held-key repeats and other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onClick(tvMenu);
			onBackKey = true;
		} else {
			onBackKey = super.onKeyDown(keyCode, event);
		}
		return onBackKey;
	}

	/**
	 * 接收传递回来的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8 && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The returned label is compared with all five category labels, and the
					// matching row's unread count is set to 0; e.g. a result of comment resets row
					// 0.
					String sendType = bundle.get("type").toString();// 推送的类型
					if (sendType.equals(comment)) {
						list.get(0).setNoReadNumber(0);
					}
					if (sendType.equals(forward)) {
						list.get(1).setNoReadNumber(0);
					}
					if (sendType.equals(right)) {
						list.get(2).setNoReadNumber(0);
					}
					if (sendType.equals(get)) {
						list.get(3).setNoReadNumber(0);
					}
					if (sendType.equals(systemMessage)) {
						list.get(4).setNoReadNumber(0);
					}
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void destory() {
		ViewManager.getInstance().destoryActivity(601, this);
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * 处理私信聊天之间的数据
	 */
	private final class HandleMessage extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj carries the conversation list built by ThreadList.
			List<PrivateLetter> lists = (List<PrivateLetter>) msg.obj;
			int length = lists.size();// 获取集合大小
			if (toId != 0 && toId != -1) {
				for (int i = 0; i < length; i++) {
					if (toId == lists.get(i).getId())
						lists.get(i).setNoReadNumber(0);
				}
			}
			// Keeps rows 0-4 and drops the old conversations. With 8 rows, subList(5, 8) clears 3
			// and leaves 5, then the new conversations are appended after them.
			list.subList(5, list.size()).clear();
			list.addAll(lists);
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}

	// 开启子线程获取数据
	private final class ThreadList extends Thread {
		@Override
		public void run() {
			super.run();

			// The local list shadows the field. Only the cache result is posted, and the field
			// itself is changed later on the handler's thread.
			List<PrivateLetter> list = setPrivateInfo();
			Message msg = new Message();
			msg.obj = list;
			handle.sendMessage(msg);
		}
	}

	// 广播获取更新的数据
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("brodcast.private.letter")) {
					toId = intent.getIntExtra("id", -1);
					// Both actions empty the list and rebuild the five categories with the counts
					// read in init, then reload the conversations on a new thread.
					list.removeAll(list);
					setDate();
					new ThreadList().start();
				}
				if (intent.getAction().equals("com.push.refresh")) {
					list.removeAll(list);
					setDate();
					new ThreadList().start();
				}
			}
		}
	};

}
