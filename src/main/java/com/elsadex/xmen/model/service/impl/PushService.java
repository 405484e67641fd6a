/*
 * Implements IPushService. It posts message-center and private-message requests to the server and
 * turns each JSON reply into a call on the caller's CallbackListener. Most methods build
 * RequestParams and post a relative path through AsyncHttpClientUtils with a
 * JsonHttpResponseHandler. getVoice and clearPrivateMessage instead run HttpClientDS.post inside
 * an AsyncTask and read the result in onPostExecute. The handler-based methods check isTokenValid,
 * then a null reply, then respStatus.code, and only code 100 lets the body be read. The instance
 * shares context and uid, captured at construction, and a token field that the AsyncTask methods
 * overwrite on each run.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.jsonHelper;
import com.elsadex.xmen.model.service.IPushService;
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

public class PushService implements IPushService{
	private static final String TAG = "PushService";
	/**
	 * Form key that carries the user or customer id in every AsyncHttpClientUtils request built
	 * here.
	 */
	private static final String SEND_ID = "customerId";
    private static final String SEND_TYPE = "typeString";
    /**
     * Form key for the message id list sent by doMessage; the value is passed through as the
     * caller's string.
     */
    private static final String SEND_MESSAGE_ID = "messageIds";
    /**
     * Read once from the LoginInfoManage singleton when the service is constructed; it must be
     * initialized before uid, which is computed from it on the next field line.
     */
    private Context context = LoginInfoManage.getInstance().getContext();
    /**
     * Written from AsyncTask background threads in getVoice and clearPrivateMessage each time they
     * run, so its value is whatever the last task read from the user info map.
     */
    protected String token;
    /**
     * Captured at construction, so a service created before login keeps whatever uid
     * LoginInfoManage returned at that moment; it is sent as the uid pair in both AsyncTask
     * requests.
     */
    private String uid = LoginInfoManage.getInstance().getUid(context);

    /**
     * Syncs the message list from syncKey onward and delivers a List of MessageInfo through
     * onCallback. All failures go through onError. A real message carries tag 0, and a placeholder
     * carrying only hasMore and syncKey carries tag 1.
     */
    @Override
	public void contarstMessage(String userId, String synckey,
			final CallbackListener listener) {

		String url;
		url = "message/syncMessages.json";

		RequestParams params = new RequestParams();
		params.put(SEND_ID, userId);
		params.put("syncKey", synckey);
		
		// Both callbacks capture listener and params; params is only read for logging, after the
		// request has been sent.
		AsyncHttpClientUtils.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Transport or HTTP failure reports one fixed string; the same string is used
				// below for a null reply, so callers cannot tell the two apart.
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, " contarstMessage onFailure statusCode = " + statusCode
						+ " params = " + params + " errorResponse ="
						+ errorResponse);
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, " contarstMessage onSuccess statusCode = "
						+ statusCode + " params = " + params + " response = "
						+ response);
				

				// The token check runs before the null check and sends the re-login string
				// whenever isTokenValid returns true; no field of the reply is read in that case.
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
				} else if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				} else if(!response.has("respStatus")){
					listener.onError("\u6d88\u606f\u540c\u6b65\u5931\u8d25");
				}else {
					try {
						// getJSONObject throws JSONException rather than returning null when
						// respStatus is not an object, so that case ends in the catch below with
						// the sync-failure string.
						JSONObject jsonCode = response.getJSONObject("respStatus");
						if (jsonCode != null && jsonCode.has("code")) {
							int code = jsonCode.getInt("code");
							switch (code) {
							case 100:
								
									// hasMore and syncKey are read before messageDTOs, so a
									// code-100 reply missing either one fails the whole sync
									// through the catch block, even when messages are present.
									int hasMore = response.getInt("hasMore");
							
									String syncKey = response.getString("syncKey");
									// get throws if messageDTOs is absent, which also lands in the
									// catch; a present key may still hold JSON null or the literal
									// text "null".
									Object object = response.get("messageDTOs");
									// In org.json, JSONObject.NULL.equals(null) is true, so this
									// test rejects the JSON null sentinel as well as a Java null
									// and the string "null".
									if(object!=null&&!object.equals(null)&&!object.equals("null")){
									List<MessageInfo> list = new ArrayList<MessageInfo>();
									JSONArray jsonArray = response.getJSONArray("messageDTOs");
									int length = jsonArray.length();
									for (int i = 0; i < length; i++) {
										MessageInfo info = new MessageInfo();
										JSONObject jsonStr = jsonArray.getJSONObject(i);
										// Entries with isDelete 1 are skipped entirely and never
										// reach the list; any other value, including 0, is kept.
										int isDelete = jsonStr.getInt("isDelete");
										if(isDelete!=1){
										String messageId = jsonStr.getString("id");
										String senderId = jsonStr.getString("senderId");
										String senderHeadPath = jsonStr
												.getString("senderHeaderPath");
										String senderUserName = jsonStr
												.getString("senderName");
										String time = jsonStr.getString("time");
										String content = jsonStr.getString("content");
										String posterId = jsonStr
												.getString("posterId");
										String status = jsonStr.getString("status");
										String type = jsonStr.getString("type");
										int contentType = jsonStr.getInt("contentType");
										
										info.setMessageId(messageId);
										info.setOwnerId(senderId);
										info.setHeaderPath(senderHeadPath);
										info.setOwnerName(senderUserName);
										info.setMessageTime(time);
										info.setMessageBody(content);
										info.setPostId(posterId);
										info.setMessageStauts(status);
										info.setMessageType(type);
										info.setContentType(contentType);
										info.setIsDelete(isDelete);
										info.setHasMore(hasMore);
										info.setSyncKey(syncKey);
										// Tag 0 marks a real message, as opposed to the tag-1
										// placeholder added when no message survives the filter.
										info.setTag(0);
										// Types 1 through 5 and 8 get poster owner, content and
										// type. They also get at most one poster image, so
										// listImage never holds more than one entry.
										if(type.equals("1")|| type.equals("2")|| type.equals("3")|| type.equals("4")|| type.equals("5")|| type.equals("8")){
											info.setPostName(jsonHelper.hasAndGetString(jsonStr, "posterOwnerName"));
											info.setPostContent(jsonHelper.hasAndGetString(jsonStr, "posterContent"));
											info.setPosterType(jsonHelper.hasAndGetString(jsonStr, "posterType"));
											Object objectImage = jsonStr.get("posterBigDataDTO");
											// Same three-way null test as for messageDTOs; when
											// the poster image is absent, setListImage is never
											// called for this message.
											if(objectImage!=null&&!objectImage.equals("null")&&!objectImage.equals(null)){
												List<ImageInfoBean> listImage = new ArrayList<ImageInfoBean>();
												ImageInfoBean imageInfoBean = new ImageInfoBean();
												JSONObject jsonImage = jsonStr.getJSONObject("posterBigDataDTO");
												int id = jsonImage.getInt("id");
												int width = jsonImage.getInt("width");
												int height = jsonImage.getInt("height");
												String bucket = jsonImage.getString("bucket");
												String uuid = jsonImage.getString("uuid");
												String mimeType = jsonImage.getString("mimeType");
												int sizes = jsonImage.getInt("size");
												String path = jsonImage.getString("path");
												
												// get throws when labelDTOs is missing, so an image
												// without that key fails the whole sync; a
												// null-valued key just yields an empty tag list.
												Object objectLable = jsonImage.get("labelDTOs");
												List<TagMessage> listTag = new ArrayList<TagMessage>();
												if (objectLable == null || objectLable.equals(null)
														|| objectLable.equals("null")) {
													imageInfoBean.setListTag(listTag);
												} else {
													JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
													if (jsonArrayTag != null) {
														int sizeTag = jsonArrayTag.length();
														for (int m = 0; m < sizeTag; m++) {
															TagMessage tagMessage = new TagMessage();
															JSONObject jsonTag = jsonArrayTag
																	.getJSONObject(m);
															String contents = jsonTag
																	.getString("labelContent");
															String typeTag = jsonTag
																	.getString("labelType");
															// The label's width and height strings are stored as
															// the tag's X and Y unchanged, with no conversion to
															// numbers.
															String x = jsonTag.getString("width");
															String y = jsonTag.getString("height");
															tagMessage.setContent(contents);
															tagMessage.setX(x);
															tagMessage.setY(y);
															tagMessage.setType(typeTag);
															listTag.add(tagMessage);
														}
														imageInfoBean.setListTag(listTag);
													}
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
												info.setListImage(listImage);
											
											}
										
										}
										// Type 10 gets receiver name, header path and id. For
										// contentType 0 or 1 it also gets the big-data path, when
										// present.
										if (type.equals("10")) {
											info.setReceiveName(jsonHelper.hasAndGetString(jsonStr, "toName"));
											info.setReceiveHeadPath(jsonHelper.hasAndGetString(jsonStr, "toHeaderPath"));
											info.setReceiveId(jsonHelper.hasAndGetString(jsonStr, "toId"));
											if(contentType==0||contentType==1){
											Object objectImage = jsonStr.get("messageBigDataDTO");
											if(objectImage!=null&&!objectImage.equals(null)&&!objectImage.equals("null")){
												JSONObject jsonImage = jsonStr.getJSONObject("messageBigDataDTO");
												if(jsonImage!=null){															
													String path = jsonImage.getString("path");
													
													// The stored value is the path string taken from
													// messageBigDataDTO, not its id.
													info.setBigDataId(path);
												}
											}
											
											}
											
										}
										
										
										// Only messages that passed the isDelete filter are added,
										// whatever their type; messages of types outside the two
										// branches keep only the common fields.
										list.add(info);
											
										} 


									}
									// Example: hasMore 1, syncKey "k" and one entry with isDelete
									// 1 give an empty list, so a single MessageInfo with tag 1,
									// hasMore 1 and syncKey "k" is delivered instead.
									if(list.size()==0){
										MessageInfo  messageInfo = new MessageInfo();
										messageInfo.setHasMore(hasMore);
										messageInfo.setSyncKey(syncKey);
										messageInfo.setTag(1);
										list.add(messageInfo);
									}
									
									// Any JSONException inside the loop skips this call, so the
									// caller gets either a complete list or an error, never a
									// partial list.
									listener.onCallback(list);
									
									}
								
								// This is the exact complement of the earlier check, so a code-100
								// reply calls onCallback exactly once, either with parsed messages
								// or with the tag-1 placeholder.
								if(object==null||object.equals(null)||object.equals("null")){
									List<MessageInfo> list = new ArrayList<MessageInfo>();
									MessageInfo  messageInfo = new MessageInfo();
									messageInfo.setHasMore(hasMore);
									messageInfo.setSyncKey(syncKey);
									messageInfo.setTag(1);
									list.add(messageInfo);
									listener.onCallback(list);
								}
								break;
                            // Code 7102 is reported as the numeric code in text, for example
                            // "7102", instead of a message string, so callers can match on it.
                            case 7102:
							 //消息同步错误
							listener.onError(code+"");
								break;

							default:	
							// Any other respStatus code, including success codes other than 100,
							// ends as the generic sync-failure string.
							listener.onError("\u6d88\u606f\u540c\u6b65\u5931\u8d25");
								break;
							}
						}else {
							listener.onError("\u6d88\u606f\u540c\u6b65\u5931\u8d25");
						}
						

					} catch (JSONException e) {
						// The exception is printed and logged before the listener hears about it.
						e.printStackTrace();
						Log.e(TAG, "contarstMessage JSONException" + e);
						listener.onError("\u6d88\u606f\u540c\u6b65\u5931\u8d25");
					}
				}

			}

		});

	}

	/**
	 * Posts an update on one or more messages, with type sent as op. On code 100 with result 1 it
	 * calls onCallback with the Integer 1.
	 */
	@Override
	public void doMessage(String userId, String messageId, String type,
			final CallbackListener listener) {

		String url;
		url = "message/updateMessages.json";

		RequestParams params = new RequestParams();
		params.put(SEND_ID, userId);
		// messageId is sent as given; joining several ids into one string is the caller's job.
		params.put(SEND_MESSAGE_ID, messageId);
		params.put("op", type);
		
		AsyncHttpClientUtils.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, " doMessage onFailure statusCode = " + statusCode
						+ " params = " + params + " errorResponse ="
						+ errorResponse);
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, " doMessage onSuccess statusCode = "
						+ statusCode + " params = " + params + " response ="
						+ response);
				

				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
				} else if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				} else if(!response.has("respStatus")){
					// The error wording depends only on type: "1" picks one string, and any other
					// value, null included, picks the other. Every failure branch below repeats
					// this choice.
					if(type!=null&&type.equals("1")){
						listener.onError("\u6d88\u606f\u5220\u9664\u5931\u8d25");
					}else {
						listener.onError("\u6d88\u606f\u8ddf\u65b0\u5931\u8d25");
					}
				}else {
					try {
						JSONObject jsonCode = response.getJSONObject("respStatus");
						if (jsonCode != null && jsonCode.has("code")) {
							int code = jsonCode.getInt("code");
							switch (code) {
							case 100:

								// A missing result field throws and is reported through the catch
								// with the same type-based string.
								int result = response.getInt("result");
								if(result==1){
									listener.onCallback(result);
								}else {
									if(type!=null&&type.equals("1")){
										listener.onError("\u6d88\u606f\u5220\u9664\u5931\u8d25");
									}else {
										listener.onError("\u6d88\u606f\u8ddf\u65b0\u5931\u8d25");
									}
								}
							
								break;


							default:
								if(type!=null&&type.equals("1")){
									listener.onError("\u6d88\u606f\u5220\u9664\u5931\u8d25");
								}else {
									listener.onError("\u6d88\u606f\u8ddf\u65b0\u5931\u8d25");
								}
								break;
							}
						}else {
							if(type!=null&&type.equals("1")){
								listener.onError("\u6d88\u606f\u5220\u9664\u5931\u8d25");
							}else {
								listener.onError("\u6d88\u606f\u8ddf\u65b0\u5931\u8d25");
							}
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "doMessage JSONException" + e);
						if(type!=null&&type.equals("1")){
							listener.onError("\u6d88\u606f\u5220\u9664\u5931\u8d25");
						}else {
							listener.onError("\u6d88\u606f\u8ddf\u65b0\u5931\u8d25");
						}
					}
				}

			}

		});

	}

	/**
	 * Clears the user's messages and reports result 1 through onCallback. The type argument is not
	 * placed in the request; only the customer id is sent.
	 */
	@Override
	public void clearMessage(String userId, String type,
			final CallbackListener listener) {

			String url;
			url = "message/deleteMessage.json";

			RequestParams params = new RequestParams();
			params.put(SEND_ID, userId);
			
			
			AsyncHttpClientUtils.post(url,params,new JsonHttpResponseHandler(){
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					Log.i(TAG, " clearMessage onFailure statusCode = " + statusCode
							+ " params = " + params + " errorResponse ="
							+ errorResponse);
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, " clearMessage onSuccess statusCode = "
							+ statusCode + " params = " + params + " response ="
							+ response);
					
		
					// Same order as the other handlers: token check, null reply, missing
					// respStatus, then the code switch.
					if (LoginInfoManage.getInstance().isTokenValid(response)) {
						listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					} else if (response == null) {
						listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					} else if(!response.has("respStatus")){
						listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
					}else {
						try {
							JSONObject jsonCode = response.getJSONObject("respStatus");
							if (jsonCode != null && jsonCode.has("code")) {
								int code = jsonCode.getInt("code");
								switch (code) {
								case 100:
		
									// Only result 1 counts as cleared; any other value gets the
									// clear-failure string.
									int result = response.getInt("result");
									if(result==1){
										listener.onCallback(result);
									}else {
										listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
									}
								
									break;

								default:
									listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
									break;
								}
							}else {
								listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "clearMessage JSONException" + e);
							listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
						}
					}

				}

			});
			
		}

	/**
	 * Sends a private message whose body is data serialized with toString. On success the caller
	 * gets a PostInfo holding the server-assigned id and time.
	 */
	@Override
	public void setContent(String customerId, JSONObject data,
			final CallbackListener listener) {


			String url;
			url = "message/sendPrivateMessage.json";

			RequestParams params = new RequestParams();
			params.put(SEND_ID, customerId);
			// Calling toString on a null data throws NullPointerException here, before any request
			// is made or any listener call.
			params.put("data", data.toString());
		
			
			AsyncHttpClientUtils.post(url,params,new JsonHttpResponseHandler(){
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					Log.i(TAG, " setContent onFailure statusCode = " + statusCode
							+ " params = " + params + " errorResponse ="
							+ errorResponse);
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, " setContent onSuccess statusCode = "
							+ statusCode + " params = " + params + " response ="
							+ response);
					
		
					if (LoginInfoManage.getInstance().isTokenValid(response)) {
						listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					} else if (response == null) {
						listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					} else if(!response.has("respStatus")){
						// Every failure after the token and null checks, including a
						// JSONException, uses this one send-failure string.
						listener.onError("\u79c1\u4fe1\u53d1\u9001\u5931\u8d25");
					}else {
						try {
							JSONObject jsonCode = response.getJSONObject("respStatus");
							if (jsonCode != null && jsonCode.has("code")) {
								int code = jsonCode.getInt("code");
								switch (code) {
								case 100:
		
									int result = response.getInt("result");
									if(result==1){
										//发送成功
										int id = response.getInt("id");
										String time = response.getString("time");
									   // Only id and time are filled in; the rest of PostInfo is
									   // left at its defaults.
									   PostInfo postInfo = new PostInfo();
									   postInfo.setId(id);
									   postInfo.setTime(time);
									   listener.onCallback(postInfo);
									}else {
										listener.onError("\u79c1\u4fe1\u53d1\u9001\u5931\u8d25");
									}
								
									break;

								default:
								
									listener.onError("\u79c1\u4fe1\u53d1\u9001\u5931\u8d25");
									break;
								}
							}else {
								listener.onError("\u79c1\u4fe1\u53d1\u9001\u5931\u8d25");
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "setContent JSONException" + e);
							listener.onError("\u79c1\u4fe1\u53d1\u9001\u5931\u8d25");
						}
					}

				}

			});

		
	}
	
	/**
	 * Fetches voice data for one message id on a background thread and passes the raw JSONObject
	 * from HttpClientDS to onCallback without reading respStatus.
	 */
	@Override
	public void getVoice(final String id,final CallbackListener listener) {
		// A null id starts no task, and the listener is never called.
		if(id!=null)
		new AsyncTask<String, Void, JSONObject>() {
			// Runs off the main thread, so the blocking HttpClientDS.post call is allowed here.
			@Override
			protected JSONObject doInBackground(String... params) {
					Map<String, Object> map = LoginInfoManage.getInstance()
							.getUserInfo();
					if (map != null) {

						// Only the shared token field is refreshed; the request below sends just
						// id and uid.
						token = map.get("token").toString();

					}
					String URL = "http://api.example:8080/xmen-server/android/getVoice.action";
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					BasicNameValuePair msgId = new BasicNameValuePair("id", id);
					list.add(msgId);
					list.add(new BasicNameValuePair("uid", uid));
					JSONObject result = HttpClientDS.post(list, URL);
					return result;
				}

				@Override
				protected void onPostExecute(JSONObject result) {

					// onPostExecute runs on the main thread, so listener calls from here can touch
					// the UI. This path uses isTokenError, not the isTokenValid check used by the
					// handler-based methods.
					if (LoginInfoManage.getInstance().isTokenError(result)) {//登陆失效
						listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					} else if (result == null) {
						listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");

					} else {

						listener.onCallback(result);

					}

				}
			}.execute();                                     
		
			
		
	}
	/**
	 * Clears the private conversation between customerId and otherId. The result is judged by the
	 * status string in the reply, not by respStatus.
	 */
	@Override
	public void clearPrivateMessage(final String customerId,final String otherId,final CallbackListener listener) {
		
		// Any null argument returns at once with no request and no callback, since there is no
		// listener that could be told.
		if(customerId==null||otherId==null||listener==null)
			return;
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
					Map<String, Object> map = LoginInfoManage.getInstance()
							.getUserInfo();
					if (map != null) {

						// Sets the shared token field just before it is copied into the request
						// below, in the same background call.
						token = map.get("token").toString();

					}
					String URL = "http://api.example:8080/xmen-server/android/clearPrivateMessage.action";
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					BasicNameValuePair msgId = new BasicNameValuePair("customerId", customerId);
					BasicNameValuePair sengType = new BasicNameValuePair("otherId", otherId);
					list.add(sengType);
					// The token pair is built from the field written a few lines above, whatever
					// the last task stored there.
					BasicNameValuePair tokens = new BasicNameValuePair("token",
							token);
					list.add(tokens);
					list.add(msgId);
					list.add(new BasicNameValuePair("uid", uid));
					JSONObject result = HttpClientDS.post(list, URL);
					return result;
				}

				@Override
				protected void onPostExecute(JSONObject result) {

					if (LoginInfoManage.getInstance().isTokenError(result)) {//登陆失效
						listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					} else if (result == null) {
						listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					} else if (result != null) {

						String status ;
						try {
							// getString throws when status is missing, and the exception is caught
							// below as an error.
							status = result.getString("status");
							if(status!=null){
								// Integer.valueOf throws NumberFormatException for non-numeric
								// text; the broad catch turns it into the same error string as
								// status 1.
								switch (Integer.valueOf(status)) {
								case 0://成功
									// Status 0 passes the status text "0" to onCallback; status 1
									// and every other number report the same error.
									listener.onCallback(status);
									break;
								case 1:
									listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
									break;

								default:
									listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
									break;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "Exception + clearPrivateMessage" + e);
							listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
							e.printStackTrace();
						}
						

					}

				}
			}.execute();                                     
		
			
	}


	/**
	 * Posts an update on the private conversation with toCustomerId, with type as op and syncKey.
	 * On code 100 with result 1 it calls onCallback with the Integer 1.
	 */
	@Override
	public void updatePrivateMessage(String customerId, String toCustomerId,
			String syncKey,final int type,final CallbackListener listener) {
		
		String url;
		url = "message/updatePrivateMessages.json";

		RequestParams params = new RequestParams();
		params.put(SEND_ID, customerId);
		params.put("toCustomerId", toCustomerId);
		// type is sent as a number. It also picks the error wording: 1 and 2 each have their own
		// string.
		params.put("op", type);
		params.put("syncKey", syncKey);
		
		AsyncHttpClientUtils.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, " updatePrivateMessage onFailure statusCode = " + statusCode
						+ " params = " + params + " errorResponse ="
						+ errorResponse);
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, " updatePrivateMessage onSuccess statusCode = "
						+ statusCode + " params = " + params + " response ="
						+ response);
				

				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
				} else if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				} else if(!response.has("respStatus")){
					// For any type other than 1 or 2, this branch and every failure branch below
					// call neither onError nor onCallback. Example: type 3 with code 100 and
					// result 0 leaves the listener silent.
					if(type==1){
						listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
					}else if(type==2){
						listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
					}
				}else {
					try {
						JSONObject jsonCode = response.getJSONObject("respStatus");
						if (jsonCode != null && jsonCode.has("code")) {
							int code = jsonCode.getInt("code");
							switch (code) {
							case 100:

								int result = response.getInt("result");
								if(result==1){
									listener.onCallback(result);
								}else {
									if(type==1){
										listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
									}else if(type==2){
										listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
									}
								}
							
								break;


							default:
								if(type==1){
									listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
								}else if(type==2){
									listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
								}
								break;
							}
						}else {
							if(type==1){
								listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
							}else if(type==2){
								listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
							}
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "updatePrivateMessage JSONException" + e);
						if(type==1){
							listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
						}else if(type==2){
							listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
						}
					}
				}

			}

		});

	}
	
	/**
	 * Posts an update on all messages of the given types since key, with op as the operation. On
	 * code 100 with result 1 it calls onCallback with the Integer 1.
	 */
	@Override
	public void updateMessage(String userId, String key, String types,
			final int op,final CallbackListener listener) {
		
		String url;
		url = "message/updateMessagesByType.json";

		RequestParams params = new RequestParams();
		params.put(SEND_ID, userId);
		// types is sent as the caller's string, with no parsing or checking here.
		params.put("types", types);
		params.put("op", op);
		params.put("syncKey", key);
		
		AsyncHttpClientUtils.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, " updateMessage onFailure statusCode = " + statusCode
						+ " params = " + params + " errorResponse ="
						+ errorResponse);
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, " updateMessage onSuccess statusCode = "
						+ statusCode + " params = " + params + " response ="
						+ response);
				

				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
				} else if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				} else if(!response.has("respStatus")){
					// This branch and the catch below use the message clear and sync strings. As
					// in updatePrivateMessage, an op other than 1 or 2 reaches no listener call on
					// any failure path.
					if(op==1){
						listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
					}else if(op==2){
						listener.onError("\u6d88\u606f\u540c\u6b65\u5931\u8d25");
					}
				}else {
					try {
						JSONObject jsonCode = response.getJSONObject("respStatus");
						if (jsonCode != null && jsonCode.has("code")) {
							int code = jsonCode.getInt("code");
							switch (code) {
							case 100:

								int result = response.getInt("result");
								if(result==1){
									listener.onCallback(result);
								}else {
									// The result-not-1, unknown-code and missing-code branches
									// send the strings that updatePrivateMessage uses, not the
									// message strings used for a missing respStatus.
									if(op==1){
										listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
									}else if(op==2){
										listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
									}
								}
							
								break;


							default:
								if(op==1){
									listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
								}else if(op==2){
									listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
								}
								break;
							}
						}else {
							if(op==1){
								listener.onError("\u79c1\u4fe1\u6e05\u7a7a\u5931\u8d25");
							}else if(op==2){
								listener.onError("\u79c1\u4fe1\u540c\u6b65\u5931\u8d25");
							}
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "updateMessage JSONException" + e);
						// A JSONException returns to the message clear and sync strings used for a
						// missing respStatus.
						if(op==1){
							listener.onError("\u6d88\u606f\u6e05\u7a7a\u5931\u8d25");
						}else if(op==2){
							listener.onError("\u6d88\u606f\u540c\u6b65\u5931\u8d25");
						}
					}
				}

			}

		});

	}


}
