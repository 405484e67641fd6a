/*
 * Saves and loads per-image tag lists in a SharedPreferences file whose name the caller supplies.
 * Each image id is a key whose value is a JSON array string of objects with type, content, x and
 * y. saveTag writes all ids in one commit, and getTagMessage reads them back as TagMessage lists
 * in listID order. Both need a non-null context and list, otherwise they return false or an empty
 * list.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsadex.xmen.common.entity.TagMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来保存，读取标签内容
 */
public class TagUtil {

	private String TAG = "TagUtil";

	private Context context;

	public TagUtil(Context context) {
		this.context = context;
	}

	/**
	 * @param listID
	 *            图片的id列表。
	 * @param listTag
	 *            图片的标签内容列表。
	 * @param filename
	 *            存放配置的文件名字。
	 * @return true - 执行成功；false - 执行失败。
	 */
	public boolean saveTag(List<String> listID, List<List<TagMessage>> listTag,
			String filename) {
		// listID and listTag are paired by index, so listTag needs at least as many entries as
		// listID. A null inner list is stored as "[]".
		boolean saveSuccess = false;
		if (listID != null && listTag != null && context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					filename, 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			int count = listID.size();
			for (int i = 0; i < count; i++) {
				editor.putString(listID.get(i), getJsonObject(listTag.get(i))
						.toString());// 把标签内容转换为JSONArray，然后在放进SharedPreferences里面.
			}
			// commit writes at once and reports success. Every id is saved in this single commit.
			saveSuccess = editor.commit();
		}
		return saveSuccess;
	}

	/**
	 * 把一个标签 的内容转换为JSONArray
	 * 
	 * @param listTag
	 *            一个图片上的标签内容。
	 * @return 一个图片的标签内容的JSONArray。
	 */
	private JSONArray getJsonObject(List<TagMessage> listTag) {
		JSONArray jsonArray = new JSONArray();
		if (listTag != null) {
			int count = listTag.size();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", listTag.get(i).getType());
					jsonObject.put("content", listTag.get(i).getContent());
					jsonObject.put("x", listTag.get(i).getX());
					jsonObject.put("y", listTag.get(i).getY());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					android.util.Log.e(TAG, "JSONException getJsonObject:" + e);
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 根据图片的id组列表，获取对应的标签数据，并把信息转换为TagMessage类，然后放进List集合里面
	 * 
	 * @param listID
	 *            图片的ID列表。
	 * @param filename
	 *            存放配置的文件名字。
	 * @return 返回的是根据listID里面的ID获取的对应的标签数据。
	 */
	public List<List<TagMessage>> getTagMessage(List<String> listID,
			String filename) {
		List<List<TagMessage>> listTag = new ArrayList<List<TagMessage>>();
		if (context != null && listID != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					filename, 0);
			int count = listID.size();
			for (int i = 0; i < count; i++) {
				String imgId = listID.get(i);
				// A missing key returns the "" default.
				String tag = sharedPreferences.getString(imgId, "");
				try {
					// A non-empty value is parsed. An empty one adds an empty list, so the result
					// keeps one entry per id. For example,
					// [{"type":"1","content":"hat","x":"0.5","y":"0.3"}] gives one TagMessage.
					if (tag == null || !tag.equals("")) {
						JSONArray jsonArray = new JSONArray(tag);
						listTag.add(getTagList(jsonArray));// 把JSONArray的数据转换为类的形式，方便操作
					} else {
						listTag.add(new ArrayList<TagMessage>());
					}
				} catch (JSONException e) {
					android.util.Log.e(TAG, "JSONException getTagMessage:" + e);
					e.printStackTrace();
				}

			}
		}
		return listTag;
	}

	/**
	 * 把一个图片标签的JSONArray恢复为list形式，方便使用
	 * 
	 * @param jsonArray
	 *            一个图片的标签JSONArray。
	 * @return 一个标签List。
	 */
	private List<TagMessage> getTagList(JSONArray jsonArray) {
		List<TagMessage> listTag = new ArrayList<TagMessage>();
		if (jsonArray != null) {
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				TagMessage tagMessage = new TagMessage();
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// getString turns numeric values into text, so an x stored as 0.5 comes back
					// as "0.5". A missing key throws, and that tag is skipped.
					String type = jsonObject.getString("type");
					String content = jsonObject.getString("content");
					String x = jsonObject.getString("x");
					String y = jsonObject.getString("y");
					tagMessage.setType(type);
					tagMessage.setContent(content);
					tagMessage.setX(x);
					tagMessage.setY(y);
					listTag.add(tagMessage);
				} catch (JSONException e) {
					android.util.Log.e(TAG, "JSONException getTagList:" + e);
					e.printStackTrace();
				}
			}
		}

		return listTag;
	}
}
