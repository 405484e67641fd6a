/*
 * A singleton created on first use that holds state in memory between callers: a JSONArray of tag
 * objects, one current JSONObject and one Bitmap. The array can be appended to, filtered,
 * replaced, reset to empty or set to null by freeJsonArray. Once it is null, adds are ignored
 * until resetJsonArray or setJsonArray gives it a new array.
 */
package com.elsadex.xmen.common.util;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagContentUtil {

	private static final String TAG = "TagContentUtil";

	private static TagContentUtil instance;

	private JSONArray jsonArray = new JSONArray();
	private JSONObject jsonObject;
	private Bitmap bitmap;

	private TagContentUtil() {
		super();
	}

	public static TagContentUtil getInstance() {
		if (instance == null) {
			instance = new TagContentUtil();
		}
		return instance;
	}

	public void addJsonObject(JSONObject jsonObject) {
		// Does nothing while the array is null.
		if (jsonArray != null) {
			jsonArray.put(jsonObject);
		}
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public void freeJsonArray() {
		if (jsonArray != null) {
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonArray.remove(i);
				}
			}
		}
		// From here on, getJsonArray returns null until a new array is set.
		jsonArray = null;
	}

	public void resetJsonArray() {
		jsonArray = null;
		jsonArray = new JSONArray();
	}

	public void releaseBitmap() {
		// A bitmap is recycled only once. Clearing the field makes getBitmap return null
		// afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	public void setBitbit(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Builds a new array without the entries that equal the given object. Entries that cannot be
	 * read as a JSONObject are logged and left out.
	 */
	public void removeJsonObject(JSONObject jsonObject){
		if(jsonObject != null && jsonArray != null){
			JSONArray jsonArr = new JSONArray();
			int lenght = jsonArray.length();
			for(int i=0;i<lenght;i++){
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					if(json != null){
						if(!json.equals(jsonObject)){
							jsonArr.put(json);
						}
					}else{
						jsonArr.put(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException removeJsonObject:" + e);
				}
				
			}
			// The field now points to a new array, so an array fetched earlier through
			// getJsonArray keeps its old contents.
			jsonArray = jsonArr;
		}
	}
}
