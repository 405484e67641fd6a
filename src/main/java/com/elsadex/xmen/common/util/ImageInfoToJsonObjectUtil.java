/*
 * Builds the JSON request body describing a post's images, and converts single image beans to and
 * from JSON text with Gson. imageInfoToJson pairs each image with the tag list of the post at the
 * same index, turns each pair into an object through getJsonObject, and stores the resulting array
 * under "bigDataDTOs" in the caller's JSON object. getJsonObject relies on listToJsonArray to
 * write the tag positions.
 */
package com.elsadex.xmen.common.util;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * 
 * ImageInfoBean类型的转换
 */
public class ImageInfoToJsonObjectUtil {
  
	private static final String TAG = "ImageInfoToJsonObjectUtil";
	
	/**
	 * Returns null when any input is null or when image count and post count differ; otherwise it
	 * modifies and returns the same jsonMain, e.g. three images and three posts add a
	 * three-element "bigDataDTOs" array.
	 */
	public static JSONObject imageInfoToJson(ImageInfoBean[] array,List<PostInfo> listPost,JSONObject jsonMain,int tag,String customer,String id){
		if(array==null||listPost==null||jsonMain==null){
			return null;		
		}
		int length = array.length;
		int listLength = listPost.size();
		if(length!=listLength){
			return null;
		}else{
			JSONArray arrayImage = new JSONArray();
			for(int j = 0; j < length; j++){
				ImageInfoBean info = array[j];
				List<ImageTagEntity> list = listPost.get(j).getListImage();
			
				JSONObject json = getJsonObject(info,list,customer,id,tag);
				arrayImage.put(json);
			}
	     
			try {
				jsonMain.put("bigDataDTOs", arrayImage);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "imageInfoToJson JSONException"+e);
			}
		}
	   
		return jsonMain;
	}
	
	/**
	 * A null image yields an empty object; if a put throws, the object keeps only the keys written
	 * before the failure.
	 */
	public static JSONObject getJsonObject(ImageInfoBean image,List<ImageTagEntity> list,String customer,String id,int type){
		JSONObject json = new JSONObject();
		if(image!=null){
			int imageid = image.getId();
			String mimeType = image.getMimeType();
			int size = image.getSize();
			String path = image.getPath();
			String bucket = image.getBucket();
			int height = image.getHeight();
			int width = image.getWidth();
			String uuid = image.getUuid();
		
			try {
				json.put("id", imageid);
				// The "type" key is always 0, independent of the type parameter, which only
				// decides how labels are written.
				json.put("type", 0);
				json.put("owner", customer);
				json.put("mimeType", mimeType);
				json.put("size", size);
				json.put("path", path);
				json.put("bucket", bucket);
				json.put("height", height);
				json.put("width", width);
				json.put("posterId", id);
				json.put("uuid", uuid);
				// Type 0 writes the given tags, type 1 writes an empty label array, and any other
				// value leaves out "labelDTOs" entirely.
				if(type==0){
					json.put("labelDTOs", listToJsonArray(list));
				}else if(type==1){
					json.put("labelDTOs", new JSONArray());
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getJsonObject JSONException"+e);
			}
		}
		return json;
	}
	
	/**
	 * Returns an empty array for a null or empty list, so "labelDTOs" always holds an array when
	 * written.
	 */
	private static  JSONArray listToJsonArray(List<ImageTagEntity> list){
		JSONArray array = new JSONArray();
		if(list!=null&&list.size()!=0){
			int length = list.size();
			for(int i = 0; i < length; i++){
				ImageTagEntity tag = list.get(i);
				String content = tag.getTagContent();
				double x = tag.getX();
				double y = tag.getY();
				JSONObject jason = new JSONObject();
				try {
					jason.put("labelContent", content);
					jason.put("labelType", 0);
					// A tag's x and y are stored under "width" and "height", the same fields the
					// goods converter reads back as x and y.
					jason.put("width", x);
					jason.put("height", y);
					array.put(jason);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException listToJsonArray:"+e);
				}
			}
		}
		return array;
	}
	
	/**
	 * 将实体转换成json格式的字符串
	 * 
	 * @param image
	 * @return
	 */
	public static  String imageInfoBeanToString(ImageInfoBean image) {
		// Serializes every field of the bean through Gson's default reflection-based mapping.
		String userJson = "";
		Gson gson = new Gson();
		userJson = gson.toJson(image);
		return userJson;
	}
	
	/**
	 * 将一个json格式的字符串解析成对应实体
	 * 
	 * @param userJson
	 * @return
	 */
	public static ImageInfoBean getImageInfoBean(String userJson) {
		// Inverse of imageInfoBeanToString; fields absent from the JSON keep the defaults of a new
		// bean.
		Gson gson = new Gson();
		ImageInfoBean imageInfoBean = gson.fromJson(userJson, ImageInfoBean.class);
		return imageInfoBean;
	}
}
