package com.elsadex.xmen.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.elsadex.xmen.common.entity.AppVersion;
import com.elsadex.xmen.common.entity.VersionInfoBean;
import com.elsadex.xmen.model.XMenModel;

/**
 * 版本更新提示
 */
public class AutoUpdate {
	private static final String TAG = "AutoUpdate";
	private Context context;
	private AppVersion appVersion;

	public AutoUpdate(Context context) {
		this.context = context;
	}

	/**
	 * Asks the version service about the installed version and hands an AppVersion to listener.
	 * The service only says whether an upgrade exists, so a newer version comes back as the
	 * installed versionCode + 1 and no upgrade as the installed versionCode.
	 */
	public static void getAppVersion(Context context, final CallbackListener listener) {
		final int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getAppVersion NameNotFoundException:" + e);
			listener.onError("版本检测失败");
			return;
		}
		XMenModel.getInstance().getPersonService().checkUpdate("" + versionCode, 1, new CallbackListener() {

			@Override
			public void onCallback(Object result) {
				VersionInfoBean versionInfoBean = (VersionInfoBean) result;
				AppVersion version = new AppVersion();
				if (versionInfoBean != null && versionInfoBean.getUpgradeLevel() > 0) {
					version.setVersionCode("" + (versionCode + 1));
				} else {
					version.setVersionCode("" + versionCode);
				}
				listener.onCallback(version);
			}

			@Override
			public void onError(String error) {
				listener.onError(error);
			}
		});
	}

	public void setAppVersion(AppVersion appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Tells the user that a newer version exists.
	 */
	public void checkUpdateInfo() {
		showUpdateDialog(context);
	}

	/**
	 * With an upgradeLevel above 0, tells the user that a newer version exists; with 0, does
	 * nothing.
	 */
	public static void checkUpdate(VersionInfoBean versionInfoBean, Activity activity) {
		if (versionInfoBean == null || versionInfoBean.getUpgradeLevel() <= 0) {
			return;
		}
		showUpdateDialog(activity);
	}

	private static void showUpdateDialog(Context context) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage("发现新版本，请到应用市场下载更新。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
