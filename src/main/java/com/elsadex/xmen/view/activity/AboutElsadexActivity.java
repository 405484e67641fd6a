/*
 * Shows the installed version name and lets the user ask the server whether an update exists, with
 * isLoading blocking repeated taps. It also holds a payment flow: run fetches a transaction number
 * on a worker thread, and mHandler carries it to the UI thread. There handleMessage starts the
 * UPPayAssistEx payment activity or shows an error, and onActivityResult turns the returned
 * pay_result extra into a dialog. autoUpdate is a separate check that compares version codes on
 * the device.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AppVersion;
import com.elsadex.xmen.common.entity.VersionInfoBean;
import com.elsadex.xmen.common.util.AutoUpdate;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.model.XMenModel;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AboutElsadexActivity extends MyActivity implements Handler.Callback,
		Runnable {

	private TextView back, sure, aboutElsadex, banBen;
	/**
	 * Set in init and read later by click for the version code.
	 */
	private PackageInfo info;
	private static final String TN_URL_01 = "http://203.0.113.10:8080/sim/gettn";
	/**
	 * The Handler is built on the thread that creates the activity, with this activity as its
	 * callback, so messages sent from run's worker thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler(this);
	/**
	 * True while a checkUpdate request is pending; both of its callbacks clear it.
	 */
	private boolean isLoading = false;
	private static final String TAG = "AboutElsadexActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		init();

	}

	private void init() {
		banBen = (TextView) findViewById(R.id.elsadexBanben);
		back = (TextView) findViewById(R.id.tvCancel);
		sure = (TextView) findViewById(R.id.tvRegister);
		aboutElsadex = (TextView) findViewById(R.id.tvTitle);
		back.setText(R.string.back);
		sure.setVisibility(View.GONE);
		aboutElsadex.setText(R.string.about_elsadex);
		PackageManager manager = this.getPackageManager();
		try {
			String elsadex = getResources().getString(R.string.elsadex_version);
			info = manager.getPackageInfo(this.getPackageName(), 0);
			banBen.setText(elsadex + info.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException"+e);
			e.printStackTrace();
		}
	}

	public void click(View view) {
		if (view != null) {

			int key = view.getId();
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			
			case R.id.check:
				// A second tap while a request is pending does nothing; only checkUpdate's
				// callbacks reopen the button.
				if (!isLoading) {
					isLoading = true;
					int version = info.versionCode;
					checkUpdate(version);
				}

				break;

			default:
				break;
			}
		}

	}

	private void doPayDemo() {
		// run executes on the new thread, and its result comes back through mHandler.
		new Thread(this).start();

	}

	@Override
	public void run() {
		// tn stays null when connecting or reading throws, and handleMessage treats null as a
		// network error.
		String tn = null;
		InputStream is = null;
		try {
			String url = TN_URL_01;

			URL myURL = new URL(url);
			URLConnection ucon = myURL.openConnection();
			// The connect timeout is 120000 ms, which is two minutes. No read timeout is set.
			ucon.setConnectTimeout(120000);
			is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1. toString then decodes the bytes with
			// the platform default charset.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}

			tn = baos.toString();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// obtainMessage takes a pooled Message; sending it passes tn to handleMessage on the
		// handler's thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = tn;
		
		Log.e(TAG, "tn=" + tn);

		mHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A null or empty tn shows the retry dialog instead of starting payment.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			String tn = "";
			tn = (String) msg.obj;
			Log.e(TAG, "tn=" + tn);
			Class<PayActivity> c = PayActivity.class;
			String mMode="00";
			// The outcome of the payment comes back through onActivityResult.
			UPPayAssistEx.startPayByJAR(this, c, null, null, tn,mMode);
		}
		// Returning false lets Handler go on to its own handleMessage, which does nothing by
		// default.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// No dialog is shown when no result Intent comes back.
		if (data == null) {
			return;
		}
		String msg = "";
		
		// Values other than success, fail or cancel leave msg empty, and the dialog still appears,
		// with no message text.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Compares the installed versionCode with the server's AppVersion code. For example, installed
	 * 12 against server "12" shows the up-to-date toast, and against "13" it hands the AppVersion
	 * to AutoUpdate.checkUpdateInfo. A smaller server code does nothing, and errors are ignored.
	 */
	private void autoUpdate() {
		try {
			PackageManager manager = this.getPackageManager();
			final PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			AutoUpdate.getAppVersion(getApplicationContext(),
					new CallbackListener() {

						@Override
						public void onError(String error) {

						}

						@Override
						public void onCallback(Object result) {
							long nowVersion = info.versionCode;
							String newVersion = ((AppVersion) result)
									.getVersionCode();
							if (nowVersion == Long.parseLong(newVersion)) {
								String newVersions = getResources().getString(
										R.string.new_version);
								Toast.makeText(AboutElsadexActivity.this,
										newVersions, Toast.LENGTH_SHORT)
										.show();
							} else if (Long.parseLong(newVersion) > nowVersion) {
								AutoUpdate autoUpdate = new AutoUpdate(
										AboutElsadexActivity.this);
								autoUpdate.setAppVersion((AppVersion) result);
								autoUpdate.checkUpdateInfo();
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "Exception = " + e);
		}

	}

	private void checkUpdate(int versionCode) {

		XMenModel.getInstance().getPersonService()
				.checkUpdate("" + versionCode, 1, new CallbackListener() {

					@Override
					public void onCallback(Object result) {
						isLoading = false;
						VersionInfoBean versionInfoBean = (VersionInfoBean) result;

						int updateLevel = versionInfoBean.getUpgradeLevel();
						// Level 0 means the app is up to date, so only a toast is shown.
						if (updateLevel == 0) {
							String newVersions = getResources().getString(
									R.string.new_version);
							Toast.makeText(AboutElsadexActivity.this,
									newVersions, Toast.LENGTH_SHORT).show();
						} else {
							//需要升级，交由AutoUpdate处理
							AutoUpdate.checkUpdate(versionInfoBean,
									AboutElsadexActivity.this);
						}
					}

					@Override
					public void onError(String error) {
						// Clearing the flag here as well means a failed check never leaves the
						// button blocked.
						isLoading = false;
						Toast.makeText(AboutElsadexActivity.this, error,
								Toast.LENGTH_SHORT).show();

					}
				});

	}

}
