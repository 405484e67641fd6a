package com.elsadex.xmen.model.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.MangerForNotifictaion;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.MessageActivity;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class LocalService extends Service {

	private static final String TAG = "LocalService";
	public static XMPPConnection connection = null;
	private String userName, password;
	private MessageCache messageCache;
	private String content, time;

	private MyHandler myHandler = new MyHandler();

	private String name = "save_sync_key";
	private static final String MESSAGE_NUMBER = "messageNumber";
	private static final String ATTENTION_NUMBER = "attentionNumber";
	private String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.getString(Constants.WX_LOGIN_ID) != null) {
					this.userName = bundle.getString(Constants.WX_LOGIN_ID);
					this.password = bundle.getString(Constants.WX_LOGIN_ID);
				} else {
					this.userName = bundle.getString("userName");
					this.password = bundle.getString("password");
					this.password = MD5Util.encode(password);
				}
				this.userId = bundle.getString("userId");
			}
		}

		init();

		xmenService();

		return super.onStartCommand(intent, flags, startId);

	}

	private final class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			xmenService();
		}
	}

	/**
	 * 断开连接
	 */
	public static void disConnectXMPP() {
		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
			connection = null;
		}
	}

	/**
	 * 关闭服务
	 */
	public void stopLocalService() {
		stopSelf();
	}

	/**
	 * 服务初始化
	 */
	private void init() {
		ConnectionConfiguration config = new ConnectionConfiguration(
				"www.chat-host.example", Integer.parseInt("5222"), "www.chat-host.example");
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
			connection = null;
		}
		final XMPPConnection conn = new XMPPConnection(config);
		connection = conn;
		new AsyncTask<String, Void, JSONObject>() {
			protected JSONObject doInBackground(String... params) {
				try {
					if (LocalService.this.userName == null
							|| LocalService.this.password == null) {
						return null;
					}
					if (!conn.isConnected()) {
						conn.connect();
					}
					if (conn.isConnected()) {
						conn.login(LocalService.this.userName,
								LocalService.this.password);
					}
					conn.addConnectionListener(new ConnectionListener() {
						@Override
						public void connectionClosed() {
							Log.i(TAG, "connectionClosed =  connectionClosed");
						}

						@Override
						public void connectionClosedOnError(Exception arg0) {
							Log.i(TAG, "connectionClosedOnError =  connectionClosedOnError");
						}

						@Override
						public void reconnectingIn(int arg0) {
							Log.i(TAG, "reconnectingIn =  reconnectingIn");
						}

						@Override
						public void reconnectionFailed(Exception arg0) {
							Log.i(TAG, "reconnectionFailed =  reconnectionFailed");
						}

						@Override
						public void reconnectionSuccessful() {
							Log.i(TAG, "reconnectionSuccessful =  reconnectionSuccessful");
						}
					});
				} catch (XMPPException e) {
					Log.e(TAG, "XMPPException init: " + e);
					e.printStackTrace();
					return null;
				}

				PacketFilter filter = new MessageTypeFilter(Message.Type.chat);

				conn.addPacketListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						LocalService.this.myHandler.sendEmptyMessage(0);

						Message message = (Message) packet;
						if (message.getBody() == null) {
							return;
						}
						String temp = "content:";
						if (message.getBody().indexOf("content:") == -1) {
							temp = "content：";
						}
						int start = message.getBody().indexOf(temp);
						if ((start == -1)
								|| (start + 8 > message.getBody().length() - 1)) {
							return;
						}
						LocalService.this.content = message.getBody()
								.substring(
										message.getBody().indexOf(temp) + 8,
										message.getBody().length() - 1);
						int t = message.getBody().indexOf("[时间：");
						int y = message.getBody().indexOf("][type");
						if ((t != -1) && (y != -1)) {
							LocalService.this.time = message.getBody()
									.substring(t + 4, y);
						}
						MangerForNotifictaion manger = MangerForNotifictaion
								.getInstance(LocalService.this
										.getApplicationContext());
						manger.show(LocalService.this.content,
								message.getBody());
					}
				}, filter);
				return null;
			}
			protected void onPostExecute(JSONObject result) {
			}
		}
		.execute(new String[0]);
	}

	/**
	 * 创建一个notification
	 * 
	 * @param message
	 */
	@SuppressLint("NewApi")
	private void showNotification(String message) {
		NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification.Builder notification = new Notification.Builder(this.getApplicationContext());
		Intent notificationIntent = new Intent(this.getApplicationContext(), MessageActivity.class);
		if (notificationIntent == null) {
			return;
		}
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		if ((notification == null) || (contentItent == null)) {
			return;
		}
		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = message;
		if ((contentTitle != null) && (!contentTitle.equals("null"))) {
			notification.setTicker(contentTitle);
			notification.setContentTitle(contentTitle);
		}
		if ((contentText != null) && (!contentText.equals("null"))) {
			notification.setContentText(contentText);
		}
		notification.setAutoCancel(true);

		notification.setSmallIcon(R.drawable.logo);
		notification.setContentIntent(contentItent);
		Notification n = notification.build();
		n.flags |= 1;
		n.defaults = -1;
		nm.notify((int) when, n);
	}

	/**
	 * 执行消息同步
	 */
	private void xmenService() {
		String key = LoginInfoManage.getInstance().getKey(
				getApplicationContext(), this.userId);
		XMenModel.getInstance().getPushService()
				.contarstMessage(userId, key, new CallbackListener() {
					@Override
					public void onCallback(Object data) {
						List<MessageInfo> list = (List<MessageInfo>) data;
						if ((list != null) && (!list.equals("null"))
								&& (list.size() > 0)) {
							String synckey = list.get(0)
									.getSyncKey();
							LoginInfoManage.getInstance().saveKey(synckey,
									getApplicationContext(),
									LocalService.this.userId);
							int t1 = list.get(0).getTag();
							int t2 = list.get(0).getHasMore();
							if (t2 == 1) {
								xmenService();
							}
							if (t1 != 1) {
								LocalService.this.messageCache = new MessageCache(
										getApplicationContext());
								if (LocalService.this.messageCache
										.saveMessage(list)) {
									int number = LocalService.this.messageCache
											.getNumber();
									int attentionNumber = LocalService.this.messageCache
											.getAttentionNumber();
									Intent intent = new Intent();
									intent.setAction("com.push.refresh");
									intent.putExtra("messageNumber", number);
									intent.putExtra("attentionNumber",
											attentionNumber);
									intent.putExtra(
											"content",
											LocalService.this.content);
									intent.putExtra("time", LocalService.this.time);
									Bundle bundle = new Bundle();
									bundle.putSerializable("list",
											(Serializable) list);
									intent.putExtras(bundle);
									sendBroadcast(intent);
									return;
								}
							}
						}
					}

					@Override
					public void onError(String error) {
						if ((error != null) && (error.equals("7102"))) {
							LoginInfoManage.getInstance().saveKey("0",
									getApplicationContext(),
									LocalService.this.userId);
						} else {
							Toast.makeText(getApplicationContext(), error, 0)
									.show();
						}
					}
				});
	}
}
