package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elsadex.xmen.common.entity.GoodInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.RightInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Posters and goods on the replacement server, through the app's services as the screens call them:
 * publishing goods with specs, the home feed's pages, the search, and likes.
 */
@RunWith(XmenTestRunner.class)
public class PosterServerTest {

	private final Screen screen = new Screen();
	private final String run = Integer.toString(new Random().nextInt(1000000));

	/** The goods publish screen's flow: an image with a tag, two specs and a freight rule, then the detail. */
	@Test
	public void goodsWithTwoSpecsReadBackInDetail() throws Exception {
		int me = login();
		String token = (String) call(l -> XMenModel.getInstance().getPublishService().uploadImageToken(l));
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apron.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		ImageInfoBean image = (ImageInfoBean) call(l -> XMenModel.getInstance().getPublishService()
				.uploadImage(file.getPath(), token, "apron" + run, 0, l));
		ImageTagEntity tag = new ImageTagEntity();
		tag.setTagContent("linen");
		tag.setX(0.25);
		tag.setY(0.5);
		PostInfo row = new PostInfo();
		row.setListImage(Collections.singletonList(tag));
		JSONObject rule = new JSONObject().put("id", 0).put("customerId", me).put("posterId", "-1")
				.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("unitFreight", "6")
				.put("increasedUnit", "1").put("increasedFreight", "2").put("freeShipUnitFlag", 0)
				.put("freeShipUnit", 0).put("shipType", 1).put("deliveryType", 1);
		JSONObject data = goods(me, "Linen apron", Screen.spec("Blue", "12.5", "4"), Screen.spec("Red", "15", "2"))
				.put("shippingDTOs", new JSONArray().put(rule));
		data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { image }, Collections.singletonList(row),
				data, 0, "" + me, "-1");

		PostInfo detail = detail(publish(data));
		assertEquals("Linen apron", detail.getPosterContent());
		assertEquals(me, detail.getCustomerId());
		assertEquals("12.50-15.00", detail.getPrice());
		List<GoodInfo> specs = detail.getListGood();
		assertEquals(2, specs.size());
		assertEquals(Arrays.asList("Blue", "12.50", "4"), Arrays.asList(specs.get(0).getStyle(), specs.get(0).getPrice(),
				specs.get(0).getNumber()));
		assertEquals(Arrays.asList("Red", "15.00", "2"), Arrays.asList(specs.get(1).getStyle(), specs.get(1).getPrice(),
				specs.get(1).getNumber()));
		assertTrue(specs.get(0).getId() > 0);
		assertNotEquals(specs.get(0).getId(), specs.get(1).getId());
		assertEquals(image.getPath(), detail.getListImageInfoBean().get(0).getPath());
		assertEquals("linen", detail.getListImageInfoBean().get(0).getListTag().get(0).getContent());
		assertEquals("linen  ", detail.getTagContent());
		assertEquals("6", detail.getListShipping().get(0).getUnitFreight());
		assertEquals(6.0, detail.getFreight(), 0);
	}

	/** The home feed pages by offset, newest first, and says whether more follow. */
	@Test
	public void feedPagesWithHasMore() throws Exception {
		int me = login();
		int first = Integer.parseInt(publish(goods(me, "Kettle one", Screen.spec(null, "20", "1"))));
		int second = Integer.parseInt(publish(goods(me, "Kettle two", Screen.spec(null, "21", "1"))));
		int third = Integer.parseInt(publish(goods(me, "Kettle three", Screen.spec(null, "22", "1"))));

		List<PostInfo> page = feed(0, 2, me);
		assertEquals(Arrays.asList(third, second), Arrays.asList(page.get(0).getPosterId(), page.get(1).getPosterId()));
		assertEquals(1, page.get(0).getPosterLength());
		assertEquals(first, feed(2, 1, me).get(0).getPosterId());
		int all = feed(0, 1000, me).size();
		page = feed(all - 1, 2, me);
		assertEquals(1, page.size());
		assertEquals(0, page.get(0).getPosterLength());
	}

	/** A search finds goods by a word of their text, and nothing by a word that no text holds. */
	@Test
	public void searchFindsGoodsByAWordOfTheirText() throws Exception {
		final int me = login();
		final String word = "quince" + run;
		String pid = publish(goods(me, "Handmade " + word + " jam", Screen.spec(null, "8", "3")));

		final String ids = (String) call(l -> XMenModel.getInstance().getPersonService()
				.searchKey(word.toUpperCase(), "" + me, "", "", "content", l));
		assertTrue(ids, Arrays.asList(ids.split(",")).contains(pid));
		@SuppressWarnings("unchecked")
		List<PostInfo> found = (List<PostInfo>) call(l -> XMenModel.getInstance().getPersonService()
				.searchContent("" + me, ids, l));
		assertEquals("Handmade " + word + " jam", found.get(Arrays.asList(ids.split(",")).indexOf(pid)).getPosterContent());

		Answer none = answer(l -> XMenModel.getInstance().getPersonService()
				.searchKey("plum" + run, "" + me, "", "", "content", l));
		assertEquals("0", none.error);
	}

	/** A like from another user counts, and leaves the owner a like message (type 5). */
	@Test
	public void likeCountsAndTellsTheOwner() throws Exception {
		int owner = login();
		final String pid = publish(goods(owner, "Wool scarf", Screen.spec(null, "30", "1")));
		final int fan = login();

		RightInfo right = (RightInfo) call(l -> XMenModel.getInstance().getRightService().right(pid, "2", "" + fan, l));
		assertEquals("1", right.getRightNumber());
		assertEquals(1, right.getIsRighted());
		List<backend.Store.Message> messages = backend.Store.messages(owner);
		com.google.gson.JsonObject message = messages.get(messages.size() - 1).data;
		assertEquals(Arrays.asList("5", pid, "" + fan), Arrays.asList(message.get("type").getAsString(),
				message.get("posterId").getAsString(), message.get("senderId").getAsString()));

		right = (RightInfo) call(l -> XMenModel.getInstance().getRightService().right(pid, "1", "" + fan, l));
		assertEquals("0", right.getRightNumber());
		assertEquals(0, right.getIsRighted());
	}

	// ---------------------------------------------------------------- steps

	/** Registers a new phone number and logs in with it, as the register and login screens do; gives the id. */
	private int login() throws Exception {
		final String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
		final String password = MD5Util.encode("secret" + run);
		assertEquals(100, call(l -> XMenModel.getInstance().getVerifyCodeService().verifyCode(mobile, password, 1, l)));
		JSONObject response = (JSONObject) call(l -> XMenModel.getInstance().getLoginService().login("", mobile, password, l));
		assertEquals(0, response.getInt("returnStatus"));
		Map<String, Object> user = JSONToMap.getJsonToMap().getMap(response.getJSONObject("customer"));
		LoginInfoManage.getInstance().setUserInfo(user);
		return Integer.parseInt(user.get("id").toString());
	}

	/** The data ProductEditActivity sends for new goods (no images). */
	private static JSONObject goods(int me, String title, JSONObject... specs) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject spec : specs) {
			array.put(spec);
		}
		return new JSONObject().put("pid", "-1").put("customerId", "" + me).put("content", title).put("type", "0")
				.put("specs", array).put("shippingDTOs", new JSONArray());
	}

	private String publish(final JSONObject data) {
		return (String) call(l -> XMenModel.getInstance().getPublishService().publishPoster(data, l));
	}

	private PostInfo detail(final String pid) {
		return (PostInfo) call(l -> XMenModel.getInstance().getPersonService().posterMessage(pid, l));
	}

	@SuppressWarnings("unchecked")
	private List<PostInfo> feed(final int index, final int size, final int me) {
		return (List<PostInfo>) call(l -> XMenModel.getInstance().getPostService()
				.getPosterPagesss("0", "" + index, "" + size, null, "", "" + me, l));
	}

	// ---------------------------------------------------------------- answers

	private interface Request {
		void send(CallbackListener listener) throws Exception;
	}

	/** What a service handed its listener. */
	private static class Answer implements CallbackListener {
		Object value;
		String error;
		boolean done;

		public void onCallback(Object value) {
			this.value = value;
			done = true;
		}

		public void onError(String error) {
			this.error = error;
			done = true;
		}
	}

	private Answer answer(Request request) {
		final Answer answer = new Answer();
		try {
			request.send(answer);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		assertTrue("no answer from the service", screen.until(() -> answer.done, 15000));
		return answer;
	}

	/** The value a service hands on; fails on its error. */
	private Object call(Request request) {
		Answer answer = answer(request);
		assertNull(answer.error);
		return answer.value;
	}
}
