package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MangerForNotifictaion;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.common.util.TagContentUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AddNewAddressActivity;
import com.elsadex.xmen.view.activity.AlipayActivity;
import com.elsadex.xmen.view.activity.CouponsDetailActivity;
import com.elsadex.xmen.view.activity.CropImageActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.EditPostActiivty;
import com.elsadex.xmen.view.activity.EditProductActiviy;
import com.elsadex.xmen.view.activity.ImageGridActivity;
import com.elsadex.xmen.view.activity.ImageTagActivity;
import com.elsadex.xmen.view.activity.LoginActivity;
import com.elsadex.xmen.view.activity.MessageActivity;
import com.elsadex.xmen.view.activity.MessageConversationActivity;
import com.elsadex.xmen.view.activity.MessageDetailActivity;
import com.elsadex.xmen.view.activity.MinesActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerssActivity;
import com.elsadex.xmen.view.activity.PhotoSelectedPreviewActivity;
import com.elsadex.xmen.view.activity.PublishGoodsActivity;
import com.elsadex.xmen.view.activity.RecommendGoodsActiivty;
import com.elsadex.xmen.view.activity.RegisterActivity;
import com.elsadex.xmen.view.activity.ReleaseActivity;
import com.elsadex.xmen.view.activity.ReleasePostActivity;
import com.elsadex.xmen.view.activity.SelectCouponsActivity;
import com.elsadex.xmen.view.activity.SettingActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.activity.StartActivity;
import com.elsadex.xmen.view.activity.TagSelectActivity;
import com.elsadex.xmen.view.activity.UserMainActivity;
import com.elsadex.xmen.view.fragment.MinesFragment;
import com.elsadex.xmen.view.fragment.SettingFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

import backend.Addresses;
import backend.Coupons;
import backend.Posters;
import backend.Server;
import backend.Store;

/**
 * The legacy jobs (screens that nothing in the live graph starts), each opened from an Intent
 * with the extras its code reads, after the app's start and login, and driven as a person does against the
 * replacement server. The fragments are hosted in a plain FragmentActivity of this test.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyJobsTest {

	private static final String PASSWORD = "secret1";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Each test is a new start of the app's process: no picked photos, tags, message store or notifier of an earlier one. */
	@Before
	public void newProcess() {
		BitmapUtils.selectBitmap.clear();
		BitmapUtils.tempSelectBitmap.clear();
		BitmapUtils.MAX = 0;
		TagContentUtil.getInstance().resetJsonArray();
		ReflectionHelpers.setStaticField(MessageCache.class, "dbHelper", null);
		ReflectionHelpers.setStaticField(MangerForNotifictaion.class, "noManger", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** StartActivity: WeChat sign-in is refused (no account made, still on the screen); register and phone login work. */
	@Test
	public void weChatLoginRefused() throws Exception {
		Screen.signUp("13800090101", PASSWORD);
		int accounts = Store.accounts().size();
		Screen s = new Screen().start(new Intent(app, StartActivity.class));
		s.click("ivWeixin").settle(500);
		assertTrue(s.activity() instanceof StartActivity);
		assertEquals(accounts, Store.accounts().size());
		s.png("start");

		s.click("registerUser");
		assertTrue(s.activity() instanceof RegisterActivity);
		s.click("login_back");
		assertTrue(s.activity() instanceof StartActivity);
		s.click("phoneNumLogin");
		assertTrue(s.activity() instanceof LoginActivity);
		s.type("etUserName", "13800090101").type("etPassword", PASSWORD).click("btnLogin");
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity, 10000);
	}

	/** EditProductActiviy: goods from a picked picture over PublishGoodPoster.json and publishImage.json; the detail, then the feed show them. */
	@Test
	public void oldGoodsPublish() throws Exception {
		Screen s = new Screen().loggedIn("13800090201", PASSWORD);
		int me = myId();
		PostInfo picked = new PostInfo();
		picked.setFilePath(Screen.picture(Color.rgb(150, 100, 50)).getPath());
		ArrayList<PostInfo> list = new ArrayList<>();
		list.add(picked);
		s.start(new Intent(app, EditProductActiviy.class).putExtra("type", 0).putExtra("list", list));
		assertEquals(2, ((AdapterView<?>) s.view("edit_product_grid_view")).getCount());
		s.type("publish_edit", "Walnut tray").click("tvRegister");
		assertEquals(app.getString(R.string.input_goods_price), s.toast());
		s.type("price_input", "58").click("free_shipping");
		s.png("old-goods-form");
		s.click("tvRegister");
		s.see(() -> s.activity() instanceof DetailActivity && "Walnut tray".equals(s.text("detail_content")), 15000);
		s.png("old-goods-detail");

		Posters.Poster p = mine(me, "Walnut tray");
		assertEquals(0, p.type);
		assertEquals(0, p.price.compareTo(new java.math.BigDecimal("58")));
		assertEquals(app.getString(R.string.free_shipping), p.delivery);
		assertEquals(1, p.images.size());

		s.back();
		assertTrue(s.activity() instanceof ShowPublishInfoActivity);
		s.see(() -> ((ShowPublishInfoActivity) s.activity()).mainFragment.list.stream()
				.anyMatch(row -> row.getPosterId() == p.id), 10000);
	}

	/** ReleasePostActivity: a post with a picture from the gallery (cropped, then tagged with nothing) over publishPoster.action. */
	@Test
	public void oldPostPublish() throws Exception {
		Screen s = new Screen().loggedIn("13800090301", PASSWORD);
		int me = myId();
		s.start(new Intent(app, ReleasePostActivity.class));
		s.type("release_post_edit_title", "Kiln day");
		s.typeIn("release_post_linear", 0, "release_post_edit_content", "Opened the kiln this morning");
		// the cursor stays where the typing ended
		EditText body = s.view("release_post_linear", 0, "release_post_edit_content");
		body.setSelection(body.length());
		s.click("tvRegister");
		assertEquals(app.getString(R.string.image_not_empty), s.toast());

		s.click("release_post_images").click("btnPickPhoto");
		assertEquals(Intent.ACTION_GET_CONTENT, s.asked().getAction());
		s.answer(new Intent().setData(Uri.fromFile(Screen.picture(Color.rgb(60, 120, 200)))));
		assertTrue(s.activity() instanceof CropImageActivity);
		s.click("crop_image_ok");
		assertTrue(s.activity() instanceof ImageTagActivity);
		s.click("tvRegister");
		s.see(() -> s.activity() instanceof ReleasePostActivity, 5000);
		assertNotNull(s.view("release_post_linear", 0, "release_image"));
		s.png("old-post-form");

		s.click("tvRegister");
		s.see(() -> s.activity() instanceof DetailPostActivity
				&& "Kiln day".equals(s.text("post_detail_text_title")), 15000);
		s.png("old-post-detail");
		Posters.Poster p = mine(me, null);
		assertEquals(2, p.type);
		assertEquals("Kiln day", p.title);
		assertTrue(p.content.startsWith("Opened the kiln this morning"));
		assertEquals(1, p.images.size());
	}

	/**
	 * EditPostActiivty: a post with a picture from the picker and a linked goods of the user, over
	 * PublishGoodPoster.json and publishImage.json.
	 */
	@Test
	public void oldPostWithLinkedGoodsPublish() throws Exception {
		Screen s = new Screen().loggedIn("13800090351", PASSWORD);
		int me = myId();
		String jug = Screen.goods(LoginInfoManage.getInstance().getUserInfo(), "Stone jug");
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.add(Screen.picture(Color.rgb(90, 170, 60)));
		s.start(new Intent(app, EditPostActiivty.class));
		s.type("release_post_edit_title", "Market stall");
		s.typeIn("release_post_linear", 0, "release_post_edit_content", "Set up by the bridge.");
		EditText body = s.view("release_post_linear", 0, "release_post_edit_content");
		body.setSelection(body.length());
		s.click("release_post_images");
		s.see(() -> s.activity() instanceof PublishGoodsActivity
				&& ((AdapterView<?>) s.view("publish_goods_grid")).getChildCount() > 1, 10000);
		s.clickIn("publish_goods_grid", 1, "publish_goods_adapter_image").click("publish_goods_ok");
		assertTrue(s.activity() instanceof EditPostActiivty);
		s.click("release_post_link");
		s.see(() -> s.activity() instanceof RecommendGoodsActiivty && s.describe().contains("Stone jug"), 10000);
		s.clickIn("recommend_good_list", 0, "adapter_recommend_relative").click("recommend_next");
		assertTrue(s.activity() instanceof EditPostActiivty);
		s.png("old-post-edit-form");
		s.click("tvRegister");
		s.see(() -> s.activity() instanceof DetailPostActivity
				&& "Market stall".equals(s.text("post_detail_text_title")), 15000);
		Posters.Poster p = mine(me, null);
		assertEquals(2, p.type);
		assertEquals("Set up by the bridge.[图片][帖子" + jug + "]", p.content);
		assertEquals(1, p.images.size());
	}

	/**
	 * ReleaseActivity with ImageTagActivity and TagSelectActivity: a text tag and a place tag on a picture,
	 * seen again in PhotoSelectedPreviewActivity, published with the goods over publishPosterImage.action.
	 */
	@Test
	public void oldImageTagging() throws Exception {
		Screen s = new Screen().loggedIn("13800090401", PASSWORD);
		int me = myId();
		s.start(new Intent(app, ReleaseActivity.class));
		s.type("publish_edit", "Linen apron");
		s.clickItem("noScrollgridview", 0).click("btnPickPhoto");
		s.answer(new Intent().setData(Uri.fromFile(Screen.picture(Color.rgb(200, 180, 120)))));
		s.click("crop_image_ok");
		assertTrue(s.activity() instanceof ImageTagActivity);

		s.click("imageTagText");
		assertTrue(s.activity() instanceof TagSelectActivity);
		s.click("tvCancel");
		assertEquals(app.getString(R.string.input_tag), s.toast());
		s.type("imageSelectText", "Linen").click("tvCancel");
		s.click("imageTagDili");
		s.type("imageSelectText", "Hangzhou").click("tvCancel");
		assertTrue(s.activity() instanceof ImageTagActivity);
		assertEquals("Linen", ((TextView) s.view("filterFrame", 0, "tagSureText")).getText().toString());
		assertEquals("Hangzhou", ((TextView) s.view("filterFrame", 1, "tagSureText")).getText().toString());
		s.png("old-image-tags");
		s.click("tvRegister");
		s.see(() -> s.activity() instanceof ReleaseActivity, 5000);
		assertEquals(2, ((AdapterView<?>) s.view("noScrollgridview")).getCount());

		s.clickItem("noScrollgridview", 0);
		assertTrue(s.activity() instanceof PhotoSelectedPreviewActivity);
		assertEquals("Hangzhou", ((TextView) s.view("preViewFrame", 1, "tagSureText")).getText().toString());
		s.png("old-image-preview");
		s.click("login_back");

		s.type("price_input", "88").click("free_shipping").click("tvRegister");
		s.see(() -> s.activity() instanceof DetailActivity && "Linen apron".equals(s.text("detail_content")), 15000);
		Posters.Poster p = mine(me, "Linen apron");
		assertEquals(1, p.images.size());
		assertTrue(p.labels().contains("Linen"));
		assertTrue(p.labels().contains("Hangzhou"));
	}

	/** PersonalHomepagerssActivity, UserMainActivity and ImageGridActivity show another user's goods and posts; follow from the old profile. */
	@Test
	public void oldProfiles() throws Exception {
		Map<String, Object> other = Screen.account("13800090501", PASSWORD);
		int otherId = id(other);
		String goods = Screen.goods(other, "Green bowl");
		Screen.post(other, "Glaze notes");
		Screen s = new Screen().loggedIn("13800090502", PASSWORD);
		int me = myId();

		PostInfo header = new PostInfo();
		header.setCustomerId(otherId);
		header.setUserName("13800090501");
		s.start(new Intent(app, PersonalHomepagerssActivity.class).putExtra("list", header).putExtra("currentItem", 0));
		s.see(() -> s.describe().contains("Glaze notes") && s.describe().contains("Green bowl"), 10000);
		assertEquals("13800090501", s.text("adapter_main_userName"));
		s.png("old-profile");
		s.click("main_attention_or");
		s.see(() -> Store.account(me).follows.contains(otherId), 10000);
		s.back();

		s.start(new Intent(app, UserMainActivity.class).putExtra("customerId", otherId).putExtra("userName", "13800090501"));
		s.see(() -> s.describe().contains("Cones and glazes"), 10000);
		s.png("old-user-main");
		s.back();

		s.start(new Intent(app, ImageGridActivity.class).putExtra("customerId", "" + otherId));
		s.see(() -> ((AdapterView<?>) s.view("image_grid")).getCount() == 2, 10000);
		s.png("old-image-grid");
		s.clickItem("image_grid", 1);
		s.see(() -> s.activity() instanceof DetailActivity && "Green bowl".equals(s.text("detail_content")), 10000);
		assertEquals(goods, "" + ((PostInfo) s.activity().getIntent().getSerializableExtra("list")).getPosterId());
	}

	/** MinesActivity and MinesFragment show the user and open the settings and homepage; SettingFragment saves the sex and logs out to StartActivity. */
	@Test
	public void oldMineAndSettings() throws Exception {
		String phone = "13800090601";
		Screen s = new Screen().loggedIn(phone, PASSWORD);
		int me = myId();
		PostInfo header = new PostInfo();
		header.setCustomerId(me);
		header.setUserName(phone);
		s.start(new Intent(app, MinesActivity.class).putExtra("list", header));
		assertEquals(phone, s.text("mine_user_name"));
		s.png("old-mines");
		s.click("mines_setting");
		assertTrue(s.activity() instanceof SettingActivity);
		s.click("login_back");
		assertTrue(s.activity() instanceof MinesActivity);
		s.click("login_back");

		s.start(new Intent(app, Host.class).putExtra("fragment", MinesFragment.class.getName()));
		assertEquals(phone, s.text("mine_user_name"));
		s.click("mine_user");
		assertTrue(s.activity() instanceof PersonalHomepagerActivity);
		s.back();

		s.start(new Intent(app, Host.class).putExtra("fragment", SettingFragment.class.getName()));
		assertEquals(phone, s.text("settingNameTv"));
		s.click("settingSex").clickDialogItem(1);
		String[] sexes = app.getResources().getStringArray(R.array.sex);
		s.see(() -> sexes[1].equals(s.text("settingSexTv")), 10000);
		assertEquals(sexes[1], Store.account(me).sex);
		s.png("old-settings");
		s.click("settingQuit");
		s.see(() -> s.activity() instanceof StartActivity, 5000);
		assertEquals(2, app.getSharedPreferences("status", 0).getInt("status", -1));
	}

	/** MessageConversationActivity opens MessageActivity: the kinds with their unread counts; a comment row lists the comment and reads it. */
	@Test
	public void oldMessageList() throws Exception {
		Map<String, Object> owner = Screen.account("13800090701", PASSWORD);
		String goods = Screen.goods(owner, "Blue jug");
		Map<String, Object> other = Screen.account("13800090702", PASSWORD);
		JSONObject comment = new JSONObject().put("id", 0).put("content", "Nice handle").put("type", "1")
				.put("customerId", "" + id(other)).put("isOrderComment", 0).put("posterId", goods).put("contentType", 3)
				.put("repliedCommnetId", 0);
		Screen.call(l -> XMenModel.getInstance().getCommentService().sendCommentInfo("" + id(other), comment, l));

		Screen.keepLogin("13800090701", PASSWORD);
		Screen s = new Screen().launch();
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity, 10000);
		s.start(new Intent(app, MessageConversationActivity.class));
		s.click("head_menu");
		assertTrue(s.activity() instanceof MessageActivity);
		s.see(() -> "1".equals(((TextView) s.view("lvMessage", 0, "tvBadgeView")).getText().toString()), 10000);
		assertEquals("评论", ((TextView) s.view("lvMessage", 0, "tvNoChageContext")).getText().toString());
		s.png("old-messages");
		s.clickItem("lvMessage", 0);
		assertTrue(s.activity() instanceof MessageDetailActivity);
		assertEquals("Nice handle", ((TextView) s.view("lvExchange", 0, "tvWay")).getText().toString());
		s.back();
		assertTrue(s.activity() instanceof MessageActivity);
		s.see(() -> Store.messages(id(owner)).stream().filter(m -> "4".equals(Server.str(m.data, "type")))
				.allMatch(m -> "1".equals(Server.str(m.data, "status"))), 10000);
	}

	/** CouponsDetailActivity: a cash coupon template over newDiscountTemp.action, after the dates are checked. */
	@Test
	public void oldCouponForm() throws Exception {
		Screen s = new Screen().loggedIn("13800090801", PASSWORD);
		int me = myId();
		s.start(new Intent(app, CouponsDetailActivity.class).putExtra("postId", "").putExtra("flag", 0));
		s.type("coupons_detail_edit", "10").click("tvRegister");
		assertEquals(app.getString(R.string.input_time), s.toast());
		s.click("coupons_detail_start_time");
		((DatePickerDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.click("coupons_detail_end_time");
		DatePickerDialog end = (DatePickerDialog) s.dialog();
		java.util.Calendar later = java.util.Calendar.getInstance();
		later.add(java.util.Calendar.MONTH, 1);
		end.updateDate(later.get(java.util.Calendar.YEAR), later.get(java.util.Calendar.MONTH),
				later.get(java.util.Calendar.DAY_OF_MONTH));
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.settle(300).png("old-coupon-form");
		s.click("tvRegister");
		s.see(() -> s.activity() instanceof SelectCouponsActivity, 10000);

		Coupons.Template t = null;
		for (int id = 1; id < 1000; id++) {
			Coupons.Template found = Coupons.template(id);
			if (found != null && found.sellerId == me) {
				t = found;
			}
		}
		assertNotNull(t);
		assertEquals(app.getString(R.string.select_conpous_money) + "10" + app.getString(R.string.yuan), t.description);
		assertEquals(app.getString(R.string.coupons_detail_all_user), t.useArea);
	}

	/** AddNewAddressActivity: the fields are checked, then the default address is saved over saveOrUpdateAddress.action. */
	@Test
	public void oldAddressForm() throws Exception {
		Screen s = new Screen().loggedIn("13800090901", PASSWORD);
		int me = myId();
		s.start(new Intent(app, AddNewAddressActivity.class));
		s.click("addNewAddressRl");
		assertEquals("地址不能为空", s.toast());
		s.type("addNewAddressEt", "1 Lake Road").click("addNewAddressRl");
		assertEquals("姓名不能为空", s.toast());
		s.type("addUsernameEt", "Li Lei").type("addPhoneEt", "13812345678").click("asDefaultAddressRl");
		s.png("old-address-form");
		s.click("addNewAddressRl");
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity, 10000);
		Addresses.Address a = Addresses.defaultAddress(me);
		assertEquals("1 Lake Road", a.address);
		assertEquals("Li Lei", a.addressee);
		assertEquals("13812345678", a.telephone);
	}

	/** AlipayActivity: a wrong account is refused; a good one is saved over getAndAddAliPay.action. */
	@Test
	public void oldAlipayAccountForm() throws Exception {
		String phone = "13800091001";
		Screen s = new Screen().loggedIn(phone, PASSWORD);
		s.start(new Intent(app, AlipayActivity.class));
		s.type("modifyPay", "Not An Account").click("modifyPaySaveRl");
		assertEquals(app.getString(R.string.alipay_format), s.toast());
		s.type("modifyPay", "ada@example.com");
		s.png("old-alipay-form");
		s.click("modifyPaySaveRl");
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity, 10000);
		assertEquals("ada@example.com", Store.accountByMobile(phone).aliPay);
		assertEquals("ada@example.com", LoginInfoManage.getInstance().getUserInfo().get("aliPay"));
	}

	// ---------------------------------------------------------------- steps

	/** A plain host for the fragments that no screen of the app hosts: the one named by the "fragment" extra fills it. */
	public static class Host extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content,
						Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
			}
		}
	}

	private static int myId() {
		return Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
	}

	/** The latest poster of the user (with that text, when given). */
	private static Posters.Poster mine(int me, String content) {
		Posters.Poster found = null;
		for (Posters.Poster p : Posters.all()) {
			if (p.ownerId == me && (content == null || content.equals(p.content))) {
				found = p;
			}
		}
		assertNotNull(found);
		return found;
	}

	private static int id(Map<String, Object> user) {
		return Integer.parseInt(user.get("id").toString());
	}
}
