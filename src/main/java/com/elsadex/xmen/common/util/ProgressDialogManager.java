/*
 * Shares one progress dialog across callers: startProgressDialog creates it on first use and shows
 * it, and stopProgressDialog dismisses it and drops it so the next start builds a fresh one with
 * the new context and message. flag is shared with the AsyncTime countdown, which closes the
 * dialog when it reaches zero.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.os.AsyncTask;

public class ProgressDialogManager {
	private static ProgressDialogManager instance;
	private CustomProgressDialog progressDialog;
	//是否继续计时
	private boolean flag = true;
	private ProgressThread progressThread;
	public static synchronized ProgressDialogManager getInstance() {
		if (instance == null) {
			instance = new ProgressDialogManager();
		}
		return instance;
	}
	
	/**
	 * 开始progressdialog
	 * @param con
	 */
	public void startProgressDialog(Context con, String msg) {
		// msg is applied only when the dialog is created; a call while one exists keeps the old
		// message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(con);
			progressDialog.setMessage(msg);
		}
		if (con != null && progressDialog != null) {
			progressDialog.show();
			flag = true;
		}
	}
	
	/**
	 * 停止progressdialog
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopAnimation();
			progressDialog.dismiss();
			progressDialog = null;
			
		}
		flag = false;
	}
	
	private final class ProgressThread extends Thread {
		@Override
		public void run() {
			super.run();
		}
	}
	
	
	/**
	 * 倒计时结束后关闭progressdialog
	 */
	private final class AsyncTime extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			int time = params[0];
			// Counts down once per second from params[0]; stopProgressDialog clearing flag ends
			// the loop early and returns the ticks left, e.g. 3 when started at 5 and flag is
			// cleared just after the second tick.
			while (flag) {
				try {
					Thread.sleep(1000);
					time--;
					if (time == 0) {
						flag = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return time;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Only a countdown that reached zero closes the dialog.
			if (result == 0) {
				stopProgressDialog();
			}
			super.onPostExecute(result);
		}
		
	}
	
}
