/*
 * Keeps the logged-in user's session in one process-wide instance: some values live only in memory
 * fields (customer id, bid count, post lists, serial number, price, WeChat profile), while others
 * are written to separate SharedPreferences files keyed by user id, page number or fixed keys.
 * Login data flows from setUserInfo into saveUser, which stores every entry as text in the
 * userLoginInfo file and copies the address found in addressDTO into the saveGoodsAddress file
 * under the user id; getUserInfo reads that file back. Beans and lists are turned into JSON text
 * with Gson before storage and parsed back on read, and isTokenError and isTokenValid inspect
 * server JSON replies.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsadex.xmen.common.entity.AreasInfoBean;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.ShippingInfoBean;
import com.elsadex.xmen.common.entity.TakeDeliveryInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoManage {
	/**
	 * Set by SetContext and returned by getContext; no other method of this class reads it.
	 */
	private Context context;
	/**
	 * Ordered user-info maps, filled by addUerInfo.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String id;
	private static LoginInfoManage instance;
	private static final String TAG = "LoginInfoManage";
	/**
	 * Name of the preferences file that holds the login map.
	 */
	private static final String USER_LOGIN_TAG = "userLoginInfo";
	private String count;
	private List<PostInfo> listRight;
	private List<PostInfo> listPublish;
	private String serialNumber;
	private String price;
	private String wxUserId;
	private String wxUserGrender;
	private String wxUserIcon;
	private String wxUserName;

	private LoginInfoManage() {
	}

	public String getWxUserId() {
		return wxUserId;
	}

	public void setWxUserId(String wxUserId) {
		this.wxUserId = wxUserId;
	}

	public String getWxUserGrender() {
		return wxUserGrender;
	}

	public void setWxUserGrender(String wxUserGrender) {
		this.wxUserGrender = wxUserGrender;
	}

	public String getWxUserIcon() {
		return wxUserIcon;
	}

	public void setWxUserIcon(String wxUserIcon) {
		this.wxUserIcon = wxUserIcon;
	}

	public String getWxUserName() {
		return wxUserName;
	}

	public void setWxUserName(String wxUserName) {
		this.wxUserName = wxUserName;
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public synchronized static LoginInfoManage getInstance() {
		if (instance == null) {
			instance = new LoginInfoManage();
		}
		return instance;
	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param map
	 */
	public void setUserInfo(Map<String, Object> map) {
		// saveUser writes each value as value + "", so a null customerType would be stored as the
		// text "null"; putting 0 stores "0" instead. Only a key that is present with a null value
		// is replaced.
		if (map != null && map.containsKey("customerType")
				&& (map.get("customerType") == null)) {
			// 用户类型为空时默认设为0
			map.put("customerType", 0);
		}
		saveUser(UILApplication.getInstance(), USER_LOGIN_TAG, map);
	}

	/**
	 * 获取登录信息
	 * 
	 * @return
	 */
	public Map<String, Object> getUserInfo() {
		// Values are whatever the userLoginInfo file holds, as strings when written by saveUser;
		// the map is empty if nothing was saved and null if the application instance is null.
		return (Map<String, Object>) getUser(UILApplication.getInstance(),
				USER_LOGIN_TAG);
	}

	/**
	 * 保存用户登录个人信息
	 * 
	 * @param index
	 * @param map
	 */
	public void addUerInfo(int index, Map<String, Object> map) {
		// index must lie between 0 and the current size, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		list.add(index, map);
	}

	/**
	 * 判断Token是否失效
	 * 
	 * @return
	 */
	public Boolean isTokenError(Object obj) {
		// status stays 0 when obj is null, is not a JSONObject or has no status key, so those
		// cases return false.
		int status = 0;
		Boolean login = false;
		// 判断是否是json
		try {
			if ((obj != null) && (obj instanceof JSONObject)) {
				JSONObject json = (JSONObject) obj;
				if (json.has("status")) {
					status = json.getInt("status");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A status that can't be read as an int lands here and counts as not expired.
			return false;
		}

		// Only status 17 is treated as expiry: status=1 is written into the status preferences
		// file before true is returned.
		if (status == 17) {
			// 登录失效，保存状态
			Map<String, Integer> maps = new HashMap<String, Integer>();
			maps.put("status", 1);
			LoginAutoUtil.getInstance().saveStatus(
					UILApplication.getInstance(), "status", maps);
			login = true;
		}
		return login;
	}

	/**
	 * 使用这个
	 * 
	 * @return
	 */
	public boolean isTokenValid(JSONObject jobj) {
		// Result: valid 0 gives true, valid 1 gives false, and a missing object or key, any other
		// number or an unreadable value all leave the initial false.
		boolean valid = false;
		// 判断是否是json
		try {
			if ((jobj == null) || !jobj.has("valid")) {
				valid = false;
			} else {
				int status = jobj.getInt("valid");
				switch (status) {
				case 0:
					valid = true;
					break;
				case 1:
					valid = false;
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LoginInfoManage", "JSONException isTokenValid" + e);
		}
		return valid;
	}

	/**
	 * 设置全局上下文
	 * 
	 * @param context
	 */
	public void SetContext(Context context) {
		this.context = context;
	}

	/**
	 * 获取全局上下文
	 * 
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Kept in memory only and read back through getId.
	 */
	public void setCustomerId(String customerId) {
		this.id = customerId;
	}

	/**
	 * 返回客户id
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * 返回UDID
	 * 
	 * @return
	 */
	public String getUid(Context context) {
		String DEVICE_ID = null;
		if (context != null) {
			// Null is returned without asking AndroidTagUtil when context is null.
			DEVICE_ID = com.elsadex.xmen.common.util.AndroidTagUtil
					.getDeviceId(context);
		}
		return DEVICE_ID;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * 返回用户的出价次数
	 * 
	 * @return
	 */
	public String getCount() {
		return count;
	}

	/**
	 * 设置已经出价过，则不能出价的帖子实体集合
	 * 
	 * @param list
	 */
	public void setListRight(List<PostInfo> list) {
		this.listRight = list;
	}

	/**
	 * 设置在发布中的实体集合
	 * 
	 * @param listPublish
	 */
	public void setListPublish(List<PostInfo> listPublish) {
		this.listPublish = listPublish;
	}

	/**
	 * 获取已经出价过，则不能出价的帖子实体集合
	 * 
	 * @return
	 */
	public List<PostInfo> getListRight() {
		return listRight;
	}

	/**
	 * 获取在发布中的实体集合
	 * 
	 * @return
	 */
	public List<PostInfo> getListPublish() {
		return listPublish;
	}

	/**
	 * 设置序列号
	 * 
	 * @param serialNumber
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * 返回序列号
	 * 
	 * @return
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * 设置购买当前设置发布订单价格
	 * 
	 * @param price
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * 返回购买当前设置发布订单价格
	 * 
	 * @return
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * 保存用户登录信息到本地
	 * 
	 * @param context
	 * @param name
	 * @param params
	 */
	private void saveUser(Context context, String name,
			Map<String, Object> params) {

		// 判断传过来的参数是否为空
		if (context != null && params != null) {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor et = sp.edit();

			// 得到参数中的键值
			Set<String> keys = params.keySet();

			for (String key : keys) {
				// value + "" turns every value into text: numbers become their decimal form and
				// null becomes "null".
				et.putString(key, params.get(key) + "");
			}

			// Runs after the edits are staged but before commit, so at this point readers of the
			// file still see the previous values.
			AsyncHttpClientUtils.clearUserInfo();

			et.commit();

			// 判断键值是否包含addressDTO和id,为了得到地址
			if (params.containsKey("id") && params.containsKey("addressDTO")) {
				// Both keys must be present; the address is then taken from the address field of
				// the addressDTO JSON text.
				String userId = params.get("id") + "";
				String addressDTO = params.get("addressDTO") + "";

				// 判断当前登录人的地址是否为空
				if (addressDTO != null) {
					try {
						// If addressDTO was null its text is "null", and like any text that isn't
						// a JSON object this throws JSONException, which is logged and skips the
						// address save.
						JSONObject obj = new JSONObject(addressDTO);
						// 如果obj里面包含address这个key就可以得到地址
						if ((obj != null) && obj.has("address")) {
							String goodsAddress = obj.getString("address");
							// 根据userId保存地址
							saveGoodsAddress(userId, goodsAddress, context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "saveUser JSONExceptione");
					}
				}
			}
		}
	}

	/**
	 * 保存地址跟userId的关系
	 * 
	 * @param userId
	 * @param goodsAddress
	 * @param context
	 */
	public void saveGoodsAddress(String userId, String goodsAddress,
			Context context) {
		if (context != null) {
			SharedPreferences sf = context.getSharedPreferences(
					"saveGoodsAddress", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			// One address per userId; saving again overwrites it.
			editor.putString(userId, goodsAddress);
			editor.commit();
		}
	}

	/**
	 * 从shareprefers中取出地址
	 * 
	 * @param userId
	 * @param c
	 * 
	 * @return
	 */
	public String getGoodsAddress(String userId, Context c) {
		String goodsAddress = null;
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("saveGoodsAddress",
					Context.MODE_PRIVATE);
			// Null when no address was saved for this userId or when c is null.
			goodsAddress = sf.getString(userId, null);
		}
		return goodsAddress;
	}

	/**
	 * 根据name取出当用登录用户信息
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	private Map<String, ?> getUser(Context context, String name) {
		if (context == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);

		// All entries of the file; an empty map when nothing was saved.
		Map<String, ?> map = sp.getAll();

		return map;
	}

	/**
	 * 在Preferences里面存七牛图片的token
	 * 
	 * @param token
	 */
	public void saveToken(String token, Context c) {
		if (c != null) {
			// A null token is ignored and the previously saved token stays.
			if (token != null) {
				SharedPreferences sf = c.getSharedPreferences("tokenImage",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				editor.putString("token_qiniu", token);
				editor.commit();
			}
		}
	}

	/**
	 * 在Preferences里面取七牛图片的token
	 */
	public String getToken(Context c) {
		String token = null;
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("tokenImage",
					Context.MODE_PRIVATE);
			// Empty string when no token was saved; null only when c is null.
			token = sf.getString("token_qiniu", "");
		}
		return token;
	}

	/**
	 * 保存集合里面的数据
	 * 
	 * @param list
	 * @param c
	 */
	public void saveMainFragmentData(List<PostInfo> list, Context c,
			String pageNumber) {
		if (list != null) {
			if (c != null) {
				SharedPreferences sf = c.getSharedPreferences("MainFragment_PAGER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				// Each page is cached under its pageNumber key as a Gson JSON array, replacing any
				// earlier cache for that page.
				editor.putString(pageNumber, listToString(list));
				editor.commit();
			}
		}
	}

	/**
	 * 取集合里面保存的数据
	 * 
	 * @param c
	 * @param pageNumber
	 */
	public List<PostInfo> getMainFragmentData(Context c, String pageNumber) {
		List<PostInfo> list = null;
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("MainFragment_PAGER",
					Context.MODE_PRIVATE);

			String s = sf.getString(pageNumber, null);

			// With no cache for the page, s is null and stringToList returns an empty list, so
			// null is returned only when c is null.
			list = stringToList(s);
		}
		return list;
	}

	/**
	 * 把集合转成String
	 * 
	 * @param list
	 * @return
	 */
	private String listToString(List<PostInfo> list) {
		String s = null;
		if (list != null) {
			Gson gson = new Gson();
			s = gson.toJson(list);
		}
		return s;
	}

	/**
	 * 把String转为集合
	 * 
	 * @param s
	 * @return
	 */
	private List<PostInfo> stringToList(String s) {
		// Starts as an empty list so a null input yields an empty list rather than null; the
		// TypeToken keeps the element type so Gson builds PostInfo objects.
		List<PostInfo> list = new ArrayList<PostInfo>();
		if (s != null && !s.equals(null)) {
			Gson gson = new Gson();
			list = gson.fromJson(s, new TypeToken<List<PostInfo>>() {
			}.getType());
		}
		return list;
	}

	/**
	 * 取出保存的款号数据
	 * 
	 * @param c
	 * @return
	 */
	public AreasInfoBean getVersionCode(Context c) {
		AreasInfoBean areasInfoBean = null;
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("version_code",
					Context.MODE_PRIVATE);
			// Null when nothing was saved, and stringToAreaInfo turns null into a null bean.
			String areasInfo = sf.getString("versionCode", null);
			areasInfoBean = stringToAreaInfo(areasInfo);
		}
		return areasInfoBean;
	}

	/**
	 * 保存数据
	 * 
	 * @param areasInfoBean
	 * @param c
	 */
	public void saveVersionCode(AreasInfoBean areasInfoBean, Context c) {
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("version_code",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			// Gson writes a null bean as the text "null", which stringToAreaInfo later parses back
			// to null.
			editor.putString("versionCode", areasInfoToString(areasInfoBean));
			editor.commit();
		}

	}

	/**
	 * 把AreasInfoBean对象转为json
	 * 
	 * @param areasInfoBean
	 * @return
	 */
	private String areasInfoToString(AreasInfoBean areasInfoBean) {
		Gson gson = new Gson();
		return gson.toJson(areasInfoBean);
	}

	/**
	 * 跟areasInfoToString相反的过程
	 * 
	 * @param areasInfo
	 * @return
	 */
	private AreasInfoBean stringToAreaInfo(String areasInfo) {
		AreasInfoBean areasInfoBean = null;
		if (areasInfo != null) {
			Gson gson = new Gson();
			areasInfoBean = gson.fromJson(areasInfo, AreasInfoBean.class);
		}
		return areasInfoBean;
	}

	/**
	 * 保存用户正在发布的数据
	 * 
	 * @param c
	 * @param data
	 */
	public void saveUserPublishData(Context c, List<ShippingInfoBean> data,
			String userId) {
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("user_publish_data",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			// A null list serializes to null, and putString with null removes the userId entry, so
			// a later read returns an empty list.
			editor.putString(userId, shipInfoToString(data));
			editor.commit();
		}
	}

	/**
	 * 取出用户正在发布的数据
	 * 
	 * @return
	 */
	public List<ShippingInfoBean> getUserPublishData(Context c, String userId) {
		List<ShippingInfoBean> data = null;
		if (c != null) {
			SharedPreferences sf = c.getSharedPreferences("user_publish_data",
					Context.MODE_PRIVATE);
			String dataJson = sf.getString(userId, null);
			// Entries are per userId; an absent entry gives an empty list, and null is returned
			// only when c is null.
			data = stringToShippingInfo(dataJson);
		}
		return data;
	}

	/**
	 * 把String转为集合
	 * 
	 * @param dataJson
	 */
	private List<ShippingInfoBean> stringToShippingInfo(String dataJson) {
		List<ShippingInfoBean> shipInfoBean = new ArrayList<ShippingInfoBean>();
		if (dataJson != null) {
			Gson gson = new Gson();
			shipInfoBean = gson.fromJson(dataJson,
					new TypeToken<List<ShippingInfoBean>>() {
					}.getType());
		}
		return shipInfoBean;
	}

	/**
	 * 把List<ShipInfo>转为String
	 * 
	 * @param shipInfos
	 * @return
	 */
	private String shipInfoToString(List<ShippingInfoBean> shipInfos) {
		String shipInfoString = null;
		if (shipInfos != null) {
			Gson gson = new Gson();
			shipInfoString = gson.toJson(shipInfos);
		}
		return shipInfoString;
	}

	/**
	 * 把实体转换为JSON
	 * 
	 * @param takeDeliveryInfoBean
	 * @return
	 */
	public static JSONObject takeDeliveryToJson(
			TakeDeliveryInfoBean takeDeliveryInfoBean) {
		JSONObject jobj = null;
		if (takeDeliveryInfoBean != null) {
			Gson gson = new Gson();
			// Converts through Gson JSON text and then org.json; a null input or text org.json
			// can't parse gives null.
			String data = gson.toJson(takeDeliveryInfoBean);
			try {
				jobj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jobj;
	}

	/**
	 * 把ShipInfo换成TakeDeliveryInfoBean
	 * 
	 * @param shipInfo
	 * @return
	 */
	public static TakeDeliveryInfoBean shipInfoToTakedeliveInfo(
			ShippingInfoBean shipInfo) {
		TakeDeliveryInfoBean takeDeliveryInfoBean = null;
		if (shipInfo != null) {
			Gson gson = new Gson();
			// Copies by round-tripping through JSON, so only fields whose JSON names match in
			// TakeDeliveryInfoBean are filled and the rest keep their default values; unmatched
			// names are ignored.
			String data = gson.toJson(shipInfo);
			takeDeliveryInfoBean = gson.fromJson(data,
					TakeDeliveryInfoBean.class);
		}
		return takeDeliveryInfoBean;
	}

	/**
	 * 把TakeDeliveryInfoBean转成ShipInfo
	 * 
	 * @param takeDeliveryInfoBean
	 * @return
	 */
	public static ShippingInfoBean takeInfoToShipInfo(
			TakeDeliveryInfoBean takeDeliveryInfoBean) {
		ShippingInfoBean shippingInfoBean = null;
		if (takeDeliveryInfoBean != null) {
			Gson gson = new Gson();
			String data = gson.toJson(takeDeliveryInfoBean);
			// Same round trip in the other direction, with fields matched by JSON name.
			shippingInfoBean = gson.fromJson(data, ShippingInfoBean.class);
		}
		return shippingInfoBean;
	}

	/**
	 * 把BandCardInfoBean换成json
	 * 
	 * @param entity
	 * @return
	 */
	public static JSONObject bandCardToJson(BandCardInfoBean entity) {
		JSONObject jsonObject = null;
		if (entity != null) {
			String data = new Gson().toJson(entity);
			try {
				// A parse failure leaves the result null.
				jsonObject = new JSONObject(data);
			} catch (JSONException e) {
				jsonObject = null;
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * 将List<ImageInfoBean> 集合转常String对象
	 * @param list
	 * @return 转化的字符串
	 */
	public static String imageInfoBeanToString(List<ImageInfoBean> list) {
		String str = null;
		if(list != null) {
			Gson gson = new Gson();
			// A null list gives null, not the text "null".
			str = gson.toJson(list);
		}
		return str;
	}

	/**
	 * 将String转化成List<ImageInfoBean> 集合
	 * @param str
	 * @return
	 */
	public static List<ImageInfoBean> getImageInfoBean(String str) {
		List<ImageInfoBean> list = null;
		if(str != null) {
			Gson gson = new Gson();
			// A null input gives null, unlike stringToList, which returns an empty list.
			list = gson.fromJson(str, new TypeToken<List<ImageInfoBean>>(){}.getType());
		}
		return list;
	}

	/**
	 * 保存key
	 * @param key
	 * @param con
	 * @param userId
	 */
	public static void saveKey(String key, Context con, String userId) {
		if(con != null) {
			SharedPreferences sf = con.getSharedPreferences("save_sync_key", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			// The key is the userId with a suffix appended, e.g. userId "42" gives
			// "42save_key_sync", so each user has one key in the shared file.
			editor.putString(userId + "save_key_sync", key);
			editor.commit();
		}
	}

	/**
	 * 获取key
	 * @param con
	 * @param userId
	 * @return
	 */
	public static String getKey(Context con, String userId) {
		// Reads without a context check, so con must not be null; "0" is returned when no key was
		// saved for this user.
		SharedPreferences sf = con.getSharedPreferences("save_sync_key", Context.MODE_PRIVATE);
		String syncKey = sf.getString(userId + "save_key_sync", "0");
		return syncKey;
	}

	/**
	 * 保存物流公司
	 * @param con
	 * @param logisCompany
	 * @param userId
	 */
	public static void saveLogisCompany(Context con, String logisCompany, String userId) {
		if(con!= null) {
			SharedPreferences sf = con.getSharedPreferences("save_logisCompany", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sf.edit();
			// Same per-user key scheme as saveKey, with "save_logisCompany" appended to userId.
			edit.putString(userId + "save_logisCompany", logisCompany);
			edit.commit();
		}
	}

	/**
	 * 获取当前登录人的物流公司
	 * @param con
	 * @param userId
	 * @return
	 */
	public static String getLogisCompany(Context con, String userId) {
		String logisCompany = "";
		if(con != null) {
			SharedPreferences sf = con.getSharedPreferences("save_logisCompany", Context.MODE_PRIVATE);
			// Empty string when nothing is saved or con is null.
			logisCompany = sf.getString(userId + "save_logisCompany", "");
		}
		return logisCompany;
	}

}
