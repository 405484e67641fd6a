/*
 * Posts status-bar notifications that open ShowPublishInfoActivity, through one instance created
 * with the first Context given to getInstance. show pulls the type, message id and time out of a
 * bracket-tagged message string, puts them with the title and flag 1 into the Intent's extras, and
 * uses the current time as both the PendingIntent request code and the notification id; remove and
 * removeAll cancel posted notifications.
 */
package com.elsadex.xmen.common.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

public class MangerForNotifictaion {
	private NotificationManager notifictaionManger;
	private Context context;
	private static MangerForNotifictaion noManger;

	private MangerForNotifictaion(Context c) {
		this.notifictaionManger = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = c;
	}

	/**
	 * c is used only on the first call; later calls return the existing instance with its original
	 * context.
	 */
	public synchronized static MangerForNotifictaion getInstance(Context c) {
		if (noManger == null) {
			noManger = new MangerForNotifictaion(c);
		}
		return noManger;
	}

	/**
	 * 提示消息
	 * 
	 * @param title
	 * @param messageException
	 */
	@SuppressLint("NewApi")
	public void show(String title, String messageException) {

		long time=System.currentTimeMillis();
		
		Notification.Builder builder = new Notification.Builder(this.context);
		
		int indexType = messageException.indexOf("[type");
		int indexTypeEnd = messageException.indexOf("][messageId");
		int indextId = messageException.indexOf("[messageId");
		int startPoster = messageException.indexOf("][posterId");
		int indextId2 = messageException.indexOf("][content");
		int indexTime = messageException.indexOf("[时间");
		int indexTypes = messageException.indexOf("][type");
		String time1 = "";
		// time1 runs from four characters after the start of "[时间" up to "][type", and stays empty
		// if either marker is missing.
		if (indexTime != -1 && indexTypes != -1) {
			time1 = messageException.substring(indexTime + 4, indexTypes);
		}
		if (indextId2 != -1) {
			messageException.substring(indextId+10, indextId2);
		}
		int postion = messageException.indexOf("posterId");
		// The id ends at "][posterId" when posterId appears, otherwise at "][content"; +10 is the
		// length of "[messageId". For example, with "[messageId" at 8 and "][content" at 20,
		// messageId is characters 18 and 19.
		String messageId;
		if(postion == -1){
			messageId = messageException.substring(indextId + 10, indextId2);
		}else{
			messageId = messageException.substring(indextId + 10, startPoster);
		}
		
		// Expects "[type" before "][messageId"; with "[type" at 0 and "][messageId" at 7, type is
		// character 6 alone. A missing marker makes substring throw.
		String type = messageException.substring(indexType + 6,	indexTypeEnd);
		Intent notificationIntent = new Intent(context,
				ShowPublishInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("messageId", messageId);
		bundle.putString("content", title);
		bundle.putString("time", time1);
		bundle.putInt("flag", 1);
		notificationIntent.putExtras(bundle);
		if (notificationIntent != null) {
			// The millisecond clock cut to int gives each call its own request code, so
			// FLAG_UPDATE_CURRENT doesn't overwrite the extras of an earlier notification's
			// intent.
			PendingIntent contentItent = PendingIntent.getActivity(this.context,
					(int) time, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			if (builder != null && contentItent != null) {

				String contentTitle = this.context.getResources().getString(R.string.app_name);
				String contentText = title;

				// 设置提示
				if (contentTitle != null && !contentTitle.equals("null")) {
					builder.setTicker(contentTitle);
					builder.setContentTitle(contentTitle);
				}

				if (contentText != null && !contentText.equals("null")) {
					builder.setContentText(contentText);
				}
				builder.setAutoCancel(true);
				builder.setSmallIcon(R.drawable.logo);
				builder.setContentIntent(contentItent);

				Notification statusBarNotification = builder.build();
				statusBarNotification.flags |= 1;
				// -1 sets every bit of defaults, turning on all default behaviours.
				statusBarNotification.defaults = -1;

				
				// Same time-based id as the request code, so each call adds a notification rather
				// than replacing one; remove needs this id.
				this.notifictaionManger.notify((int)time, statusBarNotification);

			}
		}

	}

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void remove(int id) {
		this.notifictaionManger.cancel(id);
	}

	/**
	 * 删除所有
	 */
	public void removeAll() {
		this.notifictaionManger.cancelAll();
	}

}
