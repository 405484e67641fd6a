package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.activity.CropImageActivity;
import com.elsadex.xmen.view.activity.GuideActivity;
import com.elsadex.xmen.view.activity.LoginActivity;
import com.elsadex.xmen.view.activity.MineActivity;
import com.elsadex.xmen.view.activity.ModifyNameActivity;
import com.elsadex.xmen.view.activity.ModifyPasswordActivity;
import com.elsadex.xmen.view.activity.PersonInfoActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.RecommendActivity;
import com.elsadex.xmen.view.activity.RegisterActivity;
import com.elsadex.xmen.view.activity.SettingActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Store;

/**
 * The account jobs, each driven as a person does from the app's start, against
 * the replacement server; then the checks that those screens make.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The first start shows the intro; with a saved login the start logs in and opens Home. */
	@Test
	public void launchShowsIntroThenLogsInWithSavedLogin() {
		Screen intro = new Screen().launch();
		assertTrue(intro.activity() instanceof GuideActivity);
		assertEquals("登录", intro.text("fragment_login"));
		assertEquals("注册", intro.text("fragment_register"));

		Screen s = new Screen().loggedIn("13800000101", "secret1");
		assertTrue(s.activity() instanceof ShowPublishInfoActivity);
		assertEquals("13800000101", s.text("adapter_main_userName"));
		assertTrue(s.services().stream().anyMatch(service -> service instanceof LocalService));
		Store.Account a = Store.accountByMobile("13800000101");
		assertEquals(a, Store.accountByToken("" + LoginInfoManage.getInstance().getUserInfo().get("token")));

		// a saved login that the server refuses (the password changed since): the intro shows, and status 1 ends the auto-login
		Screen.keepLogin("13800000101", "secret9");
		Screen refused = new Screen().launch();
		assertTrue(refused.until(() -> "登录失败".equals(refused.toast()), 10000));
		assertEquals(1f, refused.view("main").getAlpha(), 0f);
		assertEquals(1, app.getSharedPreferences("status", 0).getInt("status", -1));
	}

	/** An xmen://detail link opens, once logged in, the page of the post it names. */
	@Test
	public void deepLinkOpensThePostAfterLogin() throws Exception {
		// its owner publishes the post through the app's service; the reader has a saved login and follows the link
		new Screen().loggedIn("13800000111", "secret1");
		Store.Account owner = Store.accountByMobile("13800000111");
		JSONObject post = new JSONObject().put("pid", "-1").put("customerId", owner.id).put("type", 2)
				.put("title", "Spring walk").put("content", "Along the river").put("bigDataDTOs", new JSONArray());
		String pid = (String) Screen.call(l -> XMenModel.getInstance().getPublishService().publishPoster(post, l));

		Screen.signUp("13800000112", "secret1");
		Screen.keepLogin("13800000112", "secret1");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmen://detail?pid=" + pid + "&userId=" + owner.id));
		link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Screen s = new Screen().start(link);
		assertTrue(s.until(() -> s.activity() instanceof RecommendActivity
				&& "13800000111".equals(s.text("recommend_name")), 10000));
		s.png("deep-link");

		// logged out, the reader logs in from the intro that the link shows: the post's page opens and stays
		app.getSharedPreferences("status", 0).edit().putInt("status", 1).commit();
		Screen t = new Screen().start(link);
		t.click("fragment_login").type("etUserName", "13800000112").type("etPassword", "secret1").click("btnLogin");
		assertTrue(t.until(() -> t.activity() instanceof RecommendActivity
				&& "13800000111".equals(t.text("recommend_name")), 10000));
		assertTrue(t.settle(1000).activity() instanceof RecommendActivity);
	}

	/** Register with phone and SMS code, then the profile with a nickname, sex and an avatar from the gallery. */
	@Test
	public void registerThenCompleteProfile() throws Exception {
		String phone = "13800000201";
		Screen s = new Screen().launch().click("fragment_register");
		assertEquals("注册", s.text("tvTitle"));
		s.type("etRegisterPhoneNum", phone).click("register_code");
		assertEquals("验证码已发送", s.toast());
		s.type("tvRegisterPassword", Screen.smsCode(phone)).type("tvRegisterPasswordAgain", "secret1").click("btnGetCode");
		assertTrue(s.until(() -> s.activity() instanceof PersonInfoActivity, 10000));
		assertEquals(phone, s.text("person_info_name"));
		String placeholder = Store.accountByMobile(phone).headerPath();

		s.click("person_info_image").click("btnPickPhoto");
		assertEquals(Intent.ACTION_GET_CONTENT, s.asked().getAction());
		s.answer(new Intent().setData(Uri.fromFile(Screen.picture(Color.rgb(40, 120, 200)))));
		assertTrue(s.activity() instanceof CropImageActivity);
		s.click("crop_image_ok");
		assertTrue(s.until(() -> s.activity() instanceof PersonInfoActivity, 10000));
		s.type("person_info_name", "Ada").click("person_info_woman").click("person_info_finish");
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity && s.popup() != null, 10000));
		s.png("home-after-register");

		assertEquals("Ada", s.text("adapter_main_userName"));
		assertTrue(s.describe().contains("点击这里，发布你的第一件宝贝"));
		Store.Account a = Store.accountByMobile(phone);
		assertEquals(MD5Util.encode("secret1"), a.password);
		assertEquals("Ada", a.username);
		assertEquals("女", a.sex);
		assertNotEquals(placeholder, a.headerPath());
		assertEquals(a.headerPath(), s.view("adapter_main_headpath").getTag());
	}

	/** Registration checks: an empty field, a wrong SMS code, a phone that the server already has. */
	@Test
	public void registerShowsWhatItsChecksFind() {
		Screen s = new Screen().launch().click("fragment_register");
		s.click("btnGetCode");
		assertEquals("手机号和密码不能为空", s.toast());

		s.type("etRegisterPhoneNum", "13800000211").click("register_code");
		s.type("tvRegisterPassword", "0000".equals(Screen.smsCode("13800000211")) ? "1111" : "0000")
				.type("tvRegisterPasswordAgain", "secret1").click("btnGetCode");
		assertEquals("验证码错误", s.toast());
		assertNull(Store.accountByMobile("13800000211"));

		Screen.signUp("13800000212", "secret1");
		s.click("login_back").click("fragment_register");
		s.type("etRegisterPhoneNum", "13800000212").click("register_code");
		s.type("tvRegisterPassword", Screen.smsCode("13800000212")).type("tvRegisterPasswordAgain", "secret1").click("btnGetCode");
		assertTrue(s.until(() -> "注册失败".equals(s.toast()), 10000));
		assertTrue(s.activity() instanceof RegisterActivity);
	}

	/** Log in with phone and password; the login is kept, so the next start logs in by itself. */
	@Test
	public void logInWithPhoneAndPassword() {
		Screen.signUp("13800000301", "secret1");
		Screen s = new Screen().launch().click("fragment_login");
		s.type("etUserName", "13800000301").type("etPassword", "secret1").click("btnLogin");
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity
				&& "13800000301".equals(s.text("adapter_main_userName")), 10000));
		assertEquals(Store.accountByMobile("13800000301"),
				Store.accountByToken("" + LoginInfoManage.getInstance().getUserInfo().get("token")));

		Screen next = new Screen().launch();
		assertTrue(next.until(() -> next.activity() instanceof ShowPublishInfoActivity, 10000));
	}

	/** Login checks: empty fields, a phone number that is none, a short password, a wrong password. */
	@Test
	public void logInShowsWhatItsChecksFind() {
		Screen.signUp("13800000311", "secret1");
		Screen s = new Screen().launch().click("fragment_login");
		s.click("btnLogin");
		assertEquals("手机号和密码不能为空", s.toast());
		s.type("etUserName", "12ab").type("etPassword", "secret1").click("btnLogin");
		assertEquals("请输入正确的手机号", s.toast());
		s.type("etUserName", "13800000311").type("etPassword", "abc").click("btnLogin");
		assertEquals("密码不能少于6位", s.toast());
		s.type("etPassword", "secret2").click("btnLogin");
		assertTrue(s.until(() -> "登录失败".equals(s.toast()), 10000));
		assertTrue(s.activity() instanceof LoginActivity);
		assertEquals(-1, app.getSharedPreferences("status", 0).getInt("status", -1));
	}

	/** A forgotten password is set anew with an SMS code; the new one logs in, the old one no more. */
	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = "13800000401";
		Screen.signUp(phone, "secret1");
		Screen s = new Screen().launch().click("fragment_login").click("codeInfo");
		assertEquals("找回密码", s.text("tvTitle"));
		s.type("etRegisterPhoneNum", phone).click("register_code");
		// on a phone an exception on any of the app's threads ends the app
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		try {
			s.type("tvRegisterPassword", Screen.smsCode(phone)).type("tvRegisterPasswordAgain", "secret9").click("btnGetCode");
			assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 10000));
			s.settle(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		assertNull(thrown[0]);

		assertEquals(MD5Util.encode("secret9"), Store.accountByMobile(phone).password);
		assertEquals("secret9", app.getSharedPreferences("user", 0).getString("password", null));
		JSONObject old = (JSONObject) Screen.call(l -> XMenModel.getInstance().getLoginService().login(null, phone,
				MD5Util.encode("secret1"), l));
		assertFalse(old.getJSONObject("respStatus").getInt("code") == 100);
	}

	/** Log out from the settings: back at the intro, the chat closed, and the next start shows the intro. */
	@Test
	public void logOut() {
		Screen s = new Screen().loggedIn("13800000501", "secret1");
		assertTrue(s.until(() -> LocalService.connection != null && LocalService.connection.isAuthenticated(), 10000));
		s.click("adapter_main_set");
		assertTrue(s.activity() instanceof SettingActivity);
		s.click("settingQuit");
		assertTrue(s.until(() -> s.activity() instanceof GuideActivity, 10000));
		assertEquals("登录", s.text("fragment_login"));
		assertTrue(LocalService.connection == null || !LocalService.connection.isConnected());

		Screen next = new Screen().launch().settle(2000);
		assertTrue(next.activity() instanceof GuideActivity);
		assertEquals("注册", next.text("fragment_register"));
	}

	/** Avatar, nickname, sex and birthday in the settings; Home and "mine" show them. */
	@Test
	public void editProfile() throws Exception {
		Screen s = new Screen().loggedIn("13800003401", "secret1").click("adapter_main_set");
		String placeholder = Store.accountByMobile("13800003401").headerPath();
		s.click("settingPhoto").click("btnPickPhoto");
		s.answer(new Intent().setData(Uri.fromFile(Screen.picture(Color.rgb(40, 120, 200)))));
		s.click("crop_image_ok");
		assertTrue(s.until(() -> s.activity() instanceof SettingActivity, 10000));
		s.settle(500);

		s.click("settingName");
		assertTrue(s.activity() instanceof ModifyNameActivity);
		s.type("modifyName", "Bea");
		s.click("modifyNameSaveRl");
		assertTrue(s.until(() -> s.activity() instanceof SettingActivity, 10000));
		assertEquals("Bea", s.text("settingNameTv"));

		s.click("settingSex").clickDialogItem(1);
		String[] sexes = app.getResources().getStringArray(com.elsadex.xmen.R.array.sex);
		assertTrue(s.until(() -> sexes[1].equals(s.text("settingSexTv")), 10000));

		s.click("settingBirth");
		DatePickerDialog picker = (DatePickerDialog) s.dialog();
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(s.until(() -> "1990-5-17".equals(s.text("settingBirthTv")), 10000));
		s.png("settings");

		Store.Account a = Store.accountByMobile("13800003401");
		assertEquals("Bea", a.username);
		assertEquals(sexes[1], a.sex);
		assertEquals("1990-5-17", a.age);
		assertNotEquals(placeholder, a.headerPath());

		s.click("login_back");
		assertTrue(s.activity() instanceof ShowPublishInfoActivity);
		assertEquals("Bea", s.text("adapter_main_userName"));
		assertEquals(a.headerPath(), s.view("adapter_main_headpath").getTag());
		s.click("adapter_main_mine");
		assertTrue(s.activity() instanceof MineActivity);
		assertEquals("Bea", s.text("mine_user_name"));
		assertTrue(((String) s.view("mine_image_icon").getTag()).startsWith(a.headerPath()));
		s.png("mine");
		s.click("mine_user");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& "Bea".equals(s.text("person_home_pagers_adapter_name")), 10000));
		s.png("homepage");
	}

	/** A new login password from the settings; the app logs in again with it. */
	@Test
	public void changeLoginPassword() {
		Screen s = new Screen().loggedIn("13800003501", "secret1").click("adapter_main_set").click("settingPassword");
		assertTrue(s.activity() instanceof ModifyPasswordActivity);
		s.type("oldPassword", "secret1").type("newPassword", "secret7").type("repeatNewPassword", "secret7");
		s.click("modifyPasswordSaveRl");
		assertTrue(s.until(() -> s.activity() instanceof SettingActivity, 10000));

		Store.Account a = Store.accountByMobile("13800003501");
		assertEquals(MD5Util.encode("secret7"), a.password);
		assertEquals("secret7", app.getSharedPreferences("user", 0).getString("password", null));
		assertEquals(a, Store.accountByToken("" + LoginInfoManage.getInstance().getUserInfo().get("token")));
		assertEquals(2, s.services().stream().filter(service -> service instanceof LocalService).count());
		assertTrue(s.until(() -> LocalService.connection != null && LocalService.connection.isAuthenticated(), 10000));
	}

	/** Profile and password checks: an empty nickname; empty, short, unequal and wrong passwords. */
	@Test
	public void settingsShowWhatTheirChecksFind() {
		Screen s = new Screen().loggedIn("13800003511", "secret1").click("adapter_main_set").click("settingName");
		s.type("modifyName", "  ").click("modifyNameSaveRl");
		assertEquals("昵称不能为空", s.toast());
		s.click("login_back").click("settingPassword");
		s.click("modifyPasswordSaveRl");
		assertEquals("原密码不能为空", s.toast());
		s.type("oldPassword", "secret1").type("newPassword", "abc").type("repeatNewPassword", "abc").click("modifyPasswordSaveRl");
		assertEquals("密码不能少于6位", s.toast());
		s.type("newPassword", "secret7").type("repeatNewPassword", "secret8").click("modifyPasswordSaveRl");
		assertEquals("两次输入的密码不一致", s.toast());
		s.type("oldPassword", "secret0").type("repeatNewPassword", "secret7").click("modifyPasswordSaveRl");
		assertTrue(s.until(() -> "用户信息设置失败".equals(s.toast()), 10000));
		assertEquals(MD5Util.encode("secret1"), Store.accountByMobile("13800003511").password);
	}
}
