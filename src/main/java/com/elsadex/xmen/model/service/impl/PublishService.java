/*
 * Sends publishing, image, comment and search requests to the backend and fetches district,
 * street, delivery-time and unlisted-goods data, reporting every outcome to a CallbackListener as
 * either onCallback(result) or onError(message). Two transport styles are used. The AsyncTask
 * methods refresh the shared token field from LoginInfoManage on a worker thread, post name/value
 * pairs through HttpClientDS, and judge the reply in onPostExecute. The other methods post
 * RequestParams through AsyncHttpClientUtils with a JsonHttpResponseHandler and accept a reply
 * only when respStatus.code is 100, mapping most payloads onto beans with the shared Gson
 * instance. uploadImage differs from both: it hands a token and key to UploadManager and reads the
 * upload result itself.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.AddressInfoBean;
import com.elsadex.xmen.common.entity.AreasInfoBean;
import com.elsadex.xmen.common.entity.DeliveryTimeInfoBean;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.UserInfoBean;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IPublishService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method returns immediately; results arrive later through the listener. No method
 * here returns a value or throws to its caller.
 */
public class PublishService implements IPublishService {
	private static final String TAG = "PublishService";
	/**
	 * Last login token seen by any AsyncTask request. Each background step overwrites it from
	 * LoginInfoManage's user info before reading it back. When that info is null, the value left
	 * by an earlier call is sent, or null if there was none.
	 */
	protected String token;
	/**
	 * Form key under which GetPublishInfo sends the post id.
	 */
	private static final String Id ="id";
	private Context context;
	/**
	 * User id read once in the constructor and appended as the "uid" pair to every AsyncTask
	 * request. It is not re-read later.
	 */
	private String uid;
	/**
	 * Single Gson instance reused by uploadImage and the lookup methods to turn JSON text into
	 * beans and bean lists.
	 */
	private Gson gson;
	/**
	 * Context and uid come from the LoginInfoManage singleton at construction time. A uid that
	 * changes afterwards is not seen by this instance, so create a new service to pick it up.
	 */
	public PublishService(){
		 context = LoginInfoManage.getInstance().getContext();
		 uid = LoginInfoManage.getInstance().getUid(context);
		 gson = new Gson();
	}
	

	/**
	 * Loads one post with its author's name, avatar path, content, price and source image. A null
	 * postId or listener returns without any callback. Pairs are sent in the order uid, id, token.
	 */
	@Override
	public void GetPublishInfo(final String postId,
			final CallbackListener listener) {
		if (postId == null || listener == null) {
			return;
		}
		// doInBackground runs on a worker thread and onPostExecute on the main thread, so listener
		// calls happen on the UI thread. execute gets an empty array because all inputs come from
		// captured final variables, not from params.
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				Map<String, Object> mData = LoginInfoManage.getInstance()
						.getUserInfo();
				// The token is refreshed before the pairs are built, so the request carries the
				// token current at send time rather than at construction.
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				BasicNameValuePair id = new BasicNameValuePair(Id,
						postId);
				BasicNameValuePair token = new BasicNameValuePair("token"
						, PublishService.this.token);
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				nameValuePairs.add(id);
				nameValuePairs.add(token);
				JSONObject result = null;
				try {
					// Any exception from the post is logged and leaves result null, which
					// onPostExecute then reports as a network error.
					result = HttpClientDS.post(nameValuePairs, "http://service.example:8080/xmen-server/findCustomerByposterId.action");
				} catch (Exception e) {
					Log.e(TAG, "Exception:" + e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// A token error takes priority over every other outcome and yields the re-login
				// message. Only after that check is a null result reported as a network error.
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null) {
						listener.onError("网络连接异常");
					} else {
						// All seven keys are required. A missing key, or a non-numeric id or
						// customerId, makes getInt/getString throw, and the caller gets a network
						// error instead of a partly filled PostInfo.
						try {
							int posterId = result.getInt("id");
							int customerId = result.getInt("customerId");
							String userName = result.getString("username");
							String headerPath = result.getString("headerPath");
							String content = result.getString("content");
							String price = result.getString("posterPrice");
							String sourceImage = result.getString("sourceImage");
							PostInfo postInfo = new PostInfo();
							postInfo.setPosterId(posterId);
							postInfo.setCustomerId(customerId);
							postInfo.setUserName(userName);
							postInfo.setHeaderPath(headerPath);
							postInfo.setPosterContent(content);
							postInfo.setPrice(price);
							postInfo.setSourceImage(sourceImage);
							listener.onCallback(postInfo);
						} catch (Exception e) {
							Log.e(TAG, "Exception:" + e);
							listener.onError("网络连接异常");
						}
					}
				}
			}
		}

		.execute(new String[0]);
	}

	/**
	 * Searches tags matching mString for userId and type. A null userId or mString returns without
	 * a callback. The listener must be non-null, because onPostExecute calls it unconditionally.
	 */
	@Override
	public void searchHotWorld(String userId, String type, final String mString,
			final CallbackListener listener) {
		if (userId == null || mString == null)
			return;

		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				// 获取token
				Map<String, Object> mData = LoginInfoManage.getInstance()
						.getUserInfo();
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				BasicNameValuePair customerId = new BasicNameValuePair(
						"customerId", userId);
				BasicNameValuePair mtoken = new BasicNameValuePair("token",
						PublishService.this.token);
				BasicNameValuePair mtype = new BasicNameValuePair("type",
						type);
				nameValuePairs.add(customerId);
				nameValuePairs.add(mtoken);
				nameValuePairs.add(mtype);
				// The tag text is URL-encoded as UTF-8 before it is added; for example, "a b"
				// becomes "a+b". If the encoding failed, the tagText pair would be left out and
				// the request sent without it.
				try {
					nameValuePairs.add(new BasicNameValuePair("tagText",
							URLEncoder.encode(mString, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.e(TAG, "UnsupportedEncodingException searchHotWorld:"
							+ e);
				}
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				String mUrl = "http://service.example:8080/xmen-server/android/tagSearch.action";
				JSONObject result = HttpClientDS.post(nameValuePairs, mUrl);
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					// An empty JSON object is treated the same as a null result.
					if (result == null || result.length() <= 0) {
						listener.onError("网络连接异常");
					} else {
						List<String> mList = new ArrayList<String>();
						try {
							// get throws JSONException when tagList is absent, which ends in the
							// network-error branch. A JSON null value equals null under org.json,
							// so it produces an empty list through onCallback instead.
							Object mTag = result.get("tagList");
							if (mTag == null || mTag.equals(null)) {
								listener.onCallback(mList);
							} else {
								JSONArray mJSONArray = result
										.getJSONArray("tagList");
								int mLength = mJSONArray.length();
								// Each element must be an object with a string "properties" field.
								// For example, [{"properties":"x"},{"properties":"y"}] yields
								// ["x","y"] in array order, and one bad element fails the whole
								// response.
								for (int i = 0; i < mLength; i++) {
									JSONObject mJSONObject;
									mJSONObject = mJSONArray.getJSONObject(i);
									String mRes = mJSONObject
											.getString("properties");
									mList.add(mRes);
								}
								listener.onCallback(mList);
							}
						} catch (JSONException e) {
							Log.e(TAG, "JSONException searchHotWorld:" + e);
							e.printStackTrace();
							listener.onError("网络连接异常");
						}
					}
				}
			}
		}.execute(new String[0]);
	}

	@Override
	public void sendPrice(String userId, String price,
			CallbackListener listener) {
		
	}

	/**
	 * Posts jsonObject as requestJson together with pic. jsonObject must be non-null, because its
	 * toString is called in the background step.
	 */
	@Override
	public void sendImages(final JSONObject jsonObject, final Object pic,
			final CallbackListener listener) {
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				// 获取token
				Map<String, Object> mData = LoginInfoManage.getInstance()
						.getUserInfo();
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// pic is turned into text by string concatenation, so a null pic is sent as the
				// four-letter text "null".
				BasicNameValuePair customerId = new BasicNameValuePair("pic",
						pic + "");
				BasicNameValuePair mtoken = new BasicNameValuePair("token",
						PublishService.this.token);
				BasicNameValuePair mtype = new BasicNameValuePair(
						"requestJson", jsonObject.toString());

				nameValuePairs.add(customerId);
				nameValuePairs.add(mtoken);
				nameValuePairs.add(mtype);
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				String mUrl = "http://service.example:8080/xmen-server/android/uploadPosterImage.action";
				JSONObject result = HttpClientDS.post(nameValuePairs, mUrl);
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null || result.length() <= 0) {
						listener.onError("网络连接异常");
					} else {

					}
				}
			}
		}.execute(new String[0]);
	}

	/**
	 * Publishes a list of entries. jsonArray is sent as its JSON text in the content field. A null
	 * jsonArray or listener returns without any callback.
	 */
	@Override
	public void sendPublsihInfo(final String userId, final JSONArray jsonArray,
			final CallbackListener listener) {
		if (jsonArray == null || listener == null) {
			return;
		}
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				// 获取token
				Map<String, Object> mData = LoginInfoManage.getInstance()
						.getUserInfo();
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				BasicNameValuePair customerId = new BasicNameValuePair(
						"customerId", userId);
				// The whole array is serialized once; for example, a two-element array is sent as
				// a single string such as [{"a":1},{"a":2}].
				BasicNameValuePair content = new BasicNameValuePair("content",
						jsonArray.toString());
				BasicNameValuePair mtoken = new BasicNameValuePair("token",
						PublishService.this.token);
				nameValuePairs.add(customerId);
				nameValuePairs.add(content);
				nameValuePairs.add(mtoken);
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				String mUrl = "http://service.example:8080/xmen-server/android/publish.action";
				JSONObject result = HttpClientDS.post(nameValuePairs, mUrl);
				// These log lines read positions 0 and 1 of nameValuePairs. Those hold customerId
				// and content only because of the add order above, so reordering the adds changes
				// what is logged.
				Log.e("customerId===========",
						"+++" + nameValuePairs.get(0).toString());
				Log.e("content=====content======",
						"+++" + nameValuePairs.get(1).toString());
				Log.e("content=====content====size==",
						"+++" + jsonArray.length());
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null || result.length() <= 0) {
						listener.onError("网络连接异常");
					} else {
						try {
							// Success needs a top-level "rel" of exactly 0. Any other value gives
							// a network error, and a missing or non-numeric rel reaches the catch,
							// which gives the same message.
							if (result.getInt("rel") == 0) {
								listener.onCallback(result);
							} else {
								listener.onError("网络连接异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError("网络连接异常");
						}

					}
				}
			}
		}.execute(new String[0]);
	}

	/**
	 * Same request shape as sendPublsihInfo, but content is a single JSONObject and a type pair is
	 * added.
	 */
	@Override
	public void sendPublsihContent(final String type, final String userId, final JSONObject jsonObject,
			final CallbackListener listener) {
		if (jsonObject == null || listener == null) {
			return;
		}
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				Map<String, Object> mData = LoginInfoManage.getInstance()
						.getUserInfo();
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				BasicNameValuePair customerId = new BasicNameValuePair(
						"customerId", userId);
				BasicNameValuePair content = new BasicNameValuePair("content",
						jsonObject.toString());
				BasicNameValuePair mtoken = new BasicNameValuePair("token",
						PublishService.this.token);
				BasicNameValuePair mType = new BasicNameValuePair("type",
						type);
				nameValuePairs.add(customerId);
				nameValuePairs.add(content);
				nameValuePairs.add(mtoken);
				nameValuePairs.add(mType);
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				String mUrl = "http://service.example:8080/xmen-server/android/publishPoster.action";
				JSONObject result = HttpClientDS.post(nameValuePairs, mUrl);
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null || result.length() <= 0) {
						listener.onError("网络连接异常");
					} else {
						// Any non-empty reply is handed back whole without checking its fields, so
						// the caller must inspect the JSONObject itself.
						listener.onCallback(result);
					}
				}
			}
		}.execute(new String[0]);
	}

	/**
	 * Sends one image entry of a multi-image post. imageCount, pid, index and the serialized
	 * jsonObject go along with customerId, token and uid.
	 */
	@Override
	public void sendPublsihImage(final String index, final int imageCount, final String pid, final String userId, final JSONObject jsonObject,
			final CallbackListener listener) {
		if (jsonObject == null || listener == null) {
			return;
		}
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				Map<String, Object> mData = LoginInfoManage.getInstance().getUserInfo();
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The int count is sent as decimal text; for example, 3 becomes "3".
				BasicNameValuePair sendImageNum = new BasicNameValuePair(
						"imageCount", imageCount + "");
				BasicNameValuePair poster = new BasicNameValuePair("pid",
						pid);
				BasicNameValuePair customerId = new BasicNameValuePair("customerId", userId);
				BasicNameValuePair content = new BasicNameValuePair("content", jsonObject.toString());
				BasicNameValuePair mToken = new BasicNameValuePair("token", PublishService.this.token);
				BasicNameValuePair mIndex = new BasicNameValuePair("index", index);
				nameValuePairs.add(sendImageNum);
				nameValuePairs.add(poster);
				nameValuePairs.add(customerId);
				nameValuePairs.add(content);
				nameValuePairs.add(mToken);
				nameValuePairs.add(mIndex);
				nameValuePairs.add(new BasicNameValuePair("uid", uid));

				nameValuePairs.add(new BasicNameValuePair(
						"publishPosterImage", "publishPosterImage"));
				String mUrl = "http://service.example:8080/xmen-server/android/publishPosterImage.action";
				JSONObject result = HttpClientDS.post(nameValuePairs, mUrl);
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null || result.length() <= 0) {
						listener.onError("网络连接异常");
					} else {
						try {
							// rel is read from a nested "posterId" object, not the top level. For
							// example, {"posterId":{"rel":0}} succeeds, while a top-level rel
							// alone throws and is reported as a network error.
							JSONObject json = result.getJSONObject("posterId");
							int rel = json.getInt("rel");
							if (rel == 0) {
								listener.onCallback(result);
							} else {
								listener.onError("网络连接异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError("网络连接异常");
						}
					}
				}
			}
		}.execute(new String[0]);
	}

	/**
	 * Adds a comment entry with position, price, content, postId and aliPay. Only userId and
	 * listener are null-checked; the other arguments are sent as given.
	 */
	@Override
	public void addMessage(final String userId, final String position, final String price, final String content, final String postId, final String aliPay,
			final CallbackListener listener) {
		if (userId == null || listener == null) {
			return;
		}
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				Map<String, Object> mData = LoginInfoManage.getInstance()
						.getUserInfo();
				if (mData != null) {
					PublishService.this.token = mData.get("token").toString();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				BasicNameValuePair customerId = new BasicNameValuePair(
						"customerId", userId);
				BasicNameValuePair posittions = new BasicNameValuePair(
						"position", position);
				BasicNameValuePair prices = new BasicNameValuePair(
						"price", price);
				BasicNameValuePair contents = new BasicNameValuePair(
						"content", content);
				BasicNameValuePair postIds = new BasicNameValuePair(
						"postId", postId);
				// type is fixed to "3" for every call of this method and is not taken from the
				// caller.
				BasicNameValuePair type = new BasicNameValuePair(
						"type", "3");
				BasicNameValuePair mtoken = new BasicNameValuePair(
						"token", PublishService.this.token);
				BasicNameValuePair mAliPay = new BasicNameValuePair(
						"aliPay", aliPay);
				nameValuePairs.add(customerId);
				nameValuePairs.add(posittions);
				nameValuePairs.add(prices);
				nameValuePairs.add(contents);
				nameValuePairs.add(postIds);
				nameValuePairs.add(type);
				nameValuePairs.add(mtoken);
				nameValuePairs.add(mAliPay);
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				String mUrl = "http://service.example:8080/xmen-server/android/addCommentInfo.action";
				JSONObject result = HttpClientDS.post(nameValuePairs, mUrl);
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null || result.length() <= 0) {
						listener.onError("网络连接异常");
					} else {
						// As in sendPublsihContent, any non-empty reply goes to onCallback
						// unchecked.
						listener.onCallback(result);
					}
				}
			}
		}.execute(new String[0]);
	}


	/**
	 * Builds RequestParams for a relative path and posts them through AsyncHttpClientUtils. The
	 * result is a PostInfo that carries only the new post id. A null userId, JsonObject or
	 * listener returns without a callback.
	 */
	@Override
	/**
	 * 发布分类帖子
	 */
	public void sendContent(String userId, JSONObject JsonObject,String type, String pid,final CallbackListener listener) {
		if (userId == null || JsonObject == null || listener == null) {
			return;
		}
		String url = "poster/PublishGoodPoster.json";
		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("content",JsonObject.toString());
		params.put("type", type);
		// pid is included only when non-null, so a null pid sends the request without that key at
		// all.
		if (pid != null) {
			params.put("pid", pid);
		}
		// The JsonHttpResponseHandler delivers the reply parsed as a JSONObject to onSuccess.
		// onFailure reports a network error and logs the status code and params.
		AsyncHttpClientUtils.post(url, params,new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "sendContent onFailure statusCode = "+statusCode+" params = " +params+ " result = "+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				Log.i(TAG, "sendContent onSuccess statusCode = "+statusCode+" params = " +params+ " result = "+result);
				// When isTokenValid returns true for the reply, the re-login message is sent and
				// nothing else is checked. Every AsyncHttpClientUtils handler in this class makes
				// this check first.
				if (LoginInfoManage.getInstance().isTokenValid(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null) {
						listener.onError("网络连接异常");
					} else {
						try {
							if (!result.has("respStatus")) {
								listener.onError("发布失败");
								return;
							}
							
							JSONObject respStatus = result.getJSONObject("respStatus");
							if (respStatus == null) {
								listener.onError("发布失败");
								return;
							}
							
							// Code 100 is the only success code. For example,
							// {"respStatus":{"code":100},"pid":57} yields a PostInfo with posterId
							// 57, while pid 0 or any other code yields the publish-failed message.
							int codeValue = respStatus.getInt("code");
							switch (codeValue) {
								case 100:
									// A missing or non-numeric pid throws, and the catch below
									// reports it as a publish failure.
									int posterId = result.getInt("pid");
									if (posterId <= 0) {
										listener.onError("发布失败");
									} else {
										PostInfo postInfo = new PostInfo();
										postInfo.setPosterId(posterId);
										listener.onCallback(postInfo);									
									}
									break;
								 default:
									 listener.onError("发布失败");
									 break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "JSONException sendContent"+e);
							// In this method a JSON error still reaches the listener, with the
							// publish-failed message.
							listener.onError("发布失败");
						}
					}
				}
			}
		});
	}


	/**
	 * Uploads one image entry of post postId. userId, postId, jsonObject and listener must all be
	 * non-null, and index is sent as given, null included.
	 */
	@Override
	public void sendImage(final String userId, final String postId, int imageCount, JSONObject jsonObject,String index, final CallbackListener listener) {
		if (userId == null || jsonObject == null || listener == null || postId == null) {
			return;
		}
		String url = "image/publishImage.json";
		RequestParams params = new RequestParams();
		// imageCount is sent as an int, unlike sendPublsihImage, which sends it as concatenated
		// text.
		params.put("imageCount", imageCount);
		params.put("pid", postId);	
		params.put("customerId", userId);
		params.put("content", jsonObject.toString());
		params.put("index", index);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "sendImage onFailure  statusCode = "+statusCode+" params = " +params+ " result = "+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				Log.i(TAG, "sendImage onSuccess  statusCode = "+statusCode+" params = " +params+ " result = "+result);
				if (LoginInfoManage.getInstance().isTokenValid(result)) {
					listener.onError("请重新登录");
				} else {
					if (result == null) {
						listener.onError("网络连接异常");
					} else {
						if (!result.has("respStatus")) {
							listener.onError("发布失败");
						} else {
							try {
								JSONObject respStatus = result.getJSONObject("respStatus");
								// respStatus must contain "code". With code 100 the whole reply
								// goes to onCallback; a missing code or any other value gives the
								// publish-failed message.
								if (respStatus != null && respStatus.has("code")) {
									int codeValue = respStatus.getInt("code");
									switch (codeValue) {
										case 100:
											listener.onCallback(result);
											break;
										default:
											listener.onError("发布失败");
											break;
									}
								} else {
									listener.onError("发布失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "JSONException sendImage"+e);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Hands content, imageId as the key, and token to a new UploadManager. The trailing null
	 * passes no upload options. The outcome comes back in complete().
	 */
	@Override
	public void uploadImage(String content, final String token, String imageId, final int tag, final CallbackListener listener) {
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(content, imageId, token, new UpCompletionHandler() {   
		    @Override
		    public void complete(String key, ResponseInfo info, JSONObject res) {
		    	Log.i(TAG, "uploadImage complete key = "+key+" info = "+info+" res = "+res);
		    	// A null ResponseInfo is reported as a network error before any status is read.
		    	if (info == null) {
		    		listener.onError("网络连接异常");
		    	} else {
		    		// The bean is created before the branch so the rejected-upload path below can
		    		// return it with only imageStatus set.
		    		ImageInfoBean imageInfo = new ImageInfoBean();
		    		if (info.isOK()) {
		    			if (res == null) {
		    				listener.onError("网络连接异常");
		    			} else {
		    				// Gson maps the upload reply onto ImageInfoBean. The status is then
		    				// forced to 200, tag is copied from the argument, and id is reset to
		    				// 0. For example, tag 2 gives a bean with tag 2, status 200 and id 0,
		    				// whatever the reply held.
		    				imageInfo = gson.fromJson(res.toString(), ImageInfoBean.class);
		    				imageInfo.setImageStatus(200);
		    				imageInfo.setTag(tag);
		    				imageInfo.setId(0);
		    				listener.onCallback(imageInfo);
		    			}
		    		} else {
		    			// Status -4 or 401 produces a bean with imageStatus 401 delivered through
		    			// onCallback, not onError. Callers must check imageStatus, because both
		    			// this case and a successful upload arrive through onCallback.
		    			switch (info.statusCode) {
		    				case -4:
		    				case 401:
		    					imageInfo.setImageStatus(401);
		    					listener.onCallback(imageInfo);
		    					break;
		    				default:
		    					listener.onError("上传失败");
		    					break;				
		    			}
		    		}
		    	}
		    }}
		, null);
		
	}
	
	
	/**
	 * Requests an upload token with an empty parameter set. On code 100 it returns the
	 * "uploadToken" string through onCallback; otherwise it reports a credential-fetch failure.
	 */
	@Override
	public void uploadImageToken(final CallbackListener listener) {
		String url = "image/getUploadToken.json";
		RequestParams params = new RequestParams();
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "uploadImageToken onFailure  statusCode = "+statusCode+"  params = " +params+ " result = "+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// the response carries the upload token, so it is not logged
				Log.i(TAG, "uploadImageToken onSuccess  statusCode = "+statusCode+"  params = " +params);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("凭证获取失败");
						} else {
							try {
								JSONObject jsonObject = response.getJSONObject("respStatus");
								if (jsonObject != null && jsonObject.has("code")) {
									int code = jsonObject.getInt("code");
									switch (code) {
										case 100:
											// Code 100 alone is not enough; the reply must also
											// contain uploadToken, or the listener gets the
											// failure message.
											if (!response.has("uploadToken")) {
												listener.onError("凭证获取失败");
											} else {
												// This local token shadows the token field, so the
												// fetched upload token is passed only to the
												// listener and never stored on the service.
												String token = response.getString("uploadToken");
												listener.onCallback(token);
											}
											break;
										default: 
											listener.onError("凭证获取失败");
											break;
									}
								} else {
									listener.onError("凭证获取失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "uploadImageToken JSONException"+e);
							}	
						}
					}
				}
			}
		});

	}
	
	/**
	 * Creates a post from data and returns its "pid" through onCallback.
	 */
	@Override
	public void publishPoster(JSONObject data, final CallbackListener listener) {
		String url = "poster/createGoodPoster.json";
		RequestParams params = new RequestParams();
		params.put("data", data);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "publishPoster onFailure  statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);			
				Log.i(TAG, "publishPoster onSuccess  statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("发布失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("发布失败");
								} else {
									int code = jsonCode.getInt("code");
									switch (code) {
										case 100:
											// getString returns the pid as text, so a numeric pid
											// 57 reaches the listener as the String "57", unlike
											// sendContent, which returns a PostInfo.
											String pid = response.getString("pid");
											listener.onCallback(pid);
											break;
										default:
											listener.onError("发布失败");
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "publishPoster JSONException"+e);
							}
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Fetches district data for the given version; only version is put into the request. On code
	 * 100 the reply is turned into an AreasInfoBean carrying group, child and county lists.
	 */
	@Override
	public void getAllDistrict(int version, int type ,final CallbackListener listener) {
		String url = "order/GetAllDistrict.json";
		RequestParams params = new RequestParams();
		params.put("version", version);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "getAllDistrict onFailure  statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "getAllDistrict onSuccess  statusCode = "+statusCode+" params = " +params+ " response = "+response);	
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("地区列表获取失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("地区列表获取失败");
								} else {
									int code = jsonCode.getInt("code");
									switch (code) {
										case 100:
											// The bean is built step by step, so
											// setListGroup/setListChild happen only when Gson
											// produced a list, and setListProvince only when the
											// areas array exists.
											AreasInfoBean areasInfoBean = new AreasInfoBean();
											//片区
											JSONArray jsonArrayLargeAreas = response.getJSONArray("largeAreas");
											List<AddressInfoBean> listAdderssLargeAreas = gson.fromJson(jsonArrayLargeAreas.toString(), new TypeToken<List<AddressInfoBean>>(){}.getType());
											if (listAdderssLargeAreas != null) {
												List<AddressInfoBean> listGroup = new ArrayList<AddressInfoBean>();
												List<List<AddressInfoBean>> listChild = new ArrayList<List<AddressInfoBean>>();
												int sizeLargeAreas = listAdderssLargeAreas.size();
												// Each large area becomes a new bean holding only
												// its id and name, and its subEntity list goes into
												// listChild at the same index. For example, areas
												// A(1, three subs) and B(2, no subs) give listGroup
												// [A, B] and listChild [A's three, B's list].
												for (int i = 0; i < sizeLargeAreas; i++) {
													AddressInfoBean addressInfoBean = new AddressInfoBean();
													int id = listAdderssLargeAreas.get(i).getId();
													String name = listAdderssLargeAreas.get(i).getName();
													addressInfoBean.setId(id);
													addressInfoBean.setName(name);
													listGroup.add(addressInfoBean);
													List<AddressInfoBean> listChilds = listAdderssLargeAreas.get(i).getSubEntity();
													listChild.add(listChilds);
												}
												areasInfoBean.setListGroup(listGroup);
												areasInfoBean.setListChild(listChild);
											}
											//区县
											JSONArray jsonArrayAreas = response.getJSONArray("areas");
											if (jsonArrayAreas != null) {
												List<AddressInfoBean> listAddressArea = gson.fromJson(jsonArrayAreas.toString(), new TypeToken<List<AddressInfoBean>>(){}.getType());
												areasInfoBean.setListProvince(listAddressArea);
											}
											// The bean is delivered even if either list is empty,
											// since only nulls are checked.
											listener.onCallback(areasInfoBean);
											break;
										default:
											listener.onError("地区列表获取失败");
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "getAllDistrict JSONException"+e);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the towns of county countyId.
	 */
	@Override
	public void getStreet(int countyId, final CallbackListener listener) {
		String url = "order/getTownsByCountyId.json";
		RequestParams params = new RequestParams();
		params.put("countyId", countyId);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "getStreet onFailure  statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "getStreet onSuccess  statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("街道列表获取失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								// Unlike the other handlers, code is read without a has check, so
								// a respStatus lacking "code" throws into the catch.
								int code = jsonCode.getInt("code");
								switch (code) {
									case 100:
										// A missing towns key throws. A JSON null, or an array
										// that maps to an empty list, gives the street-list
										// failure message, so only a non-empty list reaches
										// onCallback.
										Object infoObject = response.get("towns");
										if (infoObject == null || infoObject.equals(null)) {
											listener.onError("街道列表获取失败");
										} else {
											JSONArray jsonArray = response.getJSONArray("towns");
											List<AddressInfoBean> listStreet = gson.fromJson(jsonArray.toString(), new TypeToken<List<AddressInfoBean>>(){}.getType());
											if (listStreet == null || listStreet.size() == 0) {
												listener.onError("街道列表获取失败");
											} else {
												listener.onCallback(listStreet);
											}
										}
										break;
									default:
										listener.onError("街道列表获取失败");
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "getStreet JSONException"+e);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Pages through unlisted goods of ownerId. offset is sent as "index" and length as "size"; for
	 * example, offset 20 and length 10 request the page starting at 20 with up to 10 items.
	 */
	@Override
	public void getOffLineGoodInfos(String loginId, String ownerId, int offset,
			int length, final CallbackListener listener) {
		String url = "poster/getOffLineGoodInfos.json";
		RequestParams params = new RequestParams();
		params.put("ownerId", ownerId);
		params.put("index", offset);
		params.put("size", length);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "getOffLineGoodInfos onFailure statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "getOffLineGoodInfos onSuccess statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("下架列表获取失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("下架列表获取失败");
								} else {
									int code = jsonCode.getInt("code");
									switch (code) {
										case 100:
											// hasMore is read before the list is examined, so a
											// reply without hasMore throws even when it has goods.
											int hasMore = response.getInt("hasMore");
											List<GoodsBean> listGoods = new ArrayList<GoodsBean>();
											if (!response.has("indexPosterDTOs")) {
												listener.onError("暂无下架列表数据");
											} else {
												// A missing key or a JSON null for indexPosterDTOs
												// gives the "no unlisted data" message rather than
												// an empty list.
												Object infoObject = response.get("indexPosterDTOs");
												if (infoObject == null || infoObject.equals(null)) {
													listener.onError("暂无下架列表数据");
												} else {
													JSONArray jsonArray = response.getJSONArray("indexPosterDTOs");
													listGoods = gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>(){}.getType());
													if (listGoods != null && listGoods.size() > 0) {
														// The paging flag is stored only on the first bean.
														// For example, hasMore 1 with three goods gives
														// goods[0].hasMore == 1, and the rest keep their
														// default. An empty array delivers an empty list and
														// the flag is lost.
														listGoods.get(0).setHasMore(hasMore);
													}
													listener.onCallback(listGoods);
												}
											}
											break;
										default:
											listener.onError("下架列表获取失败");
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "getOffLineGoodInfos JSONException"+e);
							}
						}
					}
				}
				
			}
		});
	}
	
	/**
	 * Saves user settings from jsonObject, sent as JSON text under "data", and returns the
	 * server's updated settings as a UserInfoBean.
	 */
	@Override
	public void setUserInfo(JSONObject jsonObject, final CallbackListener listener) {
		String url = "account/setUpUserInfo.json";
		RequestParams params = new RequestParams();
		params.put("data", jsonObject.toString());
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "setUserInfo onFailure statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "setUserInfo onSuccess statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("用户信息设置失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("用户信息设置失败");
								} else {
									int code = jsonCode.getInt("code");									
									switch (code) {
										case 100: {
											// Code 100 must be accompanied by result == 1. Any
											// other result gives the settings-failed message, even
											// though the request was accepted.
											int result = response.getInt("result");
											if (result == 1) {
												// This local jsonObject shadows the method
												// parameter. From here on the name refers to the
												// accountSetInfoDTO from the reply.
												JSONObject jsonObject = response.getJSONObject("accountSetInfoDTO");
												UserInfoBean userInfoBean = gson.fromJson(jsonObject.toString(), UserInfoBean.class);
												listener.onCallback(userInfoBean);
											} else {
												listener.onError("用户信息设置失败");
											}
										}
										break;
										
										default:
											listener.onError("用户信息设置失败");
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "setUserInfo JSONException"+e);
							}
						}
					}
					
				}
			}
		});
	}
	
	/**
	 * Sends the background settings from jsonObject as JSON text under "data". The reply carries
	 * no payload beyond the status.
	 */
	@Override
	public void updateBackgrond(JSONObject jsonObject, final CallbackListener listener) {
		String url = "account/updateAccountBackground.json";
		RequestParams params = new RequestParams();
		params.put("data", jsonObject.toString());
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "updateBackgrond onFailure statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "updateBackgrond onSuccess statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("背景图片设置失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("背景图片设置失败");
								} else {
									int code = jsonCode.getInt("code");
									switch (code) {
										case 100:
											int result = response.getInt("result");
											if (result == 1) {
												// At this point code is always 100, so the listener
												// receives the Integer 100 as its success value.
												listener.onCallback(code);
											} else {
												listener.onError("背景图片设置失败");
											}
											break;
										default:
											listener.onError("背景图片设置失败");
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "updateBackgrond JSONException"+e);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Creates or edits a shop address. Here jsonObject is put as a JSONObject, not as its toString
	 * text as in setUserInfo.
	 */
	@Override
	public void createOrEditShopAddress(JSONObject jsonObject, final CallbackListener listener) {
		String url = "order/createOrEditShopAddress.json";
		RequestParams params = new RequestParams();
		params.put("data", jsonObject);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "createOrEditShopAddress onFailure  statusCode = "+statusCode+" params = " +params+ " errorResponse = "+errorResponse);
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "createOrEditShopAddress onSuccess  statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("店铺地址创建失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("店铺地址创建失败");
								} else {
									int code = jsonCode.getInt("code");
									switch (code) {
										case 100:
											// As in updateBackgrond, success delivers only the
											// Integer 100.
											listener.onCallback(code);
											break;
										default:
											listener.onError("店铺地址创建失败");
											break;
	
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "createOrEditShopAddress JSONException"+e);
							}
						}
					}
				
				}
			}
		});
	}
	
	/**
	 * Fetches the delivery time rules for customerId and maps them onto DeliveryTimeInfoBean
	 * entries.
	 */
	@Override
	public void takeoutTimeRule(String customerId, final CallbackListener listener) {
		String url = "order/takeoutTimeRule.json";
		RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "takeoutTimeRule onFailure statusCode = "+statusCode+" params =" +params+ " errorResponse = "+errorResponse);
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "takeoutTimeRule onSuccess statusCode = "+statusCode+" params = " +params+ " response = "+response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
				} else {
					if (response == null) {
						listener.onError("网络连接异常");
					} else {
						if (!response.has("respStatus")) {
							listener.onError("预约送货时间获取失败");
						} else {
							try {
								JSONObject jsonCode = response.getJSONObject("respStatus");
								if (jsonCode == null || !jsonCode.has("code")) {
									listener.onError("预约送货时间获取失败");
								} else {
									int code = jsonCode.getInt("code");
									switch (code) {
										case 100:
											Object mData = response.get("takeoutRule");
											// A missing takeoutRule key throws into the catch. A
											// JSON null or the literal text "null" gives the
											// failure message. Any other value must be an array,
											// or getJSONArray throws.
											if (mData != null && !mData.equals("null") && !mData.equals(null)) {
												List<DeliveryTimeInfoBean> listDeliveryTime = new ArrayList<DeliveryTimeInfoBean>();
												JSONArray jsonArray = response.getJSONArray("takeoutRule");
												// The list allocated just above is replaced by
												// Gson's result, so the listener gets exactly what
												// Gson built; an empty array becomes an empty list.
												listDeliveryTime = gson.fromJson(jsonArray.toString(), new TypeToken<List<DeliveryTimeInfoBean>>(){}.getType());
												listener.onCallback(listDeliveryTime);
											} else {
												listener.onError("预约送货时间获取失败");
											}
											break;
										default:
											listener.onError("预约送货时间获取失败");
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "takeoutTimeRule JSONException"+e);
							}
						}
					}
				}
			}
		});
	}
}
