/*
 * Routes UI actions by numeric id to the login, register or verify-code handler, and each handler
 * starts the target activity. doAction is static and needs no instance, while the lazy singleton's
 * release only calls an empty destory hook.
 */
package com.elsadex.xmen.control;

import android.app.Activity;

import java.util.List;

/**
 * 控制层管理类
 */
public class ActionManager {

	
	private static ActionManager actionInstance = null;

	private ActionManager() {

	}

	public static synchronized ActionManager getInstance() {
		if (actionInstance == null) {			
			actionInstance = new ActionManager();
		}
		return actionInstance;
	}

	/**
	 * 释放资源
	 */
	public static void releaseInstance() {
		if (actionInstance != null) {
			actionInstance.destory();
			actionInstance = null;
		}
	}

	public void destory() {

	}

	/**
	 * @param actionId
	 *            用于区分不同的Action
	 * @param activity
	 *            调用控制入口的Activity
	 * @param destOjbClass
	 *            需要跳转到的目标Activity
	 * @param sourceOjbList
	 *            传递的参数
	 * @return 传入的sourceOjbList
	 */
	public static List<Object> doAction(int actionId, Activity activity,
			Class<?> destOjbClass, List<Object> sourceOjbList) {
		// Only ids 102, 104 and 105 are handled; any other id does nothing and the list comes back
		// as it went in.
		switch (actionId) {
		case 102:// 登录
			LoginAction.doLoginAction(actionId, activity, destOjbClass,
					sourceOjbList);
			break;
		case 104:// 注册
			RegisterAction.doRegisterAction(actionId, activity, destOjbClass,
					sourceOjbList);
			break;
		case 105:// 验证码
			VerifyCodeAction.doVerifyCodeAction(actionId, activity,
					destOjbClass, sourceOjbList);
			break;
		default:
			break;
		}
		return sourceOjbList;
	}

}
