/*
 * Keeps one shared registry that maps integer ids to open Activities and closes groups of them.
 * getInstance creates the single instance lazily. Screens are added with addActivity and removed
 * with destoryActivity. The closing methods call finish() but leave the entries in the map, so
 * entries leave only through destoryActivity or when releaseInstance drops the instance.
 */
package com.elsadex.xmen.view.viewmanager;

import android.app.Activity;

import com.elsadex.xmen.common.util.Constants;
import com.elsadex.xmen.common.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * APP所有窗口管理类
 */
public class ViewManager {
	private static ViewManager viewInstance = null;
	public HashMap<Integer, Activity> viewMap = new HashMap<Integer, Activity>();

	/**
	 * 获取实例
	 */
	public static synchronized ViewManager getInstance() {
		if (viewInstance == null) {
			viewInstance = new ViewManager();
		}
		return viewInstance;
	}

	public static void releaseInstance() {
		if (viewInstance != null) {
			viewInstance.destory();
			viewInstance = null;
		}
	}

	public void destory() {}

	// 根据id ，加入一个activity
	public void addActivity(Integer id, Activity ac) {
		if (ac == null || id == null) {
			return;
		}
		// An existing entry under Constants.ACTIVITY_SHOWPUBLISHINFO is never replaced. For any
		// other id, a later put overwrites the earlier Activity.
		if (id == Constants.ACTIVITY_SHOWPUBLISHINFO && viewMap.containsKey(Constants.ACTIVITY_SHOWPUBLISHINFO)) {
			return;
		}
		viewMap.put(id, ac);
	}

	/**
	 * 根据ac的id获取一个activity
	 */
	public Activity getActivity(Integer acId) {
		if (acId == null) {
			return null;
		}
		return viewMap.get(acId);
	}

	/**
	 * 关闭HashMap中除1111和指定id外的所有Activity
	 */
	public void destroryActiviy(int destroryAc) {
		if (viewMap == null) {
			return;
		}
		Iterator<Entry<Integer, Activity>> iterator = viewMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Activity> next = iterator.next();
			// Keys are unboxed for these comparisons. With destroryAc 5, the entries under 1111
			// and 5 stay open and all others are finished.
			if (next.getKey() == 1111) {
				continue;
			}
			if (next.getKey() == destroryAc) {
				continue;
			}
			Activity ac = next.getValue();
			if (ac != null) {
				Log.d("Test", "viewManger destory");
				ac.finish();
			}
		}

	}

	/***
	 * 关闭HashMap所有Activity
	 */
	public void exit() {
		Iterator<Entry<Integer, Activity>> iterator = viewMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Activity> next = iterator.next();
			Activity ac = next.getValue();
			ac.finish();
		}
	}

	/**
	 * Map中是否有登录Activity（id为100）
	 */
	public boolean isHasLoginActivity() {
		boolean isHas = false;
		Iterator<Entry<Integer, Activity>> iterator = viewMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Activity> next = iterator.next();
			if (next.getKey() == 100) {
				isHas = true;
				break;
			}
		}
		return isHas;
	}
	/**
	 * 关闭除登录外所有Activity
	 */
	public void exits() {
		Iterator<Entry<Integer, Activity>> iterator = viewMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Activity> next = iterator.next();
			if (next.getKey() != 100) { //100是登录ID
				Activity ac = next.getValue();
				ac.finish();
			}
		}
	}
	

	/**
	 * 从Map中移除某个Activity
	 */
	public void destoryActivity(Integer acId, Activity ac) {
		Activity old = null;
		if (acId == null) {
			return;
		}
		// Removal only happens when the stored activity is the one passed (or when ac is null).
		old = viewMap.get(acId);
		// Comparing by reference stops a stale instance from removing a newer Activity registered
		// under the same id.
		if (old != null && (ac == null || old == ac)) {
			viewMap.remove(acId);
		}
	}
}
