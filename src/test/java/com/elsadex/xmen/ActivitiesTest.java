package com.elsadex.xmen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.elsadex.xmen.common.entity.AddressInfoBean;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.entity.TagMessageBean;
import com.elsadex.xmen.common.entity.TakeDeliveryInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.SaveBitmap;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.*;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Opens every activity of the manifest, logged in, from an Intent with the extras its callers pass (the table
 * below), and checks that it starts without an exception (a missing resource throws too) and shows its layout.
 * Each one is closed again before the next; all failures are reported together at the end.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {

	/** The phones and password of the logged-in user and of another user, both signed up on the replacement server. */
	private static final String MY_PHONE = "13900000101";
	private static final String OTHER_PHONE = "13900000102";
	private static final String PASSWORD = "123456";
	/** One of the other user's goods and one of that user's posts. */
	private static final int GOODS = 101;
	private static final int POST = 102;
	private static final String AVATAR = "http://images.example:8080/xmen-server/android/getBigData.action?id=1";
	private static final String PICTURE = "http://images.example:8080/xmen-server/android/getBigData.action?id=2";

	/** Screens that set no content view of their own: they hand on to another app, or finish at once. */
	private static final Set<String> NO_LAYOUT = new HashSet<>(Arrays.asList(
			MainActivity.class.getName(),            // an empty screen of the first commit
			ExporAdderssBookActivity.class.getName(), // sends the address book, then finishes
			ScanBarCodeActivity.class.getName(),      // takes the photo with the camera app
			PayActivity.class.getName()));            // UnionPay's stand-in answers "fail" at once

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Bundle> table = new HashMap<>();
	private File picture;
	/** The ids and names of the logged-in user and of the other user. */
	private int me;
	private int other;
	private String myName;
	private String otherName;
	/** The other user's goods on the server, with my offer to take its errand (ReceiveInformationActivity lists it). */
	private int errand;

	@Test
	public void everyActivityOpens() throws Exception {
		login();
		picture = picture();
		table();
		final List<Activity> created = new ArrayList<>();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				created.add(activity);
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityResumed(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
			public void onActivityDestroyed(Activity activity) {
			}
		});
		final List<String> background = Collections.synchronizedList(new ArrayList<String>());
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> background.add(thread.getName() + ": " + describe(e)));
		List<String> failures = new ArrayList<>();
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		try {
			for (ActivityInfo info : activities) {
				String name = info.name;
				Bundle extras = table.remove(name);
				if (extras == null) {
					failures.add(name + ": no entry in the table (which extras do its callers pass?)");
					continue;
				}
				if (name.equals(ImageTagActivity.class.getName())) {
					// CropImageActivity hands its square over through SaveBitmap before it starts ImageTagActivity
					Bitmap square = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
					square.eraseColor(Color.rgb(70, 130, 180));
					SaveBitmap.getInstance().setBitmap(square);
				}
				Intent intent = new Intent().setClassName(app, name);
				if (!extras.isEmpty()) {
					intent.putExtras(extras);
				}
				created.clear();
				background.clear();
				Screen screen = new Screen();
				boolean opened = false;
				try {
					open(screen, intent);
					Activity activity = null;
					for (Activity a : created) {
						if (a.getClass().getName().equals(name)) {
							activity = a;
							break;
						}
					}
					View content = activity == null ? null : activity.findViewById(android.R.id.content);
					if (activity == null) {
						failures.add(name + ": not created");
					} else if (!NO_LAYOUT.contains(name)
							&& !(content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0)) {
						failures.add(name + ": no content view");
					} else {
						opened = true;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					failures.add(name + ": " + describe(e));
				}
				// closes what it opened (Screen destroys the activities that finish)
				try {
					for (int i = created.size() - 1; i >= 0; i--) {
						if (!created.get(i).isFinishing()) {
							created.get(i).finish();
						}
					}
					screen.settle(100);
					for (Activity a : created) {
						if (opened && !a.isDestroyed()) {
							failures.add(name + ": " + a.getClass().getName() + " is not closed");
						}
					}
				} catch (Throwable e) {
					if (opened) {
						e.printStackTrace();
						failures.add(name + " on closing: " + describe(e));
					}
				}
				for (String error : background.toArray(new String[0])) {
					failures.add(name + " in the background: " + error);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		for (String name : table.keySet()) {
			failures.add(name + ": in the table but not in the manifest");
		}
		if (!failures.isEmpty()) {
			fail(failures.size() + " failures over " + activities.length + " activities:\n" + String.join("\n", failures));
		}
	}

	/**
	 * Signs the two users up and logs in as the first, through the app's own services, as RegisterActivity and
	 * LoginActivity do: the accountInfoDTO of the login goes into LoginInfoManage. The other user publishes goods
	 * first, as ProductEditActivity does, and I offer to take its errand with my address, as PersonAcceptActivity does.
	 */
	private void login() throws Exception {
		JSONObject second = account(OTHER_PHONE);
		other = second.getInt("id");
		otherName = second.getString("username");
		LoginInfoManage.getInstance().setUserInfo(JSONToMap.getJsonToMap().getMap(second));
		errand = PeopleJobsTest.publish(other, "帮我从镇上取个包裹", "8", "");
		JSONObject account = account(MY_PHONE);
		me = account.getInt("id");
		myName = account.getString("username");
		LoginInfoManage.getInstance().setUserInfo(JSONToMap.getJsonToMap().getMap(account));
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + me, "东华门街道1号", "1", "小明",
				MY_PHONE, 11, 1101, 110101, 110101001, "100010", l));
		int address = backend.Addresses.defaultAddress(me).id;
		Screen.call(l -> XMenModel.getInstance().getGetService().sendAccepteInfomation(0, "" + other, "" + me, "" + errand,
				"我每天路过镇上", "4", "6", "" + address, l));
	}

	/** The accountInfoDTO of the phone's login, after its sign-up (refused if an earlier test signed it up). */
	private JSONObject account(String phone) throws Exception {
		final Object[] answer = new Object[1];
		CallbackListener listener = new CallbackListener() {
			@Override
			public void onError(String error) {
				answer[0] = error;
			}

			@Override
			public void onCallback(Object result) {
				answer[0] = result;
			}
		};
		XMenModel.getInstance().getVerifyCodeService().verifyCode(phone, MD5Util.encode(PASSWORD), 1, listener);
		await(answer);
		answer[0] = null;
		String position = new GetUserLocation(app).getPosition();
		XMenModel.getInstance().getLoginService().login(position, phone, MD5Util.encode(PASSWORD), listener);
		Object result = await(answer);
		if (!(result instanceof JSONObject) || !((JSONObject) result).has("accountInfoDTO")
				|| ((JSONObject) result).getJSONObject("respStatus").getInt("code") != 100) {
			throw new IllegalStateException("login of " + phone + ": " + result);
		}
		return ((JSONObject) result).getJSONObject("accountInfoDTO");
	}

	/**
	 * Starts the activity and runs it until the app is quiet, then moves the looper's clock on by 3 s, so that
	 * what the app posts with a delay runs as in Screen.start's 3 s, and runs it until quiet again.
	 */
	private static void open(Screen screen, Intent intent) {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		screen.start(intent, 100);
		screen.until(() -> quiet(before), 3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screen.until(() -> quiet(before), 3000);
	}

	/**
	 * Whether the app has nothing to do now: nothing due on the main looper, no AsyncTask (the services' requests)
	 * at work or waiting, and no thread started since before (threads of the screen) running.
	 */
	private static boolean quiet(Set<Thread> before) {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) {
			return false;
		}
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				return false;
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getState() == Thread.State.RUNNABLE) {
				return false;
			}
		}
		return true;
	}

	/** Runs the main looper until the service has answered (10 s at most). */
	private static Object await(Object[] answer) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (answer[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return answer[0];
	}

	/** A photo on the device, as the camera or the gallery leaves one. */
	private File picture() throws Exception {
		File file = new File(app.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(70, 130, 180));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Activity → the extras one of its callers (named in the comment) puts on the Intent. */
	private void table() throws Exception {
		on(WelcomeActivity.class); // the launcher
		on(AboutElsadexActivity.class); // SettingActivity
		on(AdaimActivity.class); // MineActivity
		on(AddBankCardActivity.class); // PayPasswordActivity
		on(AddNewAddressActivity.class); // no caller
		on(AlipayActivity.class); // no caller
		on(AllRecommendActivity.class, "id", "" + other); // PersonalHomePagersAdapter
		on(AttentionActivity.class, "type", 0, "sendId", me); // MineActivity
		on(BackGroundTempActivity.class); // PersonalHomePagersAdapter
		on(BuildCouponsActivity.class, "postId", ""); // SelectCouponsActivity from the home "+"
		on(ChangeOrderActivity.class); // no caller
		on(CommentGoodsActivity.class, "list", list(orderLine())); // FrimOrderAdapter
		on(ContactSelectedActivity.class); // DetailMoreCommentActivity
		HashMap<String, String> rules = new HashMap<>();
		rules.put("86", "^1(3|4|5|7|8)\\d{9}$");
		on(CountryActivity.class, "currentId", "42", "countryRules", rules); // RegisterActivity
		on(CouponDetailsActivity.class, "flag", 0, "postId", ""); // BuildCouponsActivity
		on(CouponsDetailActivity.class, "postId", "", "flag", 0); // no caller
		on(CropImageActivity.class, "url", Uri.fromFile(picture), "key", 0, "status", Activity.RESULT_OK); // SettingActivity
		on(DetailActivity.class, "list", goods()); // MainAdapter
		on(DetailMoreCommentActivity.class, "list", list(comment()), "postId", "" + GOODS); // DetailActivity
		on(DetailPostActivity.class, "list", post()); // MainAdapter
		on(EditImageActivity.class, "list", list(photo(), new PostInfo()), "position", 0); // ProductEditAdapter
		on(EditPostActiivty.class); // no caller
		on(EditProductActiviy.class); // no caller
		on(EnLargeImageActivity.class, "headerPath", PICTURE, "type", 0); // DetailImagePagerAdapter
		on(ExporAdderssBookActivity.class, "mobile", MY_PHONE); // PersonInfoActivity
		on(FeedBackActivity.class); // SettingActivity
		on(FirmOrderActivity.class, "from", 1, "list", list(buyNow())); // DetailActivity "buy now"
		on(ForwardCouponsActivity.class, "couponsInfo", coupon()); // SelectCouponsAdapter
		on(FullCourtActivity.class, "flag", 1); // ShowPublishInfoActivity
		on(GoodsRecordActivity.class, "flag", 0, "status", 0); // MineActivity
		TagMessageBean label = new TagMessageBean();
		label.setXproperties("杯子");
		label.setEncodeLabel(URLEncoder.encode("杯子", "UTF-8"));
		on(GoodsTagActivity.class, "TagMessageBean", label, "isOwnerPager", 1, "customerId", "" + other); // PersonalHomePagersAdapter
		on(GuideActivity.class, "type", 0); // WelcomeActivity
		on(HeiMingDanActivity.class, "type", 0); // YinsiActivity
		on(HuiFuActivity.class, "postId", GOODS, "orderCustomerId", "" + other, "commentId", "1"); // AllReceiveInfoAdapter
		on(IdentifyCodeActivity.class, "type", 0, "orderNumbers", "20160501000001", "password", "123456",
				"price", "39.00"); // PayPasswordActivity
		on(ImageGridActivity.class, "customerId", "" + other); // no caller
		on(ImageTagActiivty.class); // EditImageActivity
		on(ImageTagActivity.class); // CropImageActivity (the picture goes through SaveBitmap)
		on(LoginActivity.class); // GuideActivity
		on(MainActivity.class); // no caller
		on(ManagerAddressActivity.class, "addressList", list(address()), "type", 3); // FrimOrderAdapter
		BandCardInfoBean card = new BandCardInfoBean();
		card.setCustomerId("" + me);
		card.setCardNumber("6222020200000000000");
		card.setCardType("借记卡");
		card.setCertType("身份证");
		card.setCertNumber("110101199001010011");
		card.setUsername("小明");
		card.setPhone(MY_PHONE);
		on(ManagerBankCardActivity.class, "list", list(card)); // WithdrawalsActivity
		on(MenuActivity.class); // no caller
		on(MessageActivity.class); // MessageConversationActivity
		on(MessageConversationActivity.class); // no caller
		on(MessageDetailActivity.class, "sendType", app.getString(R.string.ping)); // MessageFragment, the comment row
		on(MineActivity.class, "list", me()); // MainFragment
		on(MinesActivity.class, "list", me()); // no caller
		on(ModifayAliPayActivity.class, "pay", MY_PHONE); // SettingActivity
		ManagerAddressItem item = address();
		on(ModifyAddressActivity.class, "id", "" + item.getAddressId(), "address", item.getAddress(),
				"phone", item.getNumber(), "username", item.getAddressee(), "status", item.getStatus(),
				"type", 1, "item", item); // ReceiveAddressActivity
		on(ModifyNameActivity.class); // SettingActivity
		on(ModifyPasswordActivity.class); // SettingActivity
		on(MoneyPagketActivity.class, "userId", "" + me); // MineActivity
		on(NewAddessActivity.class); // no caller
		on(PayPasswordActivity.class, "orderNumbers", "20160501000001", "type", 0, "price", "39.00"); // FirmOrderActivity
		on(PayPasswordUpdate.class); // MoneyPagketActivity
		on(PaySuccessActivity.class, "price", "39.00"); // FirmOrderActivity
		on(PaymentSuccessActivity.class); // no caller
		on(PersonAcceptActivity.class, "postId", GOODS, "customerId", "" + other, "types", 1, "userId", "" + me,
				"price", "5.00", "addess", "北京市东城区东华门街道1号", "content", "我可以代取",
				"addessee", "小明", "commentId", 1, "number", MY_PHONE, "addressId", 1); // AllReceiveInfoAdapter
		on(PersonInfoActivity.class, "mobile", MY_PHONE); // RegisterActivity
		on(PersonalHomepagerActivity.class, "list", goods()); // DetailActivity, the seller
		on(PersonalHomepagerssActivity.class, "list", goods(), "currentItem", 0); // no caller
		on(PhotoPreviewActivity.class, "ID", 0); // PhotoSelectActivity
		on(PhotoSelectActivity.class); // no caller
		on(PhotoSelectedPreviewActivity.class, "ID", 0); // CameraFragment
		on(PostEditActivity.class); // ShowPublishInfoActivity, a new post
		on(PosterActivity.class, "userId", "" + other); // PersonalHomePagersAdapter
		on(PrivateLetterActivity.class, "userId", other, "userName", otherName, "headerPath", AVATAR,
				"position", 0); // PersonalHomepagerActivity
		on(ProductEditActivity.class, "list", list(photo())); // PublishGoodsActivity
		on(PublishGoodsActivity.class); // ShowPublishInfoActivity, new goods
		on(PublishOrEditGoodsActivity.class); // no caller
		on(ReceiveAddressActivity.class, "type", 1); // SettingActivity
		on(ReceiveInformationActivity.class, "postId", errand, "owerId", "" + other, "owerName", otherName,
				"type", 1); // DetailActivity of someone else's goods with an offer (its detail_record row shows then)
		on(RecommendActivity.class, "list", goods()); // PersonalHomepagerActivity
		PostInfo recommended = goods();
		recommended.setContent("东西做得很用心，推荐");
		recommended.setStarNumber("5");
		on(RecommendForwardActivity.class, "listOne", post(), "list", recommended, "tag", 0); // RecommendActivity
		PostInfo mine = new PostInfo();
		mine.setCustomerId(me);
		on(RecommendGoodsActiivty.class, "list", mine, "flag", 1); // PostEditActivity
		on(RegisterActivity.class, "type", 1); // GuideActivity
		on(ReleaseActivity.class); // no caller
		on(ReleasePostActivity.class); // no caller
		on(ScanBarCodeActivity.class); // FrimOrderAdapter
		on(SearchActivity.class, "value", "杯子", "type", "content"); // MainAdapter
		on(SearchResultActivty.class); // no caller
		on(SelectCouponsActivity.class, "postId", ""); // ShowPublishInfoActivity
		on(SelectRoomActivity.class, "listIdMine", new ArrayList<AddressInfoBean>(),
				"listOther", new ArrayList<AddressInfoBean>()); // ProductEditActivity, the first freight row
		on(SettingActivity.class); // MainFragment
		on(ShareToActivity.class); // no caller
		on(ShelvesGoodsActivity.class, "ownerId", "" + me); // PersonalHomePagersAdapter on my homepage
		on(ShowPublishInfoActivity.class); // LoginActivity
		on(StartActivity.class); // SettingFragment
		on(StoreAddressActivity.class); // ProductEditActivity
		on(TagSelectActivity.class, "type", 0); // ImageTagActivity
		TakeDeliveryInfoBean rule = new TakeDeliveryInfoBean();
		rule.setUnits("1000");
		rule.setUnitFreight("5");
		rule.setIncreasedUnit("1000");
		rule.setIncreasedFreight("2");
		rule.setFreeShipPrice("50");
		rule.setMaxUnit("5000");
		on(TakeDeliveryRuleActivity.class, "take_rules", rule); // ProductEditActivity
		on(UserAddActivity.class, "postId", GOODS, "price", "39.00", "type", 1); // DetailActivity
		on(UserMainActivity.class, "customerId", other, "userName", otherName, "headerPath", AVATAR); // no caller
		on(ViewLogisticsActivity.class, "logisCompany", "1", "logisNumber", "123456789012", "id", 1); // FrimOrderAdapter
		on(WithdrawalsActivity.class); // MoneyPagketActivity
		on(WriteCardMessageActivity.class, "cardNumber", "6222020200000000000"); // AddBankCardActivity
		on(WritePriceActivity.class); // no caller
		on(YinsiActivity.class); // SettingActivity
		on(PayActivity.class, "tn", "201605010000000000001", "mode", "00"); // UPPayAssistEx from FirmOrderActivity
	}

	private void on(Class<? extends Activity> type, Object... keysAndValues) {
		Bundle extras = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object value = keysAndValues[i + 1];
			if (value instanceof Integer) {
				extras.putInt(key, (Integer) value);
			} else if (value instanceof String) {
				extras.putString(key, (String) value);
			} else if (value instanceof Parcelable) {
				extras.putParcelable(key, (Parcelable) value);
			} else {
				extras.putSerializable(key, (Serializable) value);
			}
		}
		table.put(type.getName(), extras);
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/** Someone else's goods as the home feed hands it on (PostService's indexPosterDTOs). */
	private PostInfo goods() {
		PostInfo goods = new PostInfo(GOODS, other, otherName, AVATAR, "手工陶瓷杯，一套四只", "39.00", 0, 100, PICTURE, "2");
		goods.setMinPrice("39.00");
		goods.setShipType(1);
		goods.setFreight(0);
		goods.setStarNumber("4");
		goods.setPostTitle("");
		goods.setPosterTime("2016-05-01 10:00:00");
		goods.setListImageInfoBean(list(image()));
		return goods;
	}

	/** Someone else's post (an article), as the feed hands it on. */
	private PostInfo post() {
		PostInfo post = new PostInfo(POST, other, otherName, AVATAR, "今天烧好了一窑杯子", "", 0, 100, PICTURE, "2");
		post.setPostOrGood(2);
		post.setPostTitle("开窑");
		post.setStarNumber("4");
		post.setPosterTime("2016-05-02 10:00:00");
		post.setListImageInfoBean(list(image()));
		return post;
	}

	private static ImageInfoBean image() {
		ImageInfoBean image = new ImageInfoBean();
		image.setId(2);
		image.setWidth(640);
		image.setHeight(480);
		image.setSize(40960);
		image.setBucket("xmen");
		image.setUuid("picture-2");
		image.setMimeType("image/png");
		image.setPath(PICTURE);
		image.setListTag(new ArrayList<TagMessage>());
		return image;
	}

	/** The goods as one order line: DetailActivity's getList after a spec and a count are picked. */
	private PostInfo buyNow() {
		PostInfo line = goods();
		line.setListPost(list(line));
		line.setGoodsNumber(1);
		line.setDetailId(1);
		line.setSpeciName("白色");
		return line;
	}

	/** A received order's goods line, as BuyFragment's rows hold it. */
	private PostInfo orderLine() {
		PostInfo line = goods();
		line.setOrderId("20160501000001");
		line.setGoodsNumber(1);
		return line;
	}

	/** The logged-in user's header row of the home feed (MainFragment). */
	private PostInfo me() {
		Map<String, Object> account = LoginInfoManage.getInstance().getUserInfo();
		PostInfo header = new PostInfo();
		header.setCustomerId(me);
		header.setUserName("" + account.get("username"));
		header.setHeaderPath("" + account.get("headerPath"));
		return header;
	}

	/** A picked picture, as PublishGoodsActivity hands it on. */
	private PostInfo photo() {
		PostInfo photo = new PostInfo();
		photo.setFilePath(picture.getPath());
		return photo;
	}

	private CommentInfo comment() {
		CommentInfo comment = new CommentInfo(otherName, AVATAR, "杯子很好看", "1462068000000", "", other, other, 0, 0, 1, 1);
		comment.setContentType(3);
		return comment;
	}

	private ManagerAddressItem address() {
		ManagerAddressItem address = new ManagerAddressItem(MY_PHONE, 1, 1, me, "小明", "北京市东城区东华门街道1号");
		address.setProvince("北京市");
		address.setCity("北京市");
		address.setCounty("东城区");
		address.setStreet("东华门街道");
		address.setPostCode("100010");
		return address;
	}

	/** An issued cash coupon, as SelectCouponsAdapter hands it on after coupon/issueCoupon.json. */
	private CouponsInfo coupon() {
		CouponsInfo rule = new CouponsInfo();
		rule.setConponsPrice("10.00");
		rule.setConponsRuleType("1");
		CouponsInfo coupon = new CouponsInfo("1", "" + me, "1", "现金券", "", "", "0", "0", "0");
		coupon.setConponsNumber("A1B2C3D4");
		coupon.setConponsName(myName);
		coupon.setConponsStartTime("2016-05-01");
		coupon.setConponsEndTime("2016-06-01");
		coupon.setListCoupons(list(rule));
		return coupon;
	}

	/** The exception and where in the app it came from. */
	private static String describe(Throwable e) {
		Throwable root = e;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		StringBuilder text = new StringBuilder(e.toString());
		if (root != e) {
			text.append(" / ").append(root);
		}
		for (Throwable t = e; t != null; t = t == t.getCause() ? null : t.getCause()) {
			for (StackTraceElement frame : t.getStackTrace()) {
				String type = frame.getClassName();
				if (type.startsWith("com.elsadex.xmen.") && type.indexOf('.', "com.elsadex.xmen.".length()) > 0) {
					return text.append(" at ").append(frame).toString();
				}
			}
		}
		return text.toString();
	}
}
