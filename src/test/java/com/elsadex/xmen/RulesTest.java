package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.elsadex.xmen.common.entity.DeliveryTimeInfoBean;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.PrivateLetter;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CurrentItemUtil;
import com.elsadex.xmen.common.util.GetJsonArrayUtil;
import com.elsadex.xmen.common.util.GoodsBeanToPostInfoUtil;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.common.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of the app's own non-UI code that the jobs rest on, each with its branches and error paths:
 * what sends the user back to the login, what the saved login keeps, delivery dates, post text, goods
 * tags, picture zoom, post lists (search pages, the cache, dropping posts) and the message store.
 */
@RunWith(XmenTestRunner.class)
public class RulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Gson gson = new Gson();

	/**
	 * An answer with status 17 is an expired login: the services report it and the saved status turns 1,
	 * so the next start does not log in by itself (GuideActivity and StartActivity only do on 0 or 4). Any
	 * other answer leaves both alone. "valid":0 also means log in again; 1, a missing key or no answer don't.
	 */
	@Test
	public void expiredTokenSendsTheUserBackToLogin() throws Exception {
		LoginInfoManage login = LoginInfoManage.getInstance();
		LoginAutoUtil.getInstance().saveStatus(app, "status", Collections.singletonMap("status", 0));
		assertFalse(login.isTokenError(new JSONObject().put("status", 0)));
		assertFalse(login.isTokenError(new JSONObject().put("status", "seventeen")));
		assertFalse(login.isTokenError(new JSONArray().put(17)));
		assertFalse(login.isTokenError(null));
		assertEquals(0, savedStatus());
		assertTrue(login.isTokenError(new JSONObject().put("status", 17)));
		assertEquals(1, savedStatus());

		assertTrue(login.isTokenValid(new JSONObject().put("valid", 0)));
		assertFalse(login.isTokenValid(new JSONObject().put("valid", 1)));
		assertFalse(login.isTokenValid(new JSONObject().put("status", 0)));
		assertFalse(login.isTokenValid(null));
	}

	/**
	 * The saved login: every value comes back as text, a missing user type as "0", and the address of the
	 * login's addressDTO is kept for that user (ProductEditActivity's store address); an addressDTO that
	 * is not an object keeps none. The password goes out as the lower-case hex MD5 of its UTF-8 bytes.
	 */
	@Test
	public void savedLoginKeepsTypeAndAddressAndThePasswordDigest() throws Exception {
		Map<String, Object> user = new HashMap<>();
		user.put("id", 4101);
		user.put("token", "t4101");
		user.put("customerType", null);
		user.put("addressDTO", new JSONObject().put("address", "1 Kiln Lane"));
		LoginInfoManage login = LoginInfoManage.getInstance();
		login.setUserInfo(user);
		Map<String, Object> saved = login.getUserInfo();
		assertEquals("4101", saved.get("id"));
		assertEquals("0", saved.get("customerType"));
		assertEquals("1 Kiln Lane", login.getGoodsAddress("4101", app));

		user.put("id", 4102);
		user.put("addressDTO", null);
		login.setUserInfo(user);
		assertEquals("4102", login.getUserInfo().get("id"));
		assertNull(login.getGoodsAddress("4102", app));

		assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5Util.encode("密码"));
	}

	/**
	 * The delivery-time picker: one date a rule day from the first rule's start, running over a leap day
	 * into the next month, each with its weekday; the first date's slots read "start-end", and each later
	 * rule's slots go to its own days.
	 */
	@Test
	public void deliveryDatesRunOverMonthEndsWithTheirWeekdays() {
		List<DeliveryTimeInfoBean> rules = gson.fromJson("[{isPeriod:1,startDate:'2016-02-28',ruleDays:3,timeRule:"
				+ "[{startTime:'09:00',endTime:'12:00'},{startTime:'14:00',endTime:'18:00'}]}]",
				new TypeToken<List<DeliveryTimeInfoBean>>() {
				}.getType());
		TimeUtils times = TimeUtils.getInstance(rules);
		String[] dates = times.getMonth();
		assertEquals(Arrays.asList("2016-02-28", "2016-02-29", "2016-03-01"), Arrays.asList(dates));
		assertEquals("星期日", times.getWeek().get("2016-02-28")[0]);
		assertEquals("星期一", times.getWeek().get("2016-02-29")[0]);
		assertEquals("星期二", times.getWeek().get("2016-03-01")[0]);
		assertEquals(Arrays.asList("09:00-12:00", "14:00-18:00"),
				Arrays.asList(times.getTime().get(times.getWeek().get("2016-02-28")[1])));

		times = TimeUtils.getInstance(gson.<List<DeliveryTimeInfoBean>>fromJson("[{startDate:'2016-03-01',ruleDays:1,"
				+ "timeRule:[{startTime:'08:00',endTime:'09:00'}]},{ruleDays:1,timeRule:[{startTime:'10:00',endTime:'11:00'}]},"
				+ "{ruleDays:1,timeRule:[{startTime:'12:00',endTime:'13:00'}]}]",
				new TypeToken<List<DeliveryTimeInfoBean>>() {
				}.getType()));
		assertEquals("10:00-11:00", times.getTime().get(times.getWeek().get("2016-03-02")[1])[0]);
		assertEquals("12:00-13:00", times.getTime().get(times.getWeek().get("2016-03-03")[1])[0]);
	}

	/**
	 * Post text in lists and details: a picture marker and a post link are taken out, any other bracketed
	 * text stays, and so does text whose brackets don't pair up.
	 */
	@Test
	public void postTextLosesOnlyPictureAndPostMarkers() {
		assertEquals("hi there", StringToListUtil.getString("hi [图片]there"));
		assertEquals("see this", StringToListUtil.getString("[帖子12]see this[图片]"));
		assertEquals("mug [blue] glaze", StringToListUtil.getString("mug [blue] glaze"));
		assertEquals("size] M [L", StringToListUtil.getString("size] M [L"));
		assertEquals("5 [pcs", StringToListUtil.getString("5 [pcs"));
		assertEquals("plain", StringToListUtil.getString("plain"));
	}

	/** A picture zoomed to the size it has is the picture itself, still drawable; any other size frees the source. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void zoomedPictureStaysDrawable() {
		Bitmap same = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(BitmapUtils.zoomImg(same, 40, 20).isRecycled());
		Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		assertEquals(20, BitmapUtils.zoomImg(source, 20, 10).getWidth());
		assertTrue(source.isRecycled());
	}

	/**
	 * A goods tag is sent with x as width and y as height and read back into x and y, so it comes back
	 * where it was put; labels set the tag flag and text, and a missing id, freight or share count reads 0.
	 */
	@Test
	public void goodsTagsComeBackWhereTheyWerePut() throws Exception {
		ImageInfoBean image = gson.fromJson("{id:5,path:'p/5.png',width:640,height:480}", ImageInfoBean.class);
		ImageTagEntity tag = new ImageTagEntity();
		tag.setTagContent("linen");
		tag.setX(0.25);
		tag.setY(0.75);
		JSONObject sent = ImageInfoToJsonObjectUtil.getJsonObject(image, Collections.singletonList(tag), "9", "-1", 0);
		JSONObject goods = new JSONObject().put("id", "null").put("ownerId", "9").put("labelList",
				new JSONArray().put("linen").put("blue")).put("bigDataDTOs", new JSONArray().put(sent));

		PostInfo post = GoodsBeanToPostInfoUtil.goodsToPostInfo(gson.fromJson(goods.toString(), GoodsBean.class));
		TagMessage back = post.getListImageInfoBean().get(0).getListTag().get(0);
		assertEquals("linen", back.getContent());
		assertEquals(0.25, Double.parseDouble(back.getX()), 0);
		assertEquals(0.75, Double.parseDouble(back.getY()), 0);
		assertEquals(0, post.getPosterId());
		assertEquals(9, post.getCustomerId());
		assertEquals(0.0, post.getFreight(), 0);
		assertEquals(1, post.getTag());
		assertEquals("linen  blue  ", post.getTagContent());

		PostInfo bare = GoodsBeanToPostInfoUtil.goodsToPostInfo(
				gson.fromJson("{id:'12',ownerId:'9',freight:'6.5',shareNumber:'3'}", GoodsBean.class));
		assertEquals(12, bare.getPosterId());
		assertEquals(6.5, bare.getFreight(), 0);
		assertEquals(3, bare.getShareNumber());
		assertEquals(0, bare.getTag());
		assertNull(bare.getTagContent());
	}

	/**
	 * Post lists: search results come in pages of ten ids and a short last page, and a page past a short
	 * list's end gives its first page; the cached list reads back with its renamed fields, and a cached row without its ids is dropped; a deleted post leaves the list by
	 * its place, a blacklisted owner's posts by the owner, and the shown list is not changed.
	 */
	@Test
	public void postListsPageCacheAndDrop() throws Exception {
		String[] ids = new String[25];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = "" + i;
		}
		assertEquals("0,1,2,3,4,5,6,7,8,9", CurrentItemUtil.page(0, ids));
		assertEquals("10,11,12,13,14,15,16,17,18,19", CurrentItemUtil.page(1, ids));
		assertEquals("20,21,22,23,24", CurrentItemUtil.page(2, ids));
		assertEquals("0,1,2,3,4", CurrentItemUtil.page(3, Arrays.copyOf(ids, 5)));

		List<PostInfo> posts = gson.fromJson("[{posterId:7,customerId:3,postTitle:'Bowl',starNumber:'4.5',"
				+ "noReadAttenion:2,freight:6.5,postOrGood:1},{posterId:8,customerId:4},{posterId:9,customerId:3}]",
				new TypeToken<List<PostInfo>>() {
				}.getType());
		JSONArray cached = new JSONArray(JSONToMap.getJsonToMap().getJsonArrayListPost(posts).toString());
		cached.getJSONObject(1).remove("posterId");
		List<PostInfo> back = JSONToMap.getJsonToMap().getPostInfoList(cached);
		assertEquals(2, back.size());
		PostInfo bowl = back.get(0);
		assertEquals(Arrays.asList(7, 3, 2, 1), Arrays.asList(bowl.getPosterId(), bowl.getCustomerId(),
				bowl.getNoReadAttenion(), bowl.getPostOrGood()));
		assertEquals(Arrays.asList("Bowl", "4.5"), Arrays.asList(bowl.getPostTitle(), bowl.getStarNumber()));
		assertEquals(6.5, bowl.getFreight(), 0);
		assertEquals(9, back.get(1).getPosterId());

		List<PostInfo> byPlace = GetJsonArrayUtil.getInstance().getJsonListPost(1, posts, 0);
		assertEquals(Arrays.asList(7, 9), Arrays.asList(byPlace.get(0).getPosterId(), byPlace.get(1).getPosterId()));
		List<PostInfo> byOwner = GetJsonArrayUtil.getInstance().getJsonListPost(3, posts, 1);
		assertEquals(1, byOwner.size());
		assertEquals(8, byOwner.get(0).getPosterId());
		assertEquals(3, posts.size());
	}

	/**
	 * The message store: unread counts per kind (a reply counts as a comment, the badge leaves out
	 * follows, read ones count nowhere), a message synced twice is kept once, the empty-sync marker not at
	 * all; private letters make one row per other user, latest first, counting only that user's unread
	 * letters; and all of it is there after the app starts again.
	 */
	@Test
	public void messageStoreCountsKindsAndLettersAcrossStarts() {
		ReflectionHelpers.setStaticField(MessageCache.class, "dbHelper", null);
		Map<String, Object> me = new HashMap<>();
		me.put("id", 500);
		LoginInfoManage.getInstance().setUserInfo(me);
		List<MessageInfo> sync = gson.fromJson("[{messageId:'m1',messageType:'4',ownerId:'600',messageTime:'100'},"
				+ "{messageId:'m2',messageType:'8',messageStauts:'0',ownerId:'600',messageTime:'200'},"
				+ "{messageId:'m3',messageType:'7',ownerId:'700',messageTime:'300'},"
				+ "{messageId:'m4',messageType:'6',messageStauts:'1',messageTime:'400'},"
				+ "{messageId:'m5',messageType:'10',ownerId:'600',receiveId:'500',ownerName:'Ann',messageBody:'hello',"
				+ "messageTime:'2000'},"
				+ "{messageId:'m6',messageType:'10',messageStauts:'1',ownerId:'500',receiveId:'600',receiveName:'Ann',"
				+ "messageBody:'see you',messageTime:'3000'},"
				+ "{messageId:'m7',messageType:'10',ownerId:'700',receiveId:'500',ownerName:'Bo',messageBody:'hey',"
				+ "messageTime:'1000'},{syncKey:'9'}]", new TypeToken<List<MessageInfo>>() {
				}.getType());
		assertTrue(new MessageCache(app).saveMessage(sync));
		assertTrue(new MessageCache(app).saveMessage(sync));

		ReflectionHelpers.setStaticField(MessageCache.class, "dbHelper", null);
		MessageCache cache = new MessageCache(app);
		assertEquals(7, cache.readMessage().size());
		assertEquals(2, cache.getCommentNumber());
		assertEquals(1, cache.getAttentionNumber());
		assertEquals(0, cache.getSystemNumber());
		assertEquals(4, cache.getNumber());
		List<PrivateLetter> letters = cache.getPrivateLetterInfo();
		assertEquals(2, letters.size());
		assertEquals(Arrays.asList(600, 1, 700, 1), Arrays.asList(letters.get(0).getId(),
				letters.get(0).getNoReadNumber(), letters.get(1).getId(), letters.get(1).getNoReadNumber()));
		assertEquals(Arrays.asList("Ann", "see you", "Bo", "hey"), Arrays.asList(letters.get(0).getUserName(),
				letters.get(0).getContent(), letters.get(1).getUserName(), letters.get(1).getContent()));
		ReflectionHelpers.setStaticField(MessageCache.class, "dbHelper", null);
	}

	private int savedStatus() {
		return app.getSharedPreferences("status", Context.MODE_PRIVATE).getInt("status", -1);
	}
}
