package com.elsadex.xmen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Server;
import backend.Store;

/**
 * The replacement server's accounts, images and chat server, through the app's own services as the
 * screens call them.
 */
@RunWith(XmenTestRunner.class)
public class AccountServerTest {

	@Test
	public void registerThenLogIn() throws Exception {
		Screen s = new Screen();
		JSONObject login = logIn(s, register(s, "13900140101", "secret1"), "secret1");
		assertEquals(100, login.getJSONObject("respStatus").getInt("code"));
		JSONObject account = login.getJSONObject("accountInfoDTO");
		assertEquals("13900140101", account.getString("mobile"));
		assertEquals(Store.accountByMobile("13900140101").id, account.getInt("id"));
	}

	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		Screen s = new Screen();
		register(s, "13900140102", "secret1");
		s.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		s.type("etUserName", "13900140102").type("etPassword", "secret2").click("btnLogin");
		assertTrue(s.until(() -> "\u767b\u5f55\u5931\u8d25".equals(s.toast()), 10000));
		assertTrue(s.activity() instanceof LoginActivity);
	}

	@Test
	public void uploadedImageLoadsBack() throws Exception {
		Screen s = new Screen();
		LoginInfoManage.getInstance().setUserInfo(registerAndLogIn(s, "13900140103", "secret1"));
		Object[] token = new Object[1];
		XMenModel.getInstance().getPublishService().uploadImageToken(listener(token));
		assertTrue(s.until(() -> token[0] != null, 10000));
		File file = File.createTempFile("upload", ".png");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
		Object[] image = new Object[1];
		XMenModel.getInstance().getPublishService().uploadImage(file.getPath(), (String) token[0],
				"serverTestKey" + System.currentTimeMillis(), 0, listener(image));
		assertTrue(s.until(() -> image[0] != null, 10000));
		ImageInfoBean info = (ImageInfoBean) image[0];
		assertEquals(200, info.getImageStatus());
		assertEquals(4, info.getWidth());
		// the app asks for thumbnails with a query that the image host ignores
		try (InputStream in = new URL(info.getPath() + "?imageView2/2/w/40/h/30").openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			assertArrayEquals(Files.readAllBytes(file.toPath()), bytes.toByteArray());
		}
	}

	@Test
	public void localServiceGetsAStoredMessage() throws Exception {
		Screen s = new Screen();
		Map<String, Object> user = registerAndLogIn(s, "13900140104", "secret1");
		LoginInfoManage.getInstance().setUserInfo(user);
		startLocalService(s, "13900140104", "secret1", user.get("id").toString());
		Store.Message stored = Store.storeMessage(Integer.parseInt(user.get("id").toString()),
				Server.obj("type", "6", "content", "Welcome"));
		MessageCache cache = new MessageCache(RuntimeEnvironment.getApplication());
		assertTrue(s.until(() -> refreshed("Welcome"), 15000));
		MessageInfo message = cache.getSystemInfo().get(0);
		assertEquals("Welcome", message.getMessageBody());
		assertEquals(String.valueOf(stored.id), message.getMessageId());
	}

	/** Registers a phone with a password as RegisterActivity does; gives the phone. */
	static String register(Screen s, String phone, String password) {
		Object[] result = new Object[1];
		XMenModel.getInstance().getVerifyCodeService().verifyCode(phone, MD5Util.encode(password), 1, listener(result));
		assertTrue(s.until(() -> result[0] != null, 10000));
		assertEquals(100, result[0]);
		return phone;
	}

	/** Logs in as LoginActivity does; gives the server's answer. */
	static JSONObject logIn(Screen s, String phone, String password) {
		Object[] result = new Object[1];
		XMenModel.getInstance().getLoginService().login("", phone, MD5Util.encode(password), listener(result));
		assertTrue(s.until(() -> result[0] != null, 10000));
		return (JSONObject) result[0];
	}

	/** A new account, logged in: the account map that LoginActivity stores. */
	static Map<String, Object> registerAndLogIn(Screen s, String phone, String password) throws Exception {
		return JSONToMap.getJsonToMap().getMap(logIn(s, register(s, phone, password), password)
				.getJSONObject("accountInfoDTO"));
	}

	/**
	 * Starts LocalService as Android does for WelcomeActivity.startSevice, and waits until it is
	 * logged in to the chat server and listens (its first sync has run by then).
	 */
	static void startLocalService(Screen s, String phone, String password, String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalService.class);
		intent.putExtra("userName", phone);
		intent.putExtra("password", password);
		intent.putExtra("userId", userId);
		Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1);
		assertTrue(s.until(() -> LocalService.connection != null && LocalService.connection.isAuthenticated(), 15000));
		s.settle(1000);
	}

	/** True when LocalService broadcast the refresh of a sync that a chat notice with this content started. */
	static boolean refreshed(String content) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.push.refresh".equals(intent.getAction()) && content.equals(intent.getStringExtra("content"))) {
				return true;
			}
		}
		return false;
	}

	/** A listener that keeps the result, or "error: " and the message. */
	static CallbackListener listener(Object[] result) {
		return new CallbackListener() {
			@Override
			public void onCallback(Object args) {
				result[0] = args;
			}

			@Override
			public void onError(String error) {
				result[0] = "error: " + error;
			}
		};
	}
}
