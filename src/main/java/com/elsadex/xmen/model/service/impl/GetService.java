/*
 * Fetches and posts price and acceptance records for a post, each call running its own AsyncTask.
 * doInBackground builds form pairs, adds the shared uid field and, when the logged-in user map
 * holds one, its token, then posts them through HttpClientDS. onPostExecute runs on the main
 * thread: it checks isTokenError first, then either parses the JSON into UserAccept objects or
 * forwards it as is. The context and uid fields are read once from the LoginInfoManage singleton
 * when the service is built, and every request uses them. Results and errors reach the caller only
 * through the CallbackListener, because every method returns void.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.UserAccept;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IGetService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetService implements IGetService {

	private static String TAG = "GetService";
	/**
	 * Field initializers run in textual order, so context is set before uid is derived from it.
	 * Both are captured at construction, so uid keeps whatever getUid returned then, not its value
	 * at request time.
	 */
	private Context context = LoginInfoManage.getInstance().getContext();
    private String uid = LoginInfoManage.getInstance().getUid(context);
	@Override
	public void getPriceAddress(final String postId,final String userId,
			final CallbackListener listener) {
		// The request starts when at least one of the three arguments is non-null. If all three
		// are null, nothing runs and the listener is never called.
		if (userId != null || postId != null
				|| listener != null) {
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("customerId", userId));
					params.add(new BasicNameValuePair("postId", postId));
					params.add(new BasicNameValuePair("uid", uid));
					// A token pair is added only when the user info map exists and has a token
					// entry; its value is sent via toString().
					if (LoginInfoManage.getInstance().getUserInfo() != null
							&& LoginInfoManage.getInstance().getUserInfo()
									.get("token") != null) {
						String token = LoginInfoManage.getInstance()
								.getUserInfo().get("token").toString();
						params.add(new BasicNameValuePair("token", token));

					}
					String url = "http://server.example:8080/xmen-server/android/getPriceAndAddressInfo.action";
					// This runs on the background thread; the JSONObject that HttpClientDS.post
					// returns is handed to onPostExecute on the main thread.
					JSONObject object = HttpClientDS.post(params, url);
					return object;

				}

				protected void onPostExecute(JSONObject result) {

					// The token check comes first, so a reply that isTokenError flags gets the
					// re-login message before anything else is inspected. A null or empty reply
					// falls to the network-error branch.
					if (LoginInfoManage.getInstance().isTokenError(result)) {
						listener.onError("请重新登录");
					} else if (result != null && result.length() > 0
							&& listener != null) {

						try {
							// Only the first element of priceAndDefaultAddress is read. A missing
							// key or an empty array throws JSONException, which the catch below
							// reports as a data parse error.
							JSONObject object = result.getJSONArray(
									"priceAndDefaultAddress").getJSONObject(0);
							int addressInfo = object.getInt("addressInfo");
							UserAccept acept = null;
							// 0 为有设置默认收货地址
							if (addressInfo == 0) {
								String addressee = object
										.getString("addressee");
								String number = object.getString("number");
								String price = object.getString("price");
								int customerId = object.getInt("customerId");
								String address = object.getString("address");
								int addressId = object.getInt("addressId");
								acept = new UserAccept(customerId, price,
										address, addressee, number, addressId,
										addressInfo);
							}
							// 有报价但是没有地址时
							else {
								// Only price is read here, so a reply without any address fields
								// still parses. The UserAccept comes from the no-arg constructor
								// with just addressInfo and price set.
								String price = object.getString("price");
								acept = new UserAccept();
								acept.setAddessInfo(addressInfo);
								acept.setPrice(price);
							}

							// The listener gets a single UserAccept in both branches, never a
							// list.
							listener.onCallback(acept);

						} catch (JSONException e) {
							Log.e(TAG, "JSONException getPriceAddress:" + e);
							e.printStackTrace();
							listener.onError("数据解析异常");
						}
					} else {
						listener.onError("网络连接异常");
					}

				}
			}.execute();
		}

	}

	@Override
	public void getAcceptInfomationList(final String index, final String size,
			final String postId, final String firstPid, final CallbackListener listener) {
		// The request starts when any one of the five arguments is non-null.
		if (postId != null || listener != null
				|| index != null
				|| size != null || firstPid != null) {
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("postId", postId));
					params.add(new BasicNameValuePair("index", index));
					params.add(new BasicNameValuePair("size", size));
					params.add(new BasicNameValuePair("firstPid", firstPid));
					params.add(new BasicNameValuePair("uid", uid));
					// When the user info map holds an id, a second uid pair with that id is
					// appended after the one from the field. The local uid shadows the field
					// inside this block.
					if (LoginInfoManage.getInstance().getUserInfo() != null
							&& LoginInfoManage.getInstance().getUserInfo()
									.get("id") != null) {
						String uid = LoginInfoManage.getInstance()
								.getUserInfo().get("id").toString();
						params.add(new BasicNameValuePair("uid", uid));

					}
					if (LoginInfoManage.getInstance().getUserInfo() != null
							&& LoginInfoManage.getInstance().getUserInfo()
									.get("token") != null) {
						String token = LoginInfoManage.getInstance()
								.getUserInfo().get("token").toString();
						params.add(new BasicNameValuePair("token", token));

					}
					String url = "http://server.example:8080/xmen-server/android/getTakeCustomerListInfo.action";
					JSONObject object = HttpClientDS.post(params, url);
					return object;

				}

				protected void onPostExecute(JSONObject result) {

					if (LoginInfoManage.getInstance().isTokenError(result)) {
						listener.onError("请重新登录");
					} else if (result != null && result.length() > 0
							&& listener != null) {

						// Parsed entries collect here; an empty listPriceComment array yields an
						// empty list passed to onCallback.
						List<UserAccept> accpetList = new ArrayList<UserAccept>();
						try {
							// pid and commentLength sit at the top level of the reply and are
							// copied onto every UserAccept in the list, so any element carries
							// them. With an empty array they are read but reach the caller in no
							// object.
							int fristPid = result.getInt("pid");
							int commentLength = result.getInt("commentLength");
							JSONArray array = result
									.getJSONArray("listPriceComment");
							int length = array.length();

							for (int i = 0; i < length; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String content = jsonObject
										.getString("content");
								// customerId defaults to -1, and address, addressee and number
								// default to empty strings, when an entry lacks the key. The
								// remaining fields are required: a missing one throws and aborts
								// the whole list with a parse error.
								int customerId = -1;
								if (jsonObject.has("customerId")) {
									customerId = jsonObject
											.getInt("customerId");
								}
								String price = jsonObject.getString("price");
								String headerPath = jsonObject
										.getString("headerPath");
								String address = "";
								if (jsonObject.has("address")) {
									address = jsonObject.getString("address");
								}
								String dataTime = jsonObject
										.getString("dateTime");
								String userName = jsonObject
										.getString("userName");
								String addressee = "";
								if (jsonObject.has("addressee")) {
									addressee = jsonObject
											.getString("addressee");
								}
								String aliPay = jsonObject.getString("aliPay");
								String number = "";
								if (jsonObject.has("number")) {
									number = jsonObject.getString("number");
								}

								// addressId stays 0 unless the value is present and not JSON null;
								// equals(null) is true for JSONObject.NULL. get throws
								// JSONException when the key is absent, so the key itself must
								// exist.
								int addressId = 0;
								if (jsonObject.get("addressId") != null
										&& !jsonObject.get("addressId").equals(
												null)) {
									addressId = jsonObject.getInt("addressId");
								}
								int commentId = jsonObject.getInt("commentId");
								   int takeSize = jsonObject.getInt("takeSize");
								UserAccept accept = new UserAccept(content,
										customerId, price, headerPath, address,
										dataTime, userName, addressee, aliPay,
										number, addressId, commentId,takeSize);
								accept.setFristPid(fristPid);
								accept.setCommentLength(commentLength);
								accpetList.add(accept);
							}

							listener.onCallback(accpetList);

						} catch (JSONException e) {
							Log.e(TAG,
									"JSONException getAcceptInfomationList: "
											+ e);
							e.printStackTrace();
							listener.onError("数据解析异常");
						}
					} else {
						listener.onError("网络连接异常");
					}

				}
			}.execute();
		}

	}

	@Override
	public void sendAccepteInfomation(final int commetId,final String owerId,
			final String customerId, // 接单人（发给谁）
			final String postId, final String content, final String type,
			final String price, final String addressId, final CallbackListener listener) {

		// The request starts when any listed argument is non-null; commetId and owerId take no
		// part in the check.
		if (postId != null || listener != null
				|| customerId != null
				|| content != null
				|| type != null
				|| price != null
				|| addressId != null) {
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("postId", postId));
					// The int commetId is sent as its decimal string; for example, 12 is sent as
					// "12".
					params.add(new BasicNameValuePair("commentId", commetId+""));
					params.add(new BasicNameValuePair("customerId", customerId));
					params.add(new BasicNameValuePair("content", content));
					params.add(new BasicNameValuePair("type", type));
					params.add(new BasicNameValuePair("price", price));
					params.add(new BasicNameValuePair("addressId", addressId));
					params.add(new BasicNameValuePair("commentOwnerId", owerId));
					  params.add(new BasicNameValuePair("uid", uid));
						if (LoginInfoManage.getInstance().getUserInfo() != null
								&& LoginInfoManage.getInstance().getUserInfo()
										.get("token") != null) {
							String token = LoginInfoManage.getInstance()
									.getUserInfo().get("token").toString();
							params.add(new BasicNameValuePair("token", token));

						}
					String url = "http://server.example:8080/xmen-server/android/addPriceComment.action";
					JSONObject object = HttpClientDS.post(params, url);
					return object;

				}

				protected void onPostExecute(JSONObject result) {

					if (LoginInfoManage.getInstance().isTokenError(result)) {
						listener.onError("请重新登录");
					} else if (result != null && result.length() > 0
							&& listener != null) {
						// The raw reply is forwarded unparsed for the caller to interpret.
						listener.onCallback(result);
						
					} else {
						listener.onError("网络连接异常");
					}

				}
			}.execute();
		}

	}

	@Override
	public void getAcceptInfomation(final String userId, final String postId, final CallbackListener listener) {
		
		// The request starts when either postId or listener is non-null.
		if (postId != null||listener!=null) {
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("postId", postId));
					params.add(new BasicNameValuePair("customerId", userId));
					params.add(new BasicNameValuePair("uid", uid));
					if (LoginInfoManage.getInstance().getUserInfo() != null
							&& LoginInfoManage.getInstance().getUserInfo()
									.get("id") != null) {
						String uid = LoginInfoManage.getInstance()
								.getUserInfo().get("id").toString();
						params.add(new BasicNameValuePair("uid", uid));

					}
					if (LoginInfoManage.getInstance().getUserInfo() != null
							&& LoginInfoManage.getInstance().getUserInfo()
									.get("token") != null) {
						String token = LoginInfoManage.getInstance()
								.getUserInfo().get("token").toString();
						params.add(new BasicNameValuePair("token", token));

					}
					String url = "http://server.example:8080/xmen-server/android/getTakeCustomerInfo.action";
					JSONObject object = HttpClientDS.post(params, url);
					return object;

				}

				protected void onPostExecute(JSONObject result) {
					if (LoginInfoManage.getInstance().isTokenError(result)) {
						listener.onError("请重新登录");
					} else if (result != null && result.length() > 0
							&& listener != null) {

						UserAccept acept = null;
						try {
							// Only the first entry of listPriceComment is read. size is taken
							// before the customerId check, so both branches carry it.
							JSONObject jsonObject = result.getJSONArray(
									"listPriceComment").getJSONObject(0);
							int size = jsonObject.getInt("size");
							// The presence of customerId decides the result. If it is present, a
							// full UserAccept is built whose last argument is size. If it is
							// absent, an empty UserAccept carries only size.
							if (jsonObject.has("customerId")) {
								String content = jsonObject
										.getString("content");
								int customerId = jsonObject
										.getInt("customerId");
								String price = jsonObject.getString("price");
								String headerPath = jsonObject
										.getString("headerPath");
								String address = "";
								if (jsonObject.has("address")) {
									address = jsonObject.getString("address");
								}
								String dataTime = jsonObject
										.getString("dateTime");
								String userName = jsonObject
										.getString("userName");
								String addressee = "";
								if (jsonObject.has("addressee")) {
									addressee = jsonObject
											.getString("addressee");
								}
								String aliPay = jsonObject.getString("aliPay");
								String number = "";
								if (jsonObject.has("number")) {
									number = jsonObject.getString("number");
								}

								int addressId = 0;
								if (jsonObject.get("addressId") != null
										&& !jsonObject.get("addressId").equals(
												null)) {
									addressId = jsonObject.getInt("addressId");
								}
								int commentId = jsonObject.getInt("commentId");
								acept = new UserAccept(content, customerId,
										price, headerPath, address, dataTime,
										userName, addressee, aliPay, number,
										addressId, commentId,size);
							}
								else {
									acept = new UserAccept();
									acept.setSize(size);
								}
								listener.onCallback(acept);

						} catch (JSONException e) {
							Log.e(TAG,
									"JSONException getAcceptInfomation" + e);
							e.printStackTrace();
							listener.onError("数据解析异常");
						}
					} else {
						listener.onError("网络连接异常");
					}

			}
			}.execute();
		}

	}

	@Override
	public void getPersonGetInformation(final String customerId, final String postIds, final CallbackListener listener) {
		// The request starts when any of the three arguments is non-null.
		if (customerId != null||postIds != null||listener!=null) {
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("customerId", customerId));//拍摄者ID 
					params.add(new BasicNameValuePair("postIds", postIds));
					 params.add(new BasicNameValuePair("uid", uid));
						if (LoginInfoManage.getInstance().getUserInfo() != null
								&& LoginInfoManage.getInstance().getUserInfo()
										.get("token") != null) {
							String token = LoginInfoManage.getInstance()
									.getUserInfo().get("token").toString();
							params.add(new BasicNameValuePair("token", token));

						}
					String url = "http://server.example:8080/xmen-server/android/getListTakePostPage.action";
					JSONObject object = HttpClientDS.post(params, url);
					return object;

				}

				protected void onPostExecute(JSONObject result) {
					if (LoginInfoManage.getInstance().isTokenError(result)) {
						listener.onError("请重新登录");
					} else if (result != null && result.length() > 0
							&& listener != null) {

						try {
							List<UserAccept> acept = new ArrayList<UserAccept>();
							JSONArray array = result.getJSONArray(
									"listMapComment");
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								// Entries without customerId are skipped, so the list can be
								// shorter than listMapComment.
								if (jsonObject.has("customerId")) {
									String content = jsonObject
											.getString("content");
									int customerId = jsonObject
											.getInt("customerId");
									String price = jsonObject
											.getString("price");
									String headerPath = jsonObject
											.getString("headerPath");
									String address = "";
									if (jsonObject.has("address")) {
										address = jsonObject
												.getString("address");
									}
									// The timestamp is read from the key dataTime here, whereas
									// the other list parser reads dateTime.
									String dataTime = jsonObject
											.getString("dataTime");
									String userName = jsonObject
											.getString("userName");
									String addressee = "";
									if (jsonObject.has("addressee")) {
										addressee = jsonObject
												.getString("addressee");
									}
									String aliPay = jsonObject
											.getString("aliPay");
									String number = "";
									if (jsonObject.has("number")) {
										number = jsonObject.getString("number");
									}

									int addressId = 0;
									// has() is tested first, so an entry without addressId keeps 0
									// instead of throwing.
									if (jsonObject.has("addressId")
											&& jsonObject.get("addressId") != null
											&& !jsonObject.get("addressId")
													.equals(null)) {
										addressId = jsonObject
												.getInt("addressId");
									}

								int postId = 	jsonObject.getInt("postId");
									int commentId = jsonObject
											.getInt("commentId");
									// The last constructor argument is fixed at 0 here. postId is
									// set separately because each entry carries its own postId.
									UserAccept userAccept = new UserAccept(content,
											customerId, price, headerPath,
											address, dataTime, userName,
											addressee, aliPay, number,
											addressId, commentId,0);
									userAccept.setPostId(postId);
						acept.add(userAccept);

									
								}
							}
							
							listener.onCallback(acept);
							
						} catch (JSONException e) {
							Log.e(TAG,
									"JSONException getPersonGetInformation" + e);
							e.printStackTrace();
							listener.onError("数据解析异常");
						}
					} else {
						listener.onError("网络连接异常");
					}

				}
			}.execute();
		}		

	}

	@Override
	public void getTagMessageInfomation(final String imageId,final  CallbackListener listener) {
		
		
		// Only imageId gates the request; the listener is not checked before the task starts.
		if (imageId != null) {
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// imageId is sent under the parameter name bigDataId.
					params.add(new BasicNameValuePair("bigDataId", imageId));
					params.add(new BasicNameValuePair("uid", uid));

					if (LoginInfoManage.getInstance().getUserInfo() != null
							&& LoginInfoManage.getInstance().getUserInfo()
									.get("token") != null) {
						String token = LoginInfoManage.getInstance()
								.getUserInfo().get("token").toString();
						params.add(new BasicNameValuePair("token", token));

					}
					String url = "http://server.example:8080/xmen-server/android/getBigDataProperties.action";
					JSONObject object = HttpClientDS.post(params, url);
					return object;

				}

				protected void onPostExecute(JSONObject result) {
					if (LoginInfoManage.getInstance().isTokenError(result)) {
						listener.onError("请重新登录");
					} else if (result != null && result.length() > 0
							&& listener != null) {
						listener.onCallback(result);
				} else {
					listener.onError("网络连接异常");
				}

				}
			}.execute();
		}

	}
}
