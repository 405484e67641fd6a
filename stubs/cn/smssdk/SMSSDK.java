// Stand-in for the SMS verification SDK's cn.smssdk.SMSSDK. No SMS is sent: getVerificationCode makes a random code for the
// phone and prints it on standard output, which is how a person reads it; submitVerificationCode checks it. Every result
// goes to each registered EventHandler on the main thread. Countries come from countries.txt beside this class.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSSDK {

	private static final String TAG = "SMSSDK";

	public static final int RESULT_COMPLETE = -1;

	public static final int RESULT_ERROR = 0;

	private static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;

	private static final int EVENT_GET_VERIFICATION_CODE = 2;

	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	/** Code sent, by "zone phone". */
	private static final Map<String, String> codes = new HashMap<String, String>();

	private static final SecureRandom random = new SecureRandom();

	public static void initSDK(Context context, String appKey, String appSecret) {
		Log.i(TAG, "init");
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (handler != null && !handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	/**
	 * Delivers event 1 with an ArrayList of HashMaps holding "zone" and "rule", one per country.
	 */
	public static void getSupportedCountries() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String[] row : Countries.all()) {
			HashMap<String, Object> country = new HashMap<String, Object>();
			country.put("zone", row[Countries.ZONE]);
			country.put("rule", row[Countries.RULE]);
			list.add(country);
		}
		deliver(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
	}

	/**
	 * @return name and zone of the country with that id, or null
	 */
	public static String[] getCountry(String id) {
		for (String[] row : Countries.all()) {
			if (row[Countries.ID].equals(id)) {
				return new String[] { row[Countries.NAME], row[Countries.ZONE] };
			}
		}
		return null;
	}

	/**
	 * @return name and zone of the country with that mobile country code, or null
	 */
	public static String[] getCountryByMCC(String mcc) {
		for (String[] row : Countries.all()) {
			if (row[Countries.MCC].equals(mcc)) {
				return new String[] { row[Countries.NAME], row[Countries.ZONE] };
			}
		}
		return null;
	}

	/**
	 * Makes a new 4-digit code for the phone, prints it on standard output and delivers event 2.
	 */
	public static void getVerificationCode(String zone, String phone) {
		if (TextUtils.isEmpty(phone)) {
			deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error("手机号码不能为空"));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(zone + " " + phone, code);
		}
		System.out.println("SMSSDK: verification code for +" + zone + " " + phone + ": " + code);
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/**
	 * Checks the code last made for the phone. A right code is used up and delivers event 3 with a
	 * HashMap of "country" and "phone"; a wrong or missing one delivers RESULT_ERROR.
	 */
	public static void submitVerificationCode(String zone, String phone, String code) {
		String key = zone + " " + phone;
		String sent;
		synchronized (codes) {
			sent = codes.get(key);
			if (sent != null && sent.equals(code)) {
				codes.remove(key);
			}
		}
		if (sent == null) {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("请先获取验证码"));
		} else if (!sent.equals(code)) {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error("验证码错误"));
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", zone);
			data.put("phone", phone);
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		}
	}

	private static Throwable error(String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("detail", message);
			json.put("description", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Throwable(json.toString());
	}

	/**
	 * Calls afterEvent on the main thread, after the caller returns, on the handlers registered by
	 * then.
	 */
	private static void deliver(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<EventHandler> list;
				synchronized (handlers) {
					list = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler handler : list) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
