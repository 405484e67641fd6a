package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Server;
import backend.Store;

/**
 * The replacement server's messages, through the app's own code: a private letter goes from one user
 * to the other by the chat notice and the message sync, and is marked read.
 */
@RunWith(XmenTestRunner.class)
public class MessageServerTest {

	@Test
	public void privateLetterReachesTheOtherUserAndIsRead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Screen s = new Screen();
		Map<String, Object> a = AccountServerTest.registerAndLogIn(s, "13900140201", "secret1");
		Map<String, Object> b = AccountServerTest.registerAndLogIn(s, "13900140202", "secret2");
		String aId = a.get("id").toString();
		String bId = b.get("id").toString();
		LoginInfoManage.getInstance().setUserInfo(b);
		AccountServerTest.startLocalService(s, "13900140202", "secret2", bId);

		// A sends, as PrivateLetterActivity does (the request takes A's token at once); this device
		// is B's again before B's LocalService gets the chat notice.
		LoginInfoManage.getInstance().setUserInfo(a);
		JSONObject data = new JSONObject().put("id", 0).put("customerId", aId).put("senderId", aId)
				.put("toId", Integer.parseInt(bId)).put("content", "Hello B").put("contentType", 3);
		Object[] sent = new Object[1];
		XMenModel.getInstance().getPushService().setContent(aId, data, AccountServerTest.listener(sent));
		LoginInfoManage.getInstance().setUserInfo(b);
		assertTrue(s.until(() -> sent[0] != null && AccountServerTest.refreshed("Hello B"), 15000));
		assertTrue(String.valueOf(sent[0]), sent[0] instanceof PostInfo);

		MessageCache cache = new MessageCache(app);
		MessageInfo letter = cache.getNotReadMessagePrivate(aId).get(0);
		assertEquals("Hello B", letter.getMessageBody());
		assertEquals(bId, letter.getReceiveId());
		assertEquals(String.valueOf(((PostInfo) sent[0]).getId()), letter.getMessageId());
		assertEquals(1, cache.getNotReadMessagePrivate(aId).size());

		// B opens the conversation, which marks A's letters read
		Intent open = new Intent(app, PrivateLetterActivity.class);
		open.putExtra("userId", Integer.parseInt(aId));
		open.putExtra("userName", "13900140201");
		s.start(open);
		assertTrue(s.until(() -> cache.getNotReadMessagePrivate(aId).isEmpty(), 10000));
		assertEquals("1", Server.str(Store.messages(Integer.parseInt(bId)).get(0).data, "status"));
	}
}
