/*
 * Converts between org.json values and Java maps, lists and PostInfo entities through one lazily
 * created shared instance. Map conversion is shallow: only top-level keys are copied, and nested
 * JSON stays as org.json objects. PostInfo goes to JSON through the private getMap(PostInfo),
 * whose keys are the ones getPostInfoList reads, so that output can be parsed back. Bad entries
 * are logged and skipped rather than thrown. Null input gives null, and several methods also
 * return null for empty input.
 */
package com.elsadex.xmen.common.util;

import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.entity.PostInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONToMap {
	private static JSONToMap jsonToMap = null;
	private String TAG = "JSONToMap";

	private JSONToMap() {
	}

	/**
	 * Created on the first call and reused afterwards; the instance holds no state besides its log
	 * tag.
	 */
	public static JSONToMap getJsonToMap() {
		if (jsonToMap == null) {
			jsonToMap = new JSONToMap();
		}
		return jsonToMap;
	}

	public Map<String, Object> getMap(JSONObject jsonObj) {
		Map<String, Object> retMap = null;
		if (null == jsonObj) {
			return null;
		}
		// Values keep their org.json types, so a nested object stays a JSONObject and a JSON null
		// stays JSONObject.NULL.
		Iterator<String> iter = jsonObj.keys();
		retMap = new HashMap<String, Object>();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value;
			try {
				// A key whose value cannot be read is logged and left out, while the map still
				// holds the other keys.
				value = jsonObj.get(key);
				retMap.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getMap JSONException:" + e);
			}
		}
		return retMap;
	}

	public List<Map<String, Object>> getList(JSONArray jsonArray) {
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		// The empty list built above is discarded: a null array gives null, while an empty array
		// gives an empty list.
		if (jsonArray == null) {
			return null;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// An element that is not a JSON object throws and is skipped, so the list can be
				// shorter than the array and later indexes shift.
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				retList.add(getMap(jsonObj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retList;
	}

	public JSONObject getJsonObject(Map<String, Object> map) {
		JSONObject jsonObj = new JSONObject();
		if (null == map) {
			return null;
		}
		for (String key : map.keySet()) {
			try {
				// JSONObject.put with a null value removes the key, so map entries whose value is
				// null are absent from the result.
				jsonObj.put(key, map.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	public JSONArray getJsonArray(List<Map<String, Object>> list) {
		JSONArray jsonAr = new JSONArray();
		// An empty list gives null, not an empty array.
		if (null == list || list.size() == 0) {
			return null;
		}
		int ListSize = list.size();
		for (int i = 0; i < ListSize; i++) {
			Map<String, Object> map = list.get(i);
			JSONObject tempJson = getJsonObject(map);
			jsonAr.put(tempJson);
		}
		return jsonAr;
	}

	public JSONArray postInfoToJsonArray(List<PostInfo> postInfo) {
		JSONArray jsonArray = new JSONArray();
		if (postInfo == null || postInfo.size() <= 0) {
			return null;
		}
		JSONObject obj = null;
		PostInfo s = null;
		int size = postInfo.size();
		for (int i = 0; i < size; i++) {
			obj = new JSONObject();
			s = postInfo.get(i);
			try {
				// Each entry is wrapped as {"postInfo": {...}}; a null PostInfo yields a null
				// inner object, which put drops, leaving {}.
				obj.put("postInfo", getJsonObject(getMap(s)));
				jsonArray.put(obj);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException" + e);
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * Three keys differ from the getter names: title comes from getPostTitle, point from
	 * getStarNumber and noReadAttention from getNoReadAttenion.
	 */
	private Map<String, Object> getMap(PostInfo postInfo) {
		Map<String, Object> retMap = null;
		if (null == postInfo) {
			return null;
		}
		retMap = new HashMap<String, Object>();
		retMap.put("posterId", postInfo.getPosterId());
		retMap.put("customerId", postInfo.getCustomerId());
		retMap.put("userName", postInfo.getUserName());
		retMap.put("headerPath", postInfo.getHeaderPath());
		retMap.put("posterContent", postInfo.getPosterContent());
		retMap.put("price", postInfo.getPrice());
		retMap.put("fristPid", postInfo.getFristPid());
		retMap.put("posterLength", postInfo.getPosterLength());
		retMap.put("attentionNumber", postInfo.getAttentionNumber());
		retMap.put("fanNumber", postInfo.getFanNumber());
		retMap.put("sourceImage", postInfo.getSourceImage());
		retMap.put("isAttention", postInfo.getIsAttention());
		retMap.put("tag", postInfo.getTag());
		retMap.put("tagContent", postInfo.getTagContent());
		retMap.put("noReadAttention", postInfo.getNoReadAttenion());
		retMap.put("freight", postInfo.getFreight());
		retMap.put("delivery", postInfo.getDelivery());
		retMap.put("title", postInfo.getPostTitle());
		retMap.put("postOrGood", postInfo.getPostOrGood());
		retMap.put("point", postInfo.getStarNumber());
		return retMap;
	}

	@SuppressWarnings("unused")
	private JSONArray getContentInfo(List<ContentInfo> contentInfo) {
		JSONArray jsonArray = null;
		if (contentInfo == null) {
			return null;
		}
		jsonArray = new JSONArray();
		int size = contentInfo.size();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("customerId", contentInfo.get(i).getCustomerId());
				jsonObject.put("content", contentInfo.get(i).getContent());
				jsonObject.put("userName", contentInfo.get(i).getUserName());
				jsonObject.put("dataTime", contentInfo.get(i).getDataTime());
				jsonObject.put("type", contentInfo.get(i).getType());
				jsonObject.put("parent", contentInfo.get(i).getParent());
				jsonObject.put("isDelete", contentInfo.get(i).getIsDelete());
				jsonObject.put("commnetId", contentInfo.get(i).getCommnetId());
			} catch (JSONException e) {
				Log.e(TAG, "getContentInfo Exception:" + e);
			}
			jsonArray.put(jsonObject);

		}
		return jsonArray;
	}

	public JSONArray getJsonArrayListPost(List<PostInfo> PostInfoList) {
		JSONArray jsonAr = null;
		if (null == PostInfoList || PostInfoList.size() <= 0) {
			return null;
		}
		// Unlike postInfoToJsonArray, entries are plain post objects with no wrapper key.
		jsonAr = new JSONArray();
		int PostInfoListSize = PostInfoList.size();
		for (int i = 0; i < PostInfoListSize; i++) {
			PostInfo temp = PostInfoList.get(i);
			Map<String, Object> map = getMap(temp);
			JSONObject tempJson = getJsonObject(map);
			jsonAr.put(tempJson);
		}
		return jsonAr;
	}

	public List<PostInfo> getPostInfoList(JSONArray jsonArray) {
		List<PostInfo> retList = null;
		// Null or empty input gives null rather than an empty list.
		if (jsonArray != null && jsonArray.length() > 0) {
			retList = new ArrayList<PostInfo>();
			int ArraySize = jsonArray.length();
			for (int i = 0; i < ArraySize; i++) {
				PostInfo postInfo = new PostInfo();
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// posterId, customerId, fristPid, posterLength, isAttention, attentionNumber,
					// fanNumber, tag and noReadAttention are required. If any is missing, getInt
					// throws and the whole entry is skipped, because the add comes last in the
					// try.
					postInfo.setPosterId(jsonObj.getInt("posterId"));
					postInfo.setCustomerId(jsonObj.getInt("customerId"));
					// The remaining keys are optional and checked with has, so a field whose value
					// was null when written, and therefore dropped, leaves its setter uncalled.
					if (jsonObj.has("userName"))
						postInfo.setUserName(jsonObj.getString("userName"));
					if (jsonObj.has("headerPath"))
						postInfo.setHeaderPath((jsonObj.getString("headerPath")));
					if (jsonObj.has("posterContent"))
						postInfo.setPosterContent((jsonObj.getString("posterContent")));
					if (jsonObj.has("price"))
						postInfo.setPrice(jsonObj.getString("price"));
					if (jsonObj.has("sourceImage"))
						postInfo.setSourceImage(jsonObj.getString("sourceImage"));
					postInfo.setFristPid(jsonObj.getInt("fristPid"));
					postInfo.setPosterLength(jsonObj.getInt("posterLength"));
					postInfo.setIsAttention(jsonObj.getInt("isAttention"));
					postInfo.setAttentionNumber(jsonObj.getInt("attentionNumber"));
					postInfo.setFanNumber(jsonObj.getInt("fanNumber"));
					postInfo.setTag(jsonObj.getInt("tag"));
					if (jsonObj.has("tagContent"))
						postInfo.setTagContent(jsonObj.getString("tagContent"));
					postInfo.setNoReadAttenion(jsonObj
							.getInt("noReadAttention"));

					if (jsonObj.has("freight"))
						postInfo.setFreight((jsonObj.getDouble("freight")));
					if (jsonObj.has("delivery"))
						postInfo.setDelivery(jsonObj.getString("delivery"));
					if (jsonObj.has("title"))
						postInfo.setPostTitle(jsonObj.getString("title"));

					if (jsonObj.has("postOrGood"))
						postInfo.setPostOrGood(jsonObj.getInt("postOrGood"));

					if (jsonObj.has("point"))
						postInfo.setStarNumber(jsonObj.getString("point"));

					retList.add(postInfo);

				} catch (JSONException e) {
					Log.e(TAG, "getPostInfoList" + e);
					e.printStackTrace();
				}

			}
		}
		return retList;
	}

	@SuppressWarnings("unused")
	private List<ContentInfo> getContentInfoList(JSONArray jsonArry) {
		List<ContentInfo> retList = null;
		if (jsonArry != null && jsonArry.length() > 0) {
			retList = new ArrayList<ContentInfo>();
			int size = jsonArry.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject jsonObj = jsonArry.getJSONObject(i);
					ContentInfo contentInfo = new ContentInfo();
					contentInfo.setCustomerId(jsonObj.getInt("customerId"));
					contentInfo.setContent(jsonObj.getString("content"));
					contentInfo.setUserName(jsonObj.getString("userName"));
					contentInfo.setDataTime(jsonObj.getString("dataTime"));
					contentInfo.setType(jsonObj.getString("type"));
					contentInfo.setParent(jsonObj.getInt("parent"));
					contentInfo.setIsDelete(jsonObj.getInt("isDelete"));
					contentInfo.setCommnetId(jsonObj.getInt("commnetId"));
					retList.add(contentInfo);
					System.out.println(contentInfo.getCommnetId());
				} catch (JSONException e) {
					Log.e(TAG, "getContentInfoList JSONException" + e);
					e.printStackTrace();
				}

			}
		}
		return retList;
	}
}
