/*
 * Sends the app's post-related requests: feed pages of posts, tag labels for a set of posts, and
 * deleting or changing the status of posts, goods and comments. Each public method starts an
 * asynchronous request and returns at once; the methods with a JSONObject return type return null,
 * so results arrive only through the CallbackListener, as onCallback with data or onError with a
 * message. Requests go out either through an AsyncTask that calls HttpClientDS on a background
 * thread, or through AsyncHttpClientUtils.post with a JsonHttpResponseHandler. The two feed
 * parsers turn the server's indexPosterDTOs array into PostInfo objects with nested ImageInfoBean
 * and TagMessage lists. The AsyncTask requests send the uid captured when the service is built.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IPostService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between requests apart from the three fields below; each method builds its own
 * parameters and its own anonymous callback.
 */
public class PostService implements IPostService {
	/**
	 * Read from the LoginInfoManage singleton once, when the instance is created, and used only to
	 * look up uid on the next line.
	 */
	private Context context = LoginInfoManage.getInstance().getContext();
	/**
	 * Captured once at construction, so a login change made after this service exists is not seen
	 * by the AsyncTask requests that send this uid.
	 */
	private String uid = LoginInfoManage.getInstance().getUid(context);
	/**
	 * Log tag shared by every onSuccess, onFailure and JSONException log line in this class.
	 */
	private String TAG = PostService.class.getSimpleName();
	
	/**
	 * Runs a GET on a background thread and hands the whole JSONArray to the listener; the
	 * JSONObject return value is always null.
	 */
	@Override
	public JSONObject getPost(final CallbackListener listener) {
		new AsyncTask<String, Void, JSONArray>(){

			@Override
			protected JSONArray doInBackground(String... params) {
				// The current uid is appended to the query string as-is, with no encoding.
				String url = "http://api.shop-backend.example:8080/xmen-server/android/findPosterToCustomer.action?uid="+uid;
				// HttpClientDS.gets is called on the AsyncTask worker thread, so the blocking HTTP
				// call stays off the UI thread.
				JSONArray result = HttpClientDS.gets(url);
				return result;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				// onPostExecute runs on the UI thread; only a non-null, non-empty array reaches
				// onCallback, and anything else is reported as a network error.
				if(result != null&&result.length() >0 && listener != null){
					listener.onCallback(result);
				}else{
					listener.onError("网络连接异常");
				}
			}
			
			
		}.execute();
		
		// The result is delivered only through the listener; callers must not use this return
		// value.
		return null;
		
	}

	/**
	 * 首页帖子列表
	 * */
	public JSONObject getPosterPage(final String index, final String size,final String pid,final CallbackListener listener) {
		// Thin wrapper: passes its arguments to doPosterPage and always returns null.
		doPosterPage(index,size,pid,listener);
		return null;
	}

	/**
	 * Thin wrapper over doPosterPages; the int type becomes that request's checkType parameter.
	 */
	public JSONObject getPosterPages(String index, String size, String pid, int type, CallbackListener listener) {
		doPosterPages(index,size,pid,type,listener);
		return null;
	}

	/**
	 * Thin wrapper over doPosterPagess; note that the argument order differs, with type first
	 * here.
	 */
	public JSONObject getPosterPagesss(String type, String index, String size, String pid,String location, String userId,CallbackListener listener) {
		doPosterPagess(type,index,size,pid,location,userId,listener);
		return null;
	}

	/**
	 * Same as the four-argument getPosterPage with pid set to null, so no pid parameter is sent.
	 */
	public JSONObject getPosterPage(final String index, final String size,final CallbackListener listener) {
		doPosterPage(index,size,null,listener);
		return null;
	}
	
	
	
	/**
	 * 获取首页帖子
	 * @param index
	 * @param size
	 * @param pid
	 * @param listener
	 * @return
	 */
	public JSONObject doPosterPage(final String index, final String size,final String pid,final CallbackListener listener){
		// Posts a form through HttpClientDS on a background thread and gives the raw JSONObject to
		// the listener, unlike doPosterPages, which parses it.
		new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				String url = "http://api.shop-backend.example:8080/xmen-server/indexListPage.action";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("index", index));
				params.add(new BasicNameValuePair("size", size));
				// The uid captured at construction is always sent; when the stored user info holds
				// an id, a second uid pair is added below, so the request can carry two uid
				// values.
				params.add(new BasicNameValuePair("uid", uid));
				
				// pid is optional; the three-argument getPosterPage passes null, and then the key
				// is left out entirely.
				if(pid != null){
					params.add(new BasicNameValuePair("pid", pid));
				}
				// The id and token are read from LoginInfoManage when the request runs, not at
				// construction.
				if(LoginInfoManage.getInstance().getUserInfo() !=null && LoginInfoManage.getInstance().getUserInfo().get("id") !=null ){
					String uid = LoginInfoManage.getInstance().getUserInfo().get("id").toString();
					params.add(new BasicNameValuePair("uid", uid));
				}
				
				if(LoginInfoManage.getInstance().getUserInfo() !=null && LoginInfoManage.getInstance().getUserInfo().get("token") !=null ){
					String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
					params.add(new BasicNameValuePair("token", token));
				}
				
				// HttpClientDS.post blocks until the response arrives, which is why it is called
				// inside doInBackground.
				JSONObject result = HttpClientDS.post(params, url);
				
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The token check comes first, so a token error is reported as a request to log in
				// again even when the body is otherwise non-empty.
				if(LoginInfoManage.getInstance().isTokenError(result)){
					//处理token错误
					listener.onError("请重新登录");	
				}else if(result != null&&result.length() >0 && listener != null){
					// The raw JSONObject is passed through unparsed; callers decode it themselves.
					listener.onCallback(result);
				}else{
					listener.onError("网络连接异常");
				}
			}
			
		}.execute();
		
		return null;
	}
	
	/**
	 * 按审核类型获取管理员的首页帖子
	 * @param index
	 * @param size
	 * @param pid
	 * @param type
	 * @param listener
	 * @return
	 */
	public JSONObject doPosterPages(String index, String size,String pid,final int type,final CallbackListener listener){
		// Relative path handed to AsyncHttpClientUtils.post together with the form parameters.
		String url = "manager/getManagerIndexPosterByCheckType.json";
		RequestParams params = new RequestParams();
		
		// checkType carries the caller's int type; pid is sent under the name managerId.
		params.put("checkType", type);
		params.put("index", index);
		params.put("size", size);
		params.put("managerId", pid);
		
		// onFailure reports a network error; onSuccess checks the token, then respStatus, then
		// code, and only then parses the list.
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Logs the status code, the parameters and the error body to help trace a failed
				// request.
				Log.i(TAG,"doPosterPages onFailure"+" statusCode = " + statusCode +" params = " + params + " errorResponse = " + errorResponse);
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG,"doPosterPages onSuccess "+" statusCode = "+ statusCode+" params = " + params +" response = " + response);
				// Order of checks: token state, then a null body, then a missing respStatus. Only
				// a body that passes all three reaches the code switch.
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("请重新登录");
				}else if(response == null){
					listener.onError("网络连接异常");
				}else if(!response.has("respStatus")){
					listener.onError("列表获取失败");
				}else{
					try {
						// getJSONObject throws JSONException when respStatus is not an object, and
						// that lands in the catch below as a list-fetch failure.
						JSONObject jsonCode = response.getJSONObject("respStatus");
						if(jsonCode != null && jsonCode.has("code")){
							int code = jsonCode.getInt("code");
							// Only code 100 leads to parsing; any other code is reported as a
							// list-fetch failure.
							switch (code) {
							case 100:
								List<PostInfo> post = new ArrayList<>();
								// response.get throws JSONException if indexPosterDTOs is absent.
								// A JSON null arrives as JSONObject.NULL, whose equals(null) is
								// true, so the second test filters it, and the third filters the
								// text "null".
								Object object = response.get("indexPosterDTOs");
								if(object != null && !object.equals(null) && !object.equals("null") ){
									PostInfo postInfo;
									int posterId;
									int userId;
									String userName;
									String headerPath;
									String posterContent;
									String price;
									int status;
									String sourceImage;
									String posterTime;
									String freight;	
									int posterLength;
									int shipType;
									String delivery;
									String minPrice;
									int isStick;
									String postTitle;
									
									 // hasMore is read as an int and copied into every PostInfo as
									 // posterLength; if it is missing, getInt throws and the whole
									 // page fails.
									 posterLength = response.getInt("hasMore");
										JSONArray array = response.getJSONArray("indexPosterDTOs");
										
										int length = array.length();
										// Builds one PostInfo per array element, in server order;
										// any element missing a required key such as id or content
										// throws and aborts the whole list.
										for(int i=0;i<length;i++){
											// id is required; the optional fields below fall back
											// to defaults such as ownerId 0, an empty userName and
											// an empty headerPath.
											posterId = array.getJSONObject(i).getInt("id");
											
											if(array.getJSONObject(i).has("ownerId")){
												userId = array.getJSONObject(i).getInt("ownerId");
											}else{
												userId = 0;
											}
											
											if(array.getJSONObject(i).has("userName")){
												userName = array.getJSONObject(i).getString("userName");
											}else{
												userName = "";
											}
											
											if(array.getJSONObject(i).has("headerPath")){
												headerPath = array.getJSONObject(i).getString("headerPath");
											}else{
												headerPath = "";
											}
											
											
											// content is required, with no default; getString
											// throws JSONException when it is absent.
											posterContent = array.getJSONObject(i).getString("content");
											if(array.getJSONObject(i).has("priceRange")){
												price = array.getJSONObject(i).getString("priceRange");
											}else{
												price = "";
											}
											
											// Every parsed post gets status 0 and a null source
											// image; neither is read from the response.
											status=0;
											sourceImage = null;
											
											// A missing freight becomes "0"; a JSON null read
											// through getString comes back as the text "null" and
											// is replaced further down.
											if(array.getJSONObject(i).has("freight")){
												freight = array.getJSONObject(i).getString("freight");
											}else{
												freight = "0";
											}
											
										  
											// A missing shipType defaults to 1, not 0.
											if(array.getJSONObject(i).has("shipType")){
												shipType = array.getJSONObject(i).getInt("shipType");
											}else{
												shipType = 1;
											}
											
											if(array.getJSONObject(i).has("delivery")){
												delivery = array.getJSONObject(i).getString("delivery");
											}else{
												delivery = "";
											}
											
											String fromType;
											// A missing fromType defaults to "2" before it is
											// passed to the PostInfo constructor.
											if(array.getJSONObject(i).has("fromType")){
												fromType = array.getJSONObject(i).getString("fromType");
											}else{
												fromType = "2";
											}
											
											// The constant 100 is passed as the eighth constructor
											// argument for every post.
											postInfo = new PostInfo(posterId, userId,userName, headerPath, posterContent, price,status, 100, sourceImage,fromType);
											postInfo.setDelivery(delivery);
											// The same priceRange text given to the constructor is
											// also set through setPrice.
											postInfo.setPrice(price);
											postInfo.setShipType(shipType);
											postInfo.setPosterLength(posterLength);
											// Normalises freight to a numeric string before
											// parsing; for example, "null" becomes "0" and yields
											// 0.0, and "12.5" yields 12.5.
											if(freight == null || freight.equals(null) || freight.equals("null")){
												freight = "0";
											} 
											postInfo.setFreight(Double.parseDouble(freight));
											
											int postType;
											if(array.getJSONObject(i).has("type")){
												postType = array.getJSONObject(i).getInt("type");
											}else{
												postType = 0;
											}
											
											// type 2 maps to postOrGood 2; any other value,
											// including 0, 1 or a missing type, maps to 0.
											switch (postType) {
											case 2://2.晒单 0,1.照片
												postInfo.setPostOrGood(2);
												break;
											default:
												postInfo.setPostOrGood(0);
												break;
											}
											
											// A missing title becomes an empty string; a JSON null
											// title would be kept as the text "null", because
											// getString returns a string here.
											if(array.getJSONObject(i).has("title")){
												postTitle = array.getJSONObject(i).getString("title");
												if(postTitle == null || postTitle.equals(null) ){
													postTitle = "";
												}
											}else{
												postTitle = "";
											}
											
											
											// shareNumber is set only when the key exists; "null"
											// becomes 0, so "15" gives 15 and "null" gives 0.
											if(array.getJSONObject(i).has("shareNumber")){
												String shareNumber = array.getJSONObject(i).getString("shareNumber");
												if(shareNumber == null || shareNumber.equals(null) || shareNumber.equals("null")){
													shareNumber = "0";
												}
												postInfo.setShareNumber(Integer.parseInt(shareNumber));	
											}
											
											postInfo.setPostTitle(postTitle);
											
											// A JSON null point sets the star number to "0"; when
											// the key is absent, the setter is never called.
											if(array.getJSONObject(i).has("point")){
												Object objectPoint = array.getJSONObject(i).get("point");
												if(objectPoint != null && !objectPoint.equals(null)){
													String point = array.getJSONObject(i).getString("point");
													postInfo.setStarNumber(point);
												}else{
													objectPoint = "0";
													postInfo.setStarNumber(objectPoint+"");
												}
												
											}
											
											// dateTime is copied as text without being parsed.
											if(array.getJSONObject(i).has("dateTime")){
												posterTime = array.getJSONObject(i).getString("dateTime");
												postInfo.setPosterTime(posterTime);
											}
											
											// A totalStock of zero or less marks the post as sold
											// out (1); for example, 0 gives 1 and 5 gives 0. A
											// JSON null gives 0, and an absent key leaves the
											// field unset.
											if(array.getJSONObject(i).has("totalStock")){
												
												Object objects = array.getJSONObject(i).get("totalStock");
												if(objects != null&& !objects.equals(null)){
													int status1 = array.getJSONObject(i).getInt("totalStock");
													if(status1 <= 0){
														postInfo.setIsSellOut(1);
													}else{
														postInfo.setIsSellOut(0);
													}
												}else{
													postInfo.setIsSellOut(0);
												} 
											}
											
											// minPrice and isStick are set only when present;
											// otherwise PostInfo keeps whatever it already held.
											if(array.getJSONObject(i).has("minPrice")){
												minPrice = array.getJSONObject(i).getString("minPrice");
												postInfo.setMinPrice(minPrice);
											}
											
											if(array.getJSONObject(i).has("isStick")){
												isStick = array.getJSONObject(i).getInt("isStick");
												postInfo.setIsStick(isStick);
											}
											
											
											// Each label is followed by two spaces, so ["a","b"]
											// becomes "a  b  " with tag 1. An empty or null list
											// gives tag 0, and an absent key leaves tag unset.
											if(array.getJSONObject(i).has("labelList")){
												Object objectTag = array.getJSONObject(i).get("labelList");
												if(objectTag != null && !objectTag.equals(null) && !objectTag.equals("null")){
													JSONArray jsonArrayLab = array.getJSONObject(i).getJSONArray("labelList");
													if(jsonArrayLab != null && jsonArrayLab.length() > 0){
														postInfo.setTag(1);
														StringBuffer buffer = new StringBuffer();
														int lengthLab = jsonArrayLab.length();
														for(int n = 0;n<lengthLab;n++){
															String value = jsonArrayLab.getString(n);
															buffer.append(value+"  ");
														}
														postInfo.setTagContent(buffer.toString());
													}else{
														postInfo.setTag(0);
													} 
												}else{
													postInfo.setTag(0);
												}
											}
											
											
											//图片列表
											if(array.getJSONObject(i).has("bigDataDTOs")){
												// The image list is built only when bigDataDTOs is a
												// real array; a JSON null or "null" leaves the post
												// without an image list.
												Object objectImage = array.getJSONObject(i).get("bigDataDTOs");
												if(objectImage != null && !objectImage.equals(null)&& !objectImage.equals("null")){
													JSONArray jsonArrayImage = array.getJSONObject(i).getJSONArray("bigDataDTOs");
													if(jsonArrayImage != null){
														List<ImageInfoBean> listImage = new ArrayList<>();
														int size = jsonArrayImage.length();
														// Every image needs id, width, height, bucket, uuid,
														// mimeType, size, path and labelDTOs; a missing key
														// throws and fails the whole page.
														for(int k=0;k<size;k++){
															ImageInfoBean imageInfoBean = new ImageInfoBean();
															JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
															int id = jsonImage.getInt("id");
															int width = jsonImage.getInt("width");
															int height = jsonImage.getInt("height");
															String bucket = jsonImage.getString("bucket");
															String uuid = jsonImage.getString("uuid");
															String mimeType = jsonImage.getString("mimeType");
															int sizes = jsonImage.getInt("size");
															String path = jsonImage.getString("path");
															
															// get rather than opt, so labelDTOs must be present
															// even if null; a null value still yields an empty
															// tag list.
															Object objectLable = jsonImage.get("labelDTOs");
															List<TagMessage> listTag = new ArrayList<>();
															if(objectLable != null && !objectLable.equals(null) && !objectLable.equals("null")){
																JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
																if(jsonArrayTag != null){
																	int sizeTag = jsonArrayTag.length();
																	for(int m=0;m<sizeTag;m++){
																		TagMessage tagMessage = new TagMessage();
																		JSONObject jsonTag = jsonArrayTag.getJSONObject(m);
																		String content = jsonTag.getString("labelContent");
																		String typeTag = jsonTag.getString("labelType");
																		// The tag's x comes from the label's width key and
																		// its y from its height key, both kept as strings.
																		String x = jsonTag.getString("width");
																		String y = jsonTag.getString("height");
																		
																		tagMessage.setContent(content);
																		tagMessage.setX(x);
																		tagMessage.setY(y);
																		tagMessage.setType(typeTag);
																		
																		listTag.add(tagMessage);
																	}
																	imageInfoBean.setListTag(listTag);
																}
																
															}else{
																imageInfoBean.setListTag(listTag);
															}
															
															imageInfoBean.setId(id);
															imageInfoBean.setWidth(width);
															imageInfoBean.setHeight(height);
															imageInfoBean.setBucket(bucket);
															imageInfoBean.setMimeType(mimeType);
															imageInfoBean.setSize(sizes);
															imageInfoBean.setUuid(uuid);
															imageInfoBean.setPath(path);
															
															listImage.add(imageInfoBean);
															
														}
														postInfo.setListImageInfoBean(listImage);
													}
												}
												
											}
											// The post is added only after all its optional parts
											// are set, so each listed PostInfo is complete.
											post.add(postInfo);
										}
										// The listener receives a List of PostInfo, not JSON; an
										// empty indexPosterDTOs array yields an empty list.
										listener.onCallback(post);
									
								}else{
									// A null indexPosterDTOs is treated as success with an empty
									// list rather than as an error.
									listener.onCallback(post);
								}
								
								break;

							default:
								listener.onError("列表获取失败");
								break;
							}
						}else{
							listener.onError("列表获取失败");
						}
					} catch (JSONException e) {
						// Any JSON shape mismatch during parsing ends up here and is reported as a
						// list-fetch failure.
						e.printStackTrace();
						Log.e(TAG,"doPosterPages JSONException"+e);
						listener.onError("列表获取失败");
					}
				}
			}
			
		});
		
		// Returns before the response arrives; the parsed list reaches the caller only through the
		// listener.
		return null;
		
		
	}
	
	/**
	 * Feed request that sends index, size, customerId and position, then parses the response with
	 * the same per-post rules as doPosterPages.
	 */
	public JSONObject doPosterPagess(String type,String index, String size,String pid,String location,String userId,final CallbackListener listener){
		RequestParams params = new RequestParams();
		params.put("index", index);
		params.put("size", size);
		params.put("customerId", userId);
		params.put("position", location);
		// Relative path handed to AsyncHttpClientUtils.post.
		String url = "poster/indexElsadex.json";
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG," doPosterPagess onFailure statusCode = " + statusCode +" params = " + params + " errorResponse = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				Log.i(TAG," doPosterPagess onSuccess statusCode = " + statusCode +" params = " + params  + " result = " + result);
				// A token problem is checked before anything else and turns into a request to log
				// in again.
				if(LoginInfoManage.getInstance().isTokenValid(result)){
					listener.onError("请重新登录");
				}else if(result != null&&result.length() >0 && listener != null){
					PostInfo postInfo;
					String posterContent;
					String posterTime;
					String price;
					int status;
					String sourceImage;
					int posterLength;
					String delivery;
					int shipType;
					String minPrice;
					int isStick;
					
					String freight;	
					String postTitle;
					
					int posterId;
					int ownerId;
					String headerPath;
					String userName;
					
					List<PostInfo> post = new ArrayList<>();
						
					try {
						// Unlike doPosterPages, a missing respStatus or a code other than 100
						// yields an empty list through onCallback, not an error.
						if(result == null || !result.has("respStatus") || result.getJSONObject("respStatus") == null || result.getJSONObject("respStatus").getInt("code") !=100){
							listener.onCallback(post);
							return;
						}
						// hasMore and indexPosterDTOs are both required; if either is missing,
						// getInt or getJSONArray throws and the catch reports a network error.
						posterLength = result.getInt("hasMore");
						JSONArray array = result.getJSONArray("indexPosterDTOs");
						
						int length = array.length();
						// Field defaults and normalisation match doPosterPages: ownerId 0,
						// shipType 1, fromType "2", freight "0", and postOrGood 2 only for type 2.
						for(int i=0;i<length;i++){
							posterId = array.getJSONObject(i).getInt("id");
							
							if(array.getJSONObject(i).has("ownerId")){
								ownerId = array.getJSONObject(i).getInt("ownerId");
							}else{
								ownerId = 0;
							}
							
							if(array.getJSONObject(i).has("userName")){
								userName = array.getJSONObject(i).getString("userName");
							}else{
								userName = "";
							}
							
							if(array.getJSONObject(i).has("headerPath")){
								headerPath = array.getJSONObject(i).getString("headerPath");
							}else{
								headerPath = "";
							}
							
							posterContent = array.getJSONObject(i).getString("content");
							if(array.getJSONObject(i).has("priceRange")){
								price = array.getJSONObject(i).getString("priceRange");
							}else{
								price = "";
							}
							
							status=0;
							sourceImage = null;
							
							if(array.getJSONObject(i).has("freight")){
								freight = array.getJSONObject(i).getString("freight");
							}else{
								freight = "0";
							}
							
						  
							if(array.getJSONObject(i).has("shipType")){
								shipType = array.getJSONObject(i).getInt("shipType");
							}else{
								shipType = 1;
							}
							
							if(array.getJSONObject(i).has("delivery")){
								delivery = array.getJSONObject(i).getString("delivery");
							}else{
								delivery = "";
							}
							
							String fromType;
							if(array.getJSONObject(i).has("fromType")){
								fromType = array.getJSONObject(i).getString("fromType");
								
							}else{
								fromType = "2";
								
							}
							
							// Built the same way as in doPosterPages, including the constant 100
							// argument and the zero status.
							postInfo = new PostInfo(posterId, ownerId,userName, headerPath, posterContent, price, status, 100, sourceImage,fromType);
							postInfo.setDelivery(delivery);
							postInfo.setPrice(price);
							postInfo.setShipType(shipType);
							postInfo.setPosterLength(posterLength);
							if(freight == null || freight.equals(null) || freight.equals("null")){
								freight = "0";
							} 
							// parseDouble receives either the server's freight text or "0" after
							// the null normalisation above.
							postInfo.setFreight(Double.parseDouble(freight));
							
							int postType;
							if(array.getJSONObject(i).has("type")){
								postType = array.getJSONObject(i).getInt("type");
							}else{
								postType = 0;
							}
							
							// Same mapping as doPosterPages: only type 2 gives postOrGood 2.
							switch (postType) {
							case 2://2.晒单 0,1.照片
								postInfo.setPostOrGood(2);
								break;
								
							default:
								postInfo.setPostOrGood(0);
								break;
							}
							
							if(array.getJSONObject(i).has("title")){
								postTitle = array.getJSONObject(i).getString("title");
								if(postTitle == null || postTitle.equals(null) ){
									postTitle = "";
								}
							}else{
								postTitle = "";
							}
							
							if(array.getJSONObject(i).has("shareNumber")){
								String shareNumber = array.getJSONObject(i).getString("shareNumber");
								
								if(shareNumber == null || shareNumber.equals(null) || shareNumber.equals("null")){
									shareNumber = "0";
								}
								postInfo.setShareNumber(Integer.parseInt(shareNumber));	
							}
							
							postInfo.setPostTitle(postTitle);
							
							if(array.getJSONObject(i).has("point")){
								Object objectPoint = array.getJSONObject(i).get("point");
								if(objectPoint != null && !objectPoint.equals(null)){
									String point = array.getJSONObject(i).getString("point");
									postInfo.setStarNumber(point);
								}else{
									objectPoint = "0";
									postInfo.setStarNumber(objectPoint+"");
								}
								
							}
							
							if(array.getJSONObject(i).has("dateTime")){
								posterTime = array.getJSONObject(i).getString("dateTime");
								
								postInfo.setPosterTime(posterTime);
								
							}
							// Sold-out flag as in doPosterPages: a stock of zero or less gives 1.
							if(array.getJSONObject(i).has("totalStock")){
								Object objects = array.getJSONObject(i).get("totalStock");
								if(objects != null&& !objects.equals(null)){
									int status1 = array.getJSONObject(i).getInt("totalStock");
									if(status1 <= 0){
										postInfo.setIsSellOut(1);
									}else{
										postInfo.setIsSellOut(0);
									}
								}else{
									postInfo.setIsSellOut(0);
								} 
							}
							
							if(array.getJSONObject(i).has("minPrice")){
								minPrice = array.getJSONObject(i).getString("minPrice");
								
								postInfo.setMinPrice(minPrice);
								
							}
							
							if(array.getJSONObject(i).has("isStick")){
								isStick = array.getJSONObject(i).getInt("isStick");
								
								postInfo.setIsStick(isStick);
								
							}
							// Labels are joined with two trailing spaces each, as in
							// doPosterPages.
							if(array.getJSONObject(i).has("labelList")){
								Object objectTag = array.getJSONObject(i).get("labelList");
								if(objectTag != null && !objectTag.equals(null) && !objectTag.equals("null")){
									JSONArray jsonArrayLab = array.getJSONObject(i).getJSONArray("labelList");
									if(jsonArrayLab != null && jsonArrayLab.length() > 0){
										postInfo.setTag(1);
										StringBuffer buffer = new StringBuffer();
										int lengthLab = jsonArrayLab.length();
										for(int n = 0;n<lengthLab;n++){
											String value = jsonArrayLab.getString(n);
											buffer.append(value+"  ");
										}
										postInfo.setTagContent(buffer.toString());
									}else{
										postInfo.setTag(0);
									} 
								}else{
									postInfo.setTag(0);
								}
								
							}
							
							//图片列表
							if(array.getJSONObject(i).has("bigDataDTOs")){
								// Images and their label tags are parsed exactly as in
								// doPosterPages, with the same required keys.
								Object objectImage = array.getJSONObject(i).get("bigDataDTOs");
								if(objectImage != null && !objectImage.equals(null)&& !objectImage.equals("null")){
									JSONArray jsonArrayImage = array.getJSONObject(i).getJSONArray("bigDataDTOs");
									if(jsonArrayImage != null){
										List<ImageInfoBean> listImage = new ArrayList<>();
										int size = jsonArrayImage.length();
										for(int k=0;k<size;k++){
											ImageInfoBean imageInfoBean = new ImageInfoBean();
											JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
											int id = jsonImage.getInt("id");
											int width = jsonImage.getInt("width");
											int height = jsonImage.getInt("height");
											String bucket = jsonImage.getString("bucket");
											String uuid = jsonImage.getString("uuid");
											String mimeType = jsonImage.getString("mimeType");
											int sizes = jsonImage.getInt("size");
											String path = jsonImage.getString("path");
											
											Object objectLable = jsonImage.get("labelDTOs");
											List<TagMessage> listTag = new ArrayList<>();
											if(objectLable != null && !objectLable.equals(null) && !objectLable.equals("null")){
												JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
												if(jsonArrayTag != null){
													int sizeTag = jsonArrayTag.length();
													for(int m=0;m<sizeTag;m++){
														TagMessage tagMessage = new TagMessage();
														JSONObject jsonTag = jsonArrayTag.getJSONObject(m);
														String content = jsonTag.getString("labelContent");
														String typeTag = jsonTag.getString("labelType");
														String x = jsonTag.getString("width");
														String y = jsonTag.getString("height");
														
														tagMessage.setContent(content);
														tagMessage.setX(x);
														tagMessage.setY(y);
														tagMessage.setType(typeTag);
														
														listTag.add(tagMessage);
													}
													imageInfoBean.setListTag(listTag);
												}
												
											}else{
												imageInfoBean.setListTag(listTag);
											}
											
											
											
											imageInfoBean.setId(id);
											imageInfoBean.setWidth(width);
											imageInfoBean.setHeight(height);
											imageInfoBean.setBucket(bucket);
											imageInfoBean.setMimeType(mimeType);
											imageInfoBean.setSize(sizes);
											imageInfoBean.setUuid(uuid);
											imageInfoBean.setPath(path);
											
											listImage.add(imageInfoBean);
											
										}
										postInfo.setListImageInfoBean(listImage);
									}
								}
								
							}
							post.add(postInfo);
							
						}
						
						// Delivered only after every element has parsed; any failure part way
						// through sends no partial list.
						listener.onCallback(post);
					} catch (JSONException e) {
						// A parse failure here is reported as a network error, not as a list-fetch
						// failure.
						Log.e(TAG, "JSONException: array"+e);
						listener.onError("网络连接异常");
						e.printStackTrace();
					}
					
				}else{
					listener.onError("网络连接异常");
				}
			}
			
		});
		
		return null;
	}

	/**
	 * Deletes one post by id and, when known, the logged-in customer id; on success the listener
	 * gets the whole response object.
	 */
	@Override
	public JSONObject deletePost(String postId, final CallbackListener listener) {
		
		String url = "poster/deletePoster.json";
		RequestParams params = new RequestParams();
	    params.put("pid", postId);
	    
	    Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
	    
	    // customerId is added only when the stored user info has an id; map.get("id")+"" turns any
	    // id type into text.
	    if(map != null&&map.containsKey("id")){
	    	String userId = map.get("id")+"";
	    	params.put("customerId", userId);   	
	    }

	    // The first callback to fire on success or failure decides which listener method is
	    // called.
	    AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "deletePost onFailure "+" statusCode = " + statusCode +" params = " + params + " result = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				Log.i(TAG, "deletePost onSuccess "+" statusCode = " + statusCode +" params = " + params + " result = " + result);
				// Checks run in this order: token, then a null body or missing respStatus, then
				// the code, then the result flag.
				if(LoginInfoManage.getInstance().isTokenValid(result)){
					listener.onError("请重新登录");
				}else if(result == null||!result.has("respStatus")){
					listener.onError("网络连接异常");
				}else{
					try {
						JSONObject jsonObject = result.getJSONObject("respStatus");
						if(jsonObject == null || !jsonObject.has("code")){
							listener.onError("网络连接异常");
						}else{
							int code = jsonObject.getInt("code");
							switch (code) {
							case 100:
								// Success needs both code 100 and result equal to 1; result 0 is
								// reported as a delete failure, and a missing result throws into
								// the catch.
								if(result.getInt("result") == 1){
									listener.onCallback(result);
								}else{
									listener.onError("删除失败");
								}
								
								break;

							default:
								listener.onError("删除失败");
								break;
							}
						}
						
					} catch (JSONException e) {
						// On a JSONException only the log records it; no listener method is
						// called.
						e.printStackTrace();
						Log.e(TAG, "JSONException deletePost:" + e);
					}
				}
			}
	    	
	    });
	    
	    
	    
		return null;
	}

	/**
	 * The userId argument is sent as customerId and the customerId argument as commentId.
	 */
	@Override
	public void deletePingLun(String userId, String customerId,
			final CallbackListener listener) {
		String url = "comment/deleteComment.json";
		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("commentId", customerId);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "deletePingLun onFailure"+" statusCode =" + statusCode +" params = " + params + " errorResponse = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "deletePingLun onSuccess"+" statusCode = " + statusCode +" params = " + params + " response = " + response);
				// Same check order as deletePost: token, null body, respStatus, code, then result.
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("请重新登录");
				}else if(response == null){
					listener.onError("网络连接异常");
				}else if(!response.has("respStatus")){
					listener.onError("评论删除失败");
				}else{
					try {
						JSONObject jsonCode = response.getJSONObject("respStatus");
						if(jsonCode == null || !jsonCode.has("code")){
							listener.onError("评论删除失败");
						}else{
							int code = jsonCode.getInt("code");
							switch (code) {
							case 100:
								// Success needs code 100 and result equal to 1.
								int result = response.getInt("result");
								if(result == 1){
									// onCallback receives the boxed int result, which is 1 here,
									// rather than the JSON object.
									listener.onCallback(result);
								}else{
									listener.onError("评论删除失败");
								}
								break;

							default:
								listener.onError("评论删除失败");
								break;
							}
						}
					} catch (JSONException e) {
						// As in deletePost, a JSONException is only logged; the listener hears
						// nothing.
						e.printStackTrace();
						Log.e(TAG, "deletePingLun JSONException"+e);
					}
					
				}
				
			}
			
			
		});

		
	} 
	
	/**
	 * Fetches label lists for one or more posts on a background thread; postId may hold several
	 * ids separated by semicolons.
	 */
	@Override
	public void tagMessage(final String postId,final CallbackListener listener) {
		new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				String url = "http://api.shop-backend.example:8080/xmen-server/android//obtainProperties.action";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("posterId", postId));
				// The token is added only when the stored user info holds one; the
				// construction-time uid is always sent.
				if(LoginInfoManage.getInstance().getUserInfo() !=null && LoginInfoManage.getInstance().getUserInfo().get("token") !=null ){
					String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
					params.add(new BasicNameValuePair("token", token));
				}
				params.add(new BasicNameValuePair("uid", uid));
				// Blocking form POST run inside doInBackground.
				JSONObject result = HttpClientDS.post(params, url);
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// isTokenError is checked before the null test, so it is called with a null result
				// as well.
				if(LoginInfoManage.getInstance().isTokenError(result)){
					listener.onError("请重新登录");
				}else if(result == null){
					listener.onError("网络连接异常");
				}else{
					try {
						// get throws when rel is absent, and the catch reports a data-fetch
						// failure; a JSON null rel is reported the same way.
						Object object = result.get("rel");
						if(object == null || object.equals(null)){
							listener.onError("数据获取失败");
						}else{
							List<PostInfo> list = new ArrayList<>();
							PostInfo postInfo;
							JSONArray array = result.getJSONArray("rel");
							String idPost;
							// The ids are split on ";" and paired with rel by position; for
							// example, "12;15" expects rel[0] to hold key "12" and rel[1] to hold
							// key "15".
							String[] arrayId = postId.split(";");
							//此处增加tagContent  和 tag 的内容
							int length = arrayId.length;
							int size;
							String value;
							StringBuffer buffer ;
							JSONArray jsonArray;
							
							for(int i=0;i<length;i++){
								postInfo = new PostInfo();
								idPost = arrayId[i];
								
								// get(i) throws when rel has fewer entries than there are ids,
								// which fails the whole call.
								Object isTag = array.get(i);
								if(isTag == null||isTag.equals(null)){
									postInfo.setTag(0);
									list.add(postInfo);
								}else{
									// The entry must contain the id as a key; if it is missing,
									// get throws, and a value that is not an array gives tag 0.
									Object o = array.getJSONObject(i).get(idPost);
									JSONArray m = null;
									if(!(o instanceof JSONArray)){
										postInfo.setTag(0);
										list.add(postInfo);
										continue;
										
									}else{
										m = array.getJSONObject(i).getJSONArray(idPost);
									}
									
									
									
									jsonArray = m;
									buffer = new StringBuffer();
									if(jsonArray != null){
										size = jsonArray.length();
										// Labels are joined with two trailing spaces; for example,
										// ["new","hot"] becomes "new  hot  ".
										for(int j=0;j<size;j++){
											value = jsonArray.getString(j);
											
											buffer.append(value+"  ");
										}
										
										postInfo.setTag(1);
										postInfo.setTagContent(buffer.toString());
										
										list.add(postInfo);
									}
									
								}
								
							}
							
							
							// The list holds one PostInfo per id, in id order; only tag and
							// tagContent are filled in.
							listener.onCallback(list);
							
							
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "tagMessage"+e);
						// Any mismatch between ids and rel entries ends here as a data-fetch
						// failure.
						listener.onError("数据获取失败");
						
					}
				}
				
			}
			
		}.execute();
	}
	
	/**
	 * 更改商品状态
	 * @param customerId
	 * @param posterId
	 * @param status
	 * @param listener
	 */
	@Override
	public void removeGood(String customerId,String posterId,int status, final CallbackListener listener) {
		
		// Sends ownerId, goodId and the target status; success depends on the changeResult field.
		String url = "poster/changeGoodStatus.json";
		RequestParams params = new RequestParams();
		params.put("ownerId", customerId);
		params.put("goodId", posterId);
		params.put("status", status);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "removeGood onFailure"+" statusCode = " + statusCode +" params = " + params + " result = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				Log.i(TAG, "removeGood onSuccess"+" statusCode = " + statusCode +" params = " + params + " result = " + result);
				if(LoginInfoManage.getInstance().isTokenValid(result)){
					listener.onError("请重新登录");
				}else if(result == null){
					listener.onError("网络连接异常");
				}else{
					try {
						// A missing respStatus, a code other than 100, a missing changeResult, or
						// a value other than 1 each produce an operation-failed error.
						if(!result.has("respStatus") || result.getJSONObject("respStatus") == null){
							listener.onError("操作失败");
						}else{
							JSONObject jsonCode = result.getJSONObject("respStatus");
							if(jsonCode.has("code") && jsonCode.getInt("code") == 100){
								if(!result.has("changeResult")){
									listener.onError("操作失败");
								}else{
									// Only changeResult equal to 1 passes the whole response to
									// onCallback.
									if(result.getInt("changeResult") == 1){
										listener.onCallback(result);
									}else{
										listener.onError("操作失败");
									}
								}
							}else{
								listener.onError("操作失败");
							}
						}
					} catch (JSONException e) {
						// A JSONException is only logged here; the listener gets no call.
						e.printStackTrace();
						Log.e(TAG, "JSONException removeGood:" + e);
					}
					
				}
			}
			
		});
		
		
	}

	@Override
	public void sellOut(String customerId, String posterId,int status,
			final CallbackListener listener) {
		
		// Same parameters as removeGood but a different path, and success is read from the result
		// field instead of changeResult.
		String url = "poster/changePosterStatus.json";
		RequestParams params = new RequestParams();
		params.put("ownerId", customerId);
		params.put("goodId", posterId);
		params.put("status", status);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "sellOut onFailure "+" statusCode = " + statusCode +" params = " + params + " result = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				Log.i(TAG, "sellOut onSuccess "+" statusCode = " + statusCode +" params = " + params + " result = " + result);
				if(LoginInfoManage.getInstance().isTokenValid(result)){
					listener.onError("请重新登录");
				}else if(result == null){
					listener.onError("网络连接异常");
				}else{
					try {
						if(!result.has("respStatus") || result.getJSONObject("respStatus") == null){
							listener.onError("操作失败");
						}else{
							JSONObject jsonCode = result.getJSONObject("respStatus");
							// Success needs code 100 and result equal to 1; every other outcome
							// gives an operation-failed error.
							if(jsonCode.has("code") && jsonCode.getInt("code") == 100){
								if(!result.has("result")){
									listener.onError("操作失败");
								}else{
									if(result.getInt("result") == 1){
										listener.onCallback(result);
									}else{
										listener.onError("操作失败");
									}
								}
							}else{
								listener.onError("操作失败");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "JSONException sellOut:" + e);
						// Unlike removeGood, a JSONException here also reports an operation
						// failure to the listener.
						listener.onError("操作失败");
					}
					
				}
			}
			
		});
	}

}
