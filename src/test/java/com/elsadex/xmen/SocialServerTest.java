package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.function.Consumer;

/**
 * Comments and follows through the app's services, as the screens call them, against the replacement
 * server: what one user does shows in what another reads, and stores a message for that user.
 */
@RunWith(XmenTestRunner.class)
public class SocialServerTest {

	private final XMenModel model = XMenModel.getInstance();

	@Test
	@SuppressWarnings("unchecked")
	public void commentAndReplyThenDelete() throws Exception {
		int owner = register("13912000001");
		int writer = register("13912000002");
		login("13912000001");
		JSONObject post = new JSONObject().put("type", 2).put("title", "A walk").put("publishContents", "by the river");
		int pid = ((PostInfo) call(l -> model.getPublishService().sendContent("" + owner, post, "2", null, l))).getPosterId();

		login("13912000002");
		JSONObject first = comment(writer, pid, "Lovely", 1, 0);
		call(l -> model.getCommentService().sendCommentInfo("" + writer, first, l));
		login("13912000001");
		List<CommentInfo> list = comments(pid);
		assertEquals(1, list.size());
		int commentId = list.get(0).getCommentId();
		JSONObject reply = comment(owner, pid, "Thanks", 2, commentId);
		call(l -> model.getCommentService().sendCommentInfo("" + owner, reply, l));

		list = comments(pid);
		assertEquals(2, list.size());
		assertEquals("Lovely", list.get(0).getContent());
		assertEquals(writer, list.get(0).getUserId());
		assertEquals("Thanks", list.get(1).getContent());
		assertEquals(commentId, list.get(1).getParent());
		assertEquals(2, list.get(1).getTag());
		assertEquals("4", lastMessageType(owner));
		assertEquals("8", lastMessageType(writer));
		List<List<ContentInfo>> threads = (List<List<ContentInfo>>) call(l -> model.getPostInfoService().getComentByPostId("" + pid, l));
		assertEquals(1, threads.size());
		assertEquals("Thanks", threads.get(0).get(1).getContent());

		// only the author (or a manager) deletes
		int replyId = list.get(1).getCommentId();
		login("13912000002");
		assertTrue(callError(l -> model.getPostService().deletePingLun("" + writer, "" + replyId, l)) != null);
		login("13912000001");
		call(l -> model.getPostService().deletePingLun("" + owner, "" + replyId, l));
		list = comments(pid);
		assertEquals(1, list.size());
		assertEquals(commentId, list.get(0).getCommentId());
	}

	@Test
	public void followThenUnfollowChangesFans() throws Exception {
		int fan = register("13912000003");
		int star = register("13912000004");
		login("13912000003");
		assertEquals(1, call(l -> model.getAttentionService().attention("" + fan, "" + star, "2", l)));

		List<GoodsBean> fans = fans(star);
		assertEquals(1, fans.size());
		assertEquals("" + fan, fans.get(0).getId());
		assertEquals("7", lastMessageType(star));

		call(l -> model.getAttentionService().attention("" + fan, "" + star, "1", l));
		assertEquals(0, fans(star).size());
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject comment(int customerId, int pid, String text, int type, int repliedId) throws Exception {
		return new JSONObject().put("id", 0).put("content", text).put("type", type).put("customerId", customerId)
				.put("isOrderComment", 0).put("posterId", pid).put("contentType", 3).put("repliedCommnetId", repliedId);
	}

	@SuppressWarnings("unchecked")
	private List<CommentInfo> comments(int pid) {
		return (List<CommentInfo>) call(l -> model.getCommentService().getCommentPublishInfo("" + pid, l));
	}

	@SuppressWarnings("unchecked")
	private List<GoodsBean> fans(int id) {
		return (List<GoodsBean>) call(l -> model.getAttentionService().getFansInfo("" + id, l));
	}

	private String lastMessageType(int userId) {
		List<backend.Store.Message> messages = backend.Store.messages(userId);
		return backend.Server.str(messages.get(messages.size() - 1).data, "type");
	}

	/** Registers the phone (password "secret") and gives the new account's id. */
	private int register(String phone) {
		call(l -> model.getVerifyCodeService().verifyCode(phone, MD5Util.encode("secret"), 1, l));
		return backend.Store.accountByMobile(phone).id;
	}

	/** Logs in as LoginActivity does: the accountInfoDTO goes into LoginInfoManage (token and id with it). */
	private void login(String phone) throws Exception {
		JSONObject response = (JSONObject) call(l -> model.getLoginService().login("", phone, MD5Util.encode("secret"), l));
		LoginInfoManage.getInstance().setUserInfo(JSONToMap.getJsonToMap().getMap(response.getJSONObject("accountInfoDTO")));
	}

	/** Runs a service call and gives what it hands to onCallback; fails on onError or no answer. */
	private Object call(Consumer<CallbackListener> request) {
		Object[] answer = run(request);
		assertNotNull("no answer", answer[0] != null ? answer[0] : answer[1]);
		if (answer[1] != null) {
			throw new AssertionError("onError: " + answer[1]);
		}
		return answer[0];
	}

	/** Runs a service call that should fail and gives its onError text. */
	private String callError(Consumer<CallbackListener> request) {
		Object[] answer = run(request);
		assertNotNull("no onError", answer[1]);
		return (String) answer[1];
	}

	private Object[] run(Consumer<CallbackListener> request) {
		final Object[] answer = new Object[2];
		request.accept(new CallbackListener() {
			@Override
			public void onCallback(Object args) {
				answer[0] = args;
			}

			@Override
			public void onError(String error) {
				answer[1] = error;
			}
		});
		new Screen().until(() -> answer[0] != null || answer[1] != null, 15000);
		return answer;
	}
}
