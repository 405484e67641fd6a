/*
 * Keeps one static list of service objects, built by init, and hands each out through a typed
 * getter that reads a fixed index and casts the entry. Because the list is static, every
 * XMenModel, including any made with the public constructor, reads and rebuilds the same list.
 * getInstance creates the singleton lazily under a lock, and releaseInstance drops both the
 * singleton and the list.
 */
package com.elsadex.xmen.model;

import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.model.service.ICommentService;
import com.elsadex.xmen.model.service.IGetService;
import com.elsadex.xmen.model.service.IPublishService;
import com.elsadex.xmen.model.service.IService;
import com.elsadex.xmen.model.service.ISetInformationService;
import com.elsadex.xmen.model.service.IVerifyCodeService;
import com.elsadex.xmen.model.service.IWXService;
import com.elsadex.xmen.model.service.IZFBService;
import com.elsadex.xmen.model.service.impl.AddessBookService;
import com.elsadex.xmen.model.service.impl.AttentionService;
import com.elsadex.xmen.model.service.impl.CommentService;
import com.elsadex.xmen.model.service.impl.GetService;
import com.elsadex.xmen.model.service.impl.LoginService;
import com.elsadex.xmen.model.service.impl.MessageService;
import com.elsadex.xmen.model.service.impl.PersonService;
import com.elsadex.xmen.model.service.impl.PostInfoService;
import com.elsadex.xmen.model.service.impl.PostService;
import com.elsadex.xmen.model.service.impl.PublishService;
import com.elsadex.xmen.model.service.impl.PushService;
import com.elsadex.xmen.model.service.impl.RedirectMessageService;
import com.elsadex.xmen.model.service.impl.RegisterService;
import com.elsadex.xmen.model.service.impl.RightService;
import com.elsadex.xmen.model.service.impl.SetInformationService;
import com.elsadex.xmen.model.service.impl.ShareService;
import com.elsadex.xmen.model.service.impl.TongGuoService;
import com.elsadex.xmen.model.service.impl.VerifyCodeService;
import com.elsadex.xmen.model.service.impl.WXService;
import com.elsadex.xmen.model.service.impl.YinSiService;
import com.elsadex.xmen.model.service.impl.ZFBService;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据层管理类
 */
public class XMenModel {

	/**
	 * These constants are list positions, not ids. Each must equal the index where init adds its
	 * service, and with the literals 18 and 19 they cover 0 to 20 with no gap.
	 */
	private static final int WX_SDK_SERVICE = 1;// 微信服务
	private static final int ZFB_SDK_SERVICE = 2;// 支付宝服务
	private static final int VERIFY_CODE_SERVICE = 0;// 获取验证码服务
	private static final int PUBLISH_MESSAGE_GET_SERVICE = 6;// 发布消息发送
	private static final int COMMENT_MESSAGE_GET_SERVICE = 7;// 评论消息发送
	private static final int MESSAGE_SERVICE = 3;
	private static final int POST_SERVICE = 4;
	private static final int RIGHT_SERVICE = 8;// 右推
	private static final int POSTINFO_SERVICE = 5;
	private static final int SHARE_SERVICE = 9;// 分享
	private static final int REGISTER_SERVICE = 10;// 注册
	private static final int LOGIN_SERVICE = 11;// 登陆
	private static final int SETTING_SERVICE = 12;// 设置信息
	private static final int ATTENTION_SERVICE = 13;// 关注
	private static final int PERSON_SERVICE = 14;// 个人
	private static final int PUSH_SERVICE = 15;// 推送
	private static final int GET_SERVICE = 16;// 通用get请求
	private static final int REDIRET_MESSAGE_SERVICE = 17;// 消息重定向
	private static final int ADDESS_BOOK_SERVICE = 20;// 通讯录

	/**
	 * Lazily created singleton; the services list is shared by it and by any instance made with
	 * new.
	 */
	private static XMenModel modelInstance = null;
	private static List<IService> services;

	/**
	 * Each construction rebuilds the shared list, replacing the service objects that existing
	 * instances hand out.
	 */
	public XMenModel() {
		init();
	}

	public static synchronized XMenModel getInstance() {
		if (modelInstance == null) {
			modelInstance = new XMenModel();
			// The constructor has already run init, so on first access the list is built twice and
			// the second list is the one kept.
			init();
		}
		return modelInstance;
	}

	public static void releaseInstance() {
		if (modelInstance != null) {
			modelInstance.destory();
			modelInstance = null;
			// After this, getters on an instance still held elsewhere throw NullPointerException
			// until init runs again through getInstance or the constructor.
			services = null;
		}
	}

	public void destory() {
	}

	private static void init() {
		// List.add(index, element) needs an index no larger than the current size, so the adds
		// must run in ascending order from 0 to 20. Adding out of order throws
		// IndexOutOfBoundsException, and inserting into the middle would shift later services off
		// their indices.
		services = new ArrayList<IService>();
		services.add(VERIFY_CODE_SERVICE, new VerifyCodeService());
		services.add(WX_SDK_SERVICE, new WXService());
		services.add(ZFB_SDK_SERVICE, new ZFBService());
		services.add(MESSAGE_SERVICE, new MessageService());
		services.add(POST_SERVICE, new PostService());
		services.add(POSTINFO_SERVICE, new PostInfoService());
		services.add(PUBLISH_MESSAGE_GET_SERVICE, new PublishService());
		services.add(COMMENT_MESSAGE_GET_SERVICE, new CommentService());
		services.add(RIGHT_SERVICE, new RightService());
		services.add(SHARE_SERVICE, new ShareService());
		services.add(REGISTER_SERVICE, new RegisterService());
		services.add(LOGIN_SERVICE, new LoginService());
		services.add(SETTING_SERVICE, new SetInformationService());
		services.add(ATTENTION_SERVICE, new AttentionService());
		services.add(PERSON_SERVICE, new PersonService());
		services.add(PUSH_SERVICE, new PushService());
		services.add(GET_SERVICE, new GetService());
		services.add(REDIRET_MESSAGE_SERVICE, new RedirectMessageService());
		// Positions 18 and 19 have no named constant; getTongGuoService and getYinSiService read
		// the same literals, so the two places must change together.
		services.add(18, new TongGuoService());
		services.add(19, new YinSiService());
		services.add(ADDESS_BOOK_SERVICE, new AddessBookService());
	}

	/*************************** 验证码服务 ********************************/
	public IVerifyCodeService getVerifyCodeService() {
		// Every getter casts the entry at its index; if init puts a different service there, the
		// cast throws ClassCastException when the getter is called.
		return (IVerifyCodeService) services.get(VERIFY_CODE_SERVICE);
	}

	/*************************** 微信服务 ********************************/
	public IWXService getWXService() {
		return (IWXService) services.get(WX_SDK_SERVICE);
	}

	/*************************** 支付宝服务 ********************************/
	public IZFBService getZFBService() {
		return (IZFBService) services.get(ZFB_SDK_SERVICE);
	}

	/*************************** 发布消息服务 ********************************/
	public IPublishService getPublishService() {
		return (IPublishService) services.get(PUBLISH_MESSAGE_GET_SERVICE);
	}

	/*************************** 提交设置信息服务 ********************************/
	public ISetInformationService setInformationService() {
		// Despite its name, this getter only reads the settings entry at index 12, like the
		// others.
		return (ISetInformationService) services.get(SETTING_SERVICE);
	}

	/*************************** 通用get请求服务 ********************************/
	public IGetService getGetService() {
		return (IGetService) services.get(GET_SERVICE);
	}

	/*************************** 评论消息发送服务 ********************************/
	public ICommentService getCommentService() {
		return (ICommentService) services.get(COMMENT_MESSAGE_GET_SERVICE);
	}

	public MessageService getMessageService() {
		return (MessageService) services.get(MESSAGE_SERVICE);
	}

	public PostService getPostService() {
		return (PostService) services.get(POST_SERVICE);
	}

	public PostInfoService getPostInfoService() {
		return (PostInfoService) services.get(POSTINFO_SERVICE);
	}

	/*************************** 右推服务 ********************************/
	public RightService getRightService() {
		return (RightService) services.get(RIGHT_SERVICE);
	}

	/*************************** 分享服务 ********************************/
	public ShareService getShareService() {
		// Writes an error-level log line on every call, then returns the share service.
		Log.e("xmanmodel", "==============");
		return (ShareService) services.get(SHARE_SERVICE);
	}

	/*************************** 注册服务 ********************************/
	public RegisterService getRegisterService() {
		return (RegisterService) services.get(REGISTER_SERVICE);
	}

	/******************************** 登陆服务 ********************************/
	public LoginService getLoginService() {
		return (LoginService) services.get(LOGIN_SERVICE);
	}

	/******************************** 关注服务 ********************************/
	public AttentionService getAttentionService() {
		return (AttentionService) services.get(ATTENTION_SERVICE);
	}

	/******************************** 个人服务 ********************************/
	public PersonService getPersonService() {
		return (PersonService) services.get(PERSON_SERVICE);
	}
	
	/********************************推送服务**********************************/
	public PushService getPushService(){
		return (PushService)services.get(PUSH_SERVICE);
	}

	/***************************** 重定向消息请求服务 ****************************/
	public RedirectMessageService getRedirectMessageService() {
		return (RedirectMessageService) services.get(REDIRET_MESSAGE_SERVICE);
	}

	/**************************** 通过请求服务 *******************************/
	public TongGuoService getTongGuoService() {
		return (TongGuoService) services.get(18);
	}

	/*************************** 隐私设置请求服务 ****************************/
	public YinSiService getYinSiService() {
		return (YinSiService) services.get(19);
	}

	/*************************** 通讯录请求服务 ****************************/
	public AddessBookService getAddessBookService() {
		return (AddessBookService) services.get(ADDESS_BOOK_SERVICE);
	}

}
