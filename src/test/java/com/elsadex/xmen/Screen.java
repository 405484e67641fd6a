package com.elsadex.xmen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import org.jivesoftware.smack.Connection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.smssdk.SMSSDK;

/**
 * Drives the app as Android would under Robolectric: starts activities and services that the app asks for,
 * hands results back, finishes what the app finishes, and lets a person (or a test) click, type and go back.
 */
public class Screen {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();
	private int shots;
	/** The last intent that asked another app (the camera, the gallery) for a result, its code and its asker. */
	private Intent asked;
	private int askedCode;
	private Activity asker;
	/** The chat connections that the app opened in this test; they end with it, as its process would. */
	private static final List<Connection> chats = new ArrayList<>();

	static {
		Connection.addConnectionCreationListener(connection -> {
			synchronized (chats) {
				chats.add(connection);
			}
		});
	}

	/**
	 * Ends the test's process for the tests after it: lets the chat logins that the app queued run, then
	 * closes every chat connection, so that no later test gets their message syncs.
	 */
	public static void endProcess() throws InterruptedException {
		CountDownLatch queued = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		queued.await(30, TimeUnit.SECONDS);
		synchronized (chats) {
			chats.forEach(Connection::disconnect);
			chats.clear();
		}
	}

	/** Starts the app from the package's launch intent, as the launcher does. */
	public Screen launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Screen start(Intent intent) {
		return start(intent, 3000);
	}

	/** Starts the activity of the intent, then runs the main looper for ms milliseconds (see settle). */
	public Screen start(Intent intent, long ms) {
		push(intent, -1);
		return settle(ms);
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				top().pause().stop();
			}
			// FLAG_ACTIVITY_CLEAR_TOP with such a screen in the stack: it and the screens above it close, then it starts anew
			int cleared = -1;
			for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
				if (stack.get(i).get().getClass() == type) {
					cleared = i;
				}
			}
			while (cleared >= 0 && stack.size() > cleared) {
				requestCodes.remove(stack.size() - 1);
				stack.remove(stack.size() - 1).destroy();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			requestCodes.add(requestCode);
			controller.setup().visible();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity activity() {
		return top().get();
	}

	/**
	 * Runs the main looper for up to ms milliseconds, following every screen change the app makes; the looper's
	 * clock moves on with the real one, so what the app posts with a delay runs when it is due.
	 */
	public Screen settle(long ms) {
		long last = System.currentTimeMillis();
		long end = last + ms;
		do {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
			last = now;
			follow();
			focus();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs the main looper until cond holds or ms milliseconds pass; returns whether it holds. */
	public boolean until(java.util.concurrent.Callable<Boolean> cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				settle(50);
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until cond holds; fails with the screen as it shows when 10 s pass without it. */
	public void see(java.util.concurrent.Callable<Boolean> cond) {
		see(cond, 10000);
	}

	/** Runs the main looper until cond holds; fails with the screen as it shows when ms milliseconds pass without it. */
	public void see(java.util.concurrent.Callable<Boolean> cond, long ms) {
		if (!until(cond, ms)) {
			throw new AssertionError("not seen on:\n" + describe());
		}
	}

	/** Android's Activity.getCurrentFocus() is the window's focused view; Robolectric's answers only what it was told. */
	private void focus() {
		if (!stack.isEmpty()) {
			shadowOf(activity()).setCurrentFocus(activity().getWindow().getDecorView().findFocus());
		}
	}

	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				services.add(Robolectric.buildService(type, service).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		boolean changed = true;
		while (changed && !stack.isEmpty()) {
			changed = false;
			Activity current = activity();
			org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
			// Robolectric logs each start twice, with its request code (-1 for none) and without: drop the copy
			shadowOf(app).getNextStartedActivity();
			if (next != null) {
				Intent started = next.intent;
				// an intent without a component asks another app (the camera, the gallery): a test answers it
				if (started.getComponent() != null) {
					push(started, next.requestCode);
				} else if (next.requestCode >= 0) {
					asked = started;
					askedCode = next.requestCode;
					asker = current;
				}
				changed = true;
				continue;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					finish(i);
					changed = true;
					break;
				}
			}
		}
	}

	private void finish(int i) {
		ActivityController<? extends Activity> gone = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		boolean wasTop = i == stack.size();
		Activity a = gone.get();
		if (!a.isDestroyed()) {
			if (wasTop) {
				gone.pause().stop();
			}
			gone.destroy();
		}
		if (wasTop && !stack.isEmpty()) {
			if (requestCode >= 0) {
				ReflectionHelpers.callInstanceMethod(activity(), "onActivityResult",
						ClassParameter.from(int.class, requestCode),
						ClassParameter.from(int.class, shadowOf(a).getResultCode()),
						ClassParameter.from(Intent.class, shadowOf(a).getResultIntent()));
			}
			top().restart().start().resume();
		}
	}

	/**
	 * The dialog that shows over the screen, if any: the latest shown that still shows and belongs to the
	 * screen (one left by a finished screen is gone on a phone; a progress dialog shown and closed over
	 * another leaves that one showing).
	 */
	public Dialog dialog() {
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null) {
			shown.remove(latest);
			shown.add(latest);
		}
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			android.content.Context c = d.getContext();
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			boolean mine = c instanceof Activity ? !stack.isEmpty() && c == activity() : d == latest;
			if (d.isShowing() && mine) {
				return d;
			}
		}
		return null;
	}

	/** The popup window that shows over the screen, if any. */
	public android.widget.PopupWindow popup() {
		android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() && p.getContentView().getContext() == activity() ? p : null;
	}

	private View root() {
		Dialog d = dialog();
		if (d == null && popup() != null) {
			return popup().getContentView();
		}
		return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	public int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	/** The view with that id name: in the dialog first, then on the screen. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String name) {
		View v = root().findViewById(id(name));
		if (v == null && (dialog() != null || popup() != null)) {
			v = activity().getWindow().getDecorView().findViewById(id(name));
		}
		if (v == null) {
			throw new IllegalStateException("no view " + name + " on " + activity().getClass().getSimpleName());
		}
		return (T) v;
	}

	public String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	public Screen click(String name) {
		view(name).performClick();
		return settle(300);
	}

	/** Clicks row position of the list with that id name. */
	public Screen clickItem(String name, int position) {
		AdapterView<?> list = view(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		return settle(300);
	}

	/**
	 * The view with the id name in row n (from 0, as laid out) of the list or container with the id name
	 * container: the n-th such view under it.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String container, int n, String name) {
		List<View> found = new ArrayList<>();
		collect(view(container), id(name), found);
		if (found.size() <= n) {
			throw new IllegalStateException("no view " + name + " #" + n + " in " + container);
		}
		return (T) found.get(n);
	}

	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	/** Clicks the view with the id name in row n of the container (see view(container, n, name)). */
	public Screen clickIn(String container, int n, String name) {
		view(container, n, name).performClick();
		return settle(300);
	}

	/** Types into the field with the id name in row n of the container, which takes the focus first. */
	public Screen typeIn(String container, int n, String name, String text) {
		TextView field = view(container, n, name);
		field.requestFocus();
		shadowOf(activity()).setCurrentFocus(field);
		field.setText(text);
		return settle(50);
	}

	/** Pulls the list with that id name down from its top by a finger's drag and lets go (pull to refresh). */
	public Screen pull(String name) {
		View list = view(name);
		long down = android.os.SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 20 * i,
					android.view.MotionEvent.ACTION_MOVE, x, 20 + (list.getHeight() - 40) * i / 10f, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 220, android.view.MotionEvent.ACTION_UP, x,
				list.getHeight() - 20, 0));
		return settle(500);
	}

	/** Clicks row position of the list in the dialog that shows (an AlertDialog's items). */
	public Screen clickDialogItem(int position) {
		android.widget.ListView list = ((android.app.AlertDialog) dialog()).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		return settle(300);
	}

	/** Types text into the field with that id name, which takes the focus as a tap on it would give it. */
	public Screen type(String name, String text) {
		view(name).requestFocus();
		// Robolectric's Activity.getCurrentFocus() answers only what the shadow was told
		shadowOf(activity()).setCurrentFocus(view(name));
		((TextView) view(name)).setText(text);
		return settle(50);
	}

	public Screen back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			activity().onBackPressed();
		}
		return settle(300);
	}

	/** The last intent that asked another app for a result (ACTION_GET_CONTENT, IMAGE_CAPTURE...), or null. */
	public Intent asked() {
		return asked;
	}

	/** Answers that intent as the other app would: RESULT_OK with data (null: a camera that wrote EXTRA_OUTPUT). */
	public Screen answer(Intent data) {
		Activity a = asker;
		asked = null;
		asker = null;
		ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, askedCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
		return settle(300);
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the view, or one inside it, is a text view that reads the text. */
	public static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Makes an account for the phone through the app's own service, as RegisterActivity does once the SMS code is checked. */
	public static void signUp(String phone, String password) {
		call(listener -> XMenModel.getInstance().getVerifyCodeService().verifyCode(phone, MD5Util.encode(password), 1,
				listener));
	}

	/** A new account for the phone, logged in through the app's services (see logIn); gives its user map. */
	public static Map<String, Object> account(String phone, String password) throws JSONException {
		signUp(phone, password);
		return logIn(phone, password);
	}

	/** Logs in through the app's services as LoginActivity does, which keeps the account's user map; gives the map. */
	public static Map<String, Object> logIn(String phone, String password) throws JSONException {
		JSONObject response = (JSONObject) call(listener -> XMenModel.getInstance().getLoginService().login("", phone,
				MD5Util.encode(password), listener));
		Map<String, Object> user = JSONToMap.getJsonToMap().getMap(response.getJSONObject("customer"));
		LoginInfoManage.getInstance().setUserInfo(user);
		return user;
	}

	/** The code that the SMS stand-in made for the phone, as the person reads it off the SMS. */
	public static String smsCode(String phone) {
		Map<String, String> codes = ReflectionHelpers.getStaticField(SMSSDK.class, "codes");
		synchronized (codes) {
			for (Map.Entry<String, String> e : codes.entrySet()) {
				if (e.getKey().endsWith(" " + phone)) {
					return e.getValue();
				}
			}
		}
		throw new AssertionError("no SMS code for " + phone);
	}

	/**
	 * A new account for the phone, its login kept as LoginActivity keeps it, then the app's start: it logs in
	 * by itself and shows Home.
	 */
	public Screen loggedIn(String phone, String password) {
		signUp(phone, password);
		keepLogin(phone, password);
		launch();
		until(() -> activity() instanceof ShowPublishInfoActivity, 10000);
		return settle(500);
	}

	/** Keeps a login as LoginActivity keeps it, so that the next start logs in by itself. */
	public static void keepLogin(String phone, String password) {
		Map<String, String> user = new HashMap<>();
		user.put("name", phone);
		user.put("password", password);
		LoginAutoUtil.getInstance().saveUser(RuntimeEnvironment.getApplication(), "user", user);
		LoginAutoUtil.getInstance().saveStatus(RuntimeEnvironment.getApplication(), "status",
				Collections.singletonMap("status", 0));
	}

	/**
	 * Makes one call of the app's services (XMenModel) and waits up to 10 s for its answer: returns what
	 * onCallback got, throws IllegalStateException with what onError got.
	 */
	public static Object call(java.util.function.Consumer<CallbackListener> request) {
		final Object[] answer = new Object[2];
		request.accept(new CallbackListener() {
			@Override
			public void onError(String error) {
				answer[1] = error == null ? "error" : error;
			}

			@Override
			public void onCallback(Object result) {
				answer[0] = result;
				answer[1] = "";
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (answer[1] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		if (!"".equals(answer[1])) {
			throw new IllegalStateException(answer[1] == null ? "no answer" : (String) answer[1]);
		}
		return answer[0];
	}

	/** Uploads the file as the publish screens do (a token, then the Qiniu stand-in); gives the image the server keeps. */
	public static ImageInfoBean upload(File file) {
		String token = (String) call(listener -> XMenModel.getInstance().getPublishService().uploadImageToken(listener));
		return (ImageInfoBean) call(listener -> XMenModel.getInstance().getPublishService().uploadImage(file.getPath(),
				token, file.getName(), 0, listener));
	}

	/**
	 * Goods of the account (its user map) with a picture, one spec of 20 and free shipping, published through the
	 * app's services as ProductEditActivity sends them; gives their id.
	 */
	public static String goods(Map<String, Object> me, String title) throws JSONException {
		JSONObject ship = new JSONObject().put("id", 0).put("customerId", "" + me.get("id")).put("posterId", -1)
				.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("shipType", 2).put("deliveryType", 1);
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", "" + me.get("id")).put("content", title)
				.put("type", "0").put("specs", new JSONArray().put(new JSONObject().put("type", 0).put("price", "20")
						.put("stock", 5).put("id", 0)))
				.put("shippingDTOs", new JSONArray().put(ship)).put("bigDataDTOs", new JSONArray().put(
						ImageInfoToJsonObjectUtil.getJsonObject(upload(picture(Color.rgb(60, 160, 90))), null,
								"" + me.get("id"), "0", 1)));
		return (String) call(listener -> XMenModel.getInstance().getPublishService().publishPoster(data, listener));
	}

	/** A post of the account (its user map), as PostEditActivity sends it; gives its id. */
	public static String post(Map<String, Object> me, String title) throws JSONException {
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", "" + me.get("id")).put("type", 2)
				.put("title", title).put("content", "Cones and glazes").put("bigDataDTOs", new JSONArray());
		return (String) call(listener -> XMenModel.getInstance().getPublishService().publishPoster(data, listener));
	}

	/** One spec of goods as ProductEditActivity sends it: the single one (name null) or a named one. */
	public static JSONObject spec(String name, String price, String stock) throws JSONException {
		JSONObject spec = new JSONObject().put("type", name == null ? 0 : 1).put("price", price).put("stock", stock)
				.put("id", 0);
		return name == null ? spec : spec.put("name", name);
	}

	public List<Service> services() {
		return services;
	}

	/** The screen as a person reads it: the activity, then each visible view with an id or a text. */
	public String describe() {
		StringBuilder out = new StringBuilder(activity().getClass().getName()).append('\n');
		describe(activity().getWindow().getDecorView(), 0, out);
		if (popup() != null) {
			out.append("popup:\n");
			describe(popup().getContentView(), 0, out);
		}
		Dialog d = dialog();
		if (d != null) {
			out.append("dialog:\n");
			describe(d.getWindow().getDecorView(), 0, out);
		}
		String toast = toast();
		if (toast != null) {
			out.append("toast: ").append(toast).append('\n');
		}
		return out.toString();
	}

	private void describe(View v, int depth, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
			name = v.getResources().getResourceEntryName(v.getId());
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (name != null || (text != null && !text.isEmpty())) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
			if (text != null) {
				out.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			out.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), depth + 1, out);
			}
		}
	}

	/** Writes a PNG of the screen (and of a dialog or a popup window over it) under target/screens/. */
	public File png(String name) {
		// a popup window is drawn over its screen
		View over = popup() != null ? popup().getContentView().getRootView() : null;
		View decor = over != null ? activity().getWindow().getDecorView() : root();
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		int w = Math.max(decor.getWidth(), 1);
		int h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (over != null) {
			int[] at = new int[2];
			over.getLocationOnScreen(at);
			canvas.translate(at[0], at[1]);
			over.draw(canvas);
		}
		write(bitmap, file);
		return file;
	}

	/** A photo of one colour, as the camera or the gallery leaves one: a 300x200 PNG in the app's cache folder. */
	public static File picture(int colour) {
		return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture-" + System.nanoTime() + ".png"),
				colour);
	}

	/** Such a photo written to the file (its folder made if need be), as the camera writes it. */
	public static File picture(File file, int colour) {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		write(bitmap, file);
		return file;
	}

	private static void write(Bitmap bitmap, File file) {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
