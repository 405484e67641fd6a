package com.elsadex.xmen.common;

public final class Constants {
	/** 登录返回的customer中微信号的键，与LoginService发送的参数同名 */
	public static final String WX_LOGIN_ID = "weixinNo";
	/** 短信验证的应用名和密钥，只是占位名 */
	public static final String SHARE_SMS_APPKEY = "share_sms_appkey";
	public static final String SHARE_SMS_APPSECRET = "share_sms_appsecret";
	/** 统计事件名 */
	public static final String UMENG_EVENT_REGIST = "regist";
	public static final String UMENG_EVENT_MOBILE_LOGIN = "mobile_login";
	public static final String UMENG_EVENT_WEIXIN_LOGIN = "weixin_login";
	public static final String UMENG_EVENT_PUBLISH_MORE = "publish_more";
	public static final String UMENG_EVENT_PUBLISH_LESS = "publish_less";
	public static final String UMENG_EVENT_APPEND = "append";
	public static final String UMENG_EVENT_COMMENT = "comment";
	public static final String UMENG_EVENT_DELETE_COMMENT = "delete_comment";
	public static final String UMENG_EVENT_DELETE_POSTER = "delete_poster";
	public static final String UMENG_EVENT_PULL_BLACK = "pull_black";
	public static final String UMENG_EVENT_REPORT = "report";
	public static final String UMENG_EVENT_RECEIVE = "receive";
}
