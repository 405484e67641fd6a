package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Replacement server (stands in for the app's backend): accounts. Register, log in by phone and
 * MD5 password or by WeChat id, verify codes (printed to stdout, as the SMS would carry them), the
 * profile (name, sex, age, avatar, password, introduction, background, Alipay account), stars,
 * balance, and accounts by ids. Each new account also gets its chat user (see Chat).
 */
public class Accounts {

	/** WeChat ids that logged in unknown, by device id: the next registration from that device links it. */
	private static final Map<String, String> pendingWeixin = new HashMap<String, String>();
	private static final Random random = new Random();

	static void register() {
		// P: telephone, password (MD5), position. R: both login shapes.
		Server.route("account/loginInfo.json", r -> {
			String mobile = r.p("telephone", null);
			String password = r.p("password", null);
			Store.Account a = Store.accountByMobile(mobile);
			if (a == null) {
				return Server.put(Server.fail(506), "returnStatus", 2);
			}
			if (password == null) {
				return Server.put(Server.fail(4106), "returnStatus", 1);
			}
			if (!password.equalsIgnoreCase(a.password)) {
				return Server.put(Server.fail(4101), "returnStatus", 1);
			}
			return loggedIn(a, r.p("position"));
		});
		// WeChat login. P: weixinNo, position, uid (device). R: returnStatus 0 + customer, or 2 (unknown id).
		Server.route("loginInfo.action", r -> {
			String weixinNo = r.p("weixinNo", null);
			Store.Account a = Store.accountByWeixin(weixinNo);
			if (a == null) {
				if (weixinNo != null && r.p("uid") != null) {
					pendingWeixin.put(r.p("uid"), weixinNo);
				}
				return Server.obj("returnStatus", weixinNo == null ? 1 : 2);
			}
			return loggedIn(a, r.p("position"));
		});
		// Register (or set a new password after the app's SMS check). P: telephone, password (MD5), uid.
		Server.route("account/register.json", r -> {
			String mobile = r.p("telephone", null);
			String password = r.p("password", null);
			if (mobile == null || !mobile.matches("\\+?\\d{3,20}")) {
				return Server.fail(201);
			}
			if (password == null) {
				return Server.fail(4106);
			}
			Store.Account a = Store.accountByMobile(mobile);
			if (a == null) {
				a = Store.newAccount(mobile, password);
				a.username = mobile;
				Server.log("registered account " + a.id + " (" + mobile + ")");
			} else if (password.equalsIgnoreCase(a.password)) {
				// the phone is registered already, and this would change nothing: refused
				return Server.fail(201);
			} else {
				// The app sends this same request for a password reset once the SMS code was checked.
				a.password = password;
				Chat.addUser(mobile, password);
				Server.log("new password for account " + a.id + " (" + mobile + ")");
			}
			String weixinNo = r.p("uid") == null ? null : pendingWeixin.remove(r.p("uid"));
			if (weixinNo != null && Store.accountByWeixin(weixinNo) == null) {
				a.weixinNo = weixinNo;
				Chat.addUser(weixinNo, weixinNo);
			}
			return Server.ok();
		});
		// Verify codes: P: mobile (obtainVerifyCode) or mobileNumber (send). R: returnStatus 0.
		Server.route("obtainVerifyCode.action", r -> sendCode(r.p("mobile", null)));
		Server.route("send.action", r -> sendCode(r.p("mobileNumber", null)));
		// Profile. P: data = {id, username?, sex?, age?, headerBigDataDTO?, oldPassword + newPassword?}.
		// R: envelope + result 1 + accountSetInfoDTO {username, sex, age, headerBigDataDTO}.
		Server.route("account/setUpUserInfo.json", r -> {
			JsonObject data = r.json("data");
			if (data == null) {
				return Server.fail(201);
			}
			Store.Account a = owner(r, Server.str(data, "id"));
			if (a == null) {
				return Server.fail(6202);
			}
			if (data.has("newPassword")) {
				String old = Server.str(data, "oldPassword");
				String fresh = Server.str(data, "newPassword");
				if (fresh == null || fresh.length() == 0) {
					return Server.fail(4106);
				}
				if (old == null || !old.equalsIgnoreCase(a.password)) {
					return Server.fail(4101);
				}
				setPassword(a, fresh);
			}
			if (data.has("headerBigDataDTO")) {
				JsonObject header = Store.bdFromApp(data.get("headerBigDataDTO").isJsonObject()
						? data.getAsJsonObject("headerBigDataDTO") : null);
				if (header == null) {
					return Server.fail(201);
				}
				a.header = header;
			}
			if (data.has("username")) {
				a.username = Server.str(data, "username");
			}
			if (data.has("sex")) {
				a.sex = Server.str(data, "sex");
			}
			if (data.has("age")) {
				a.age = Server.str(data, "age");
			}
			return Server.put(Server.okResult(), "accountSetInfoDTO", Server.obj("id", a.id, "username",
					a.username, "sex", a.sex, "age", a.age, "headerBigDataDTO", a.header));
		});
		// P: data = the background image (BDout). R: envelope + result 1.
		Server.route("account/updateAccountBackground.json", r -> {
			JsonObject data = r.json("data");
			Store.Account a = owner(r, data == null ? null : Server.str(data, "owner"));
			if (a == null) {
				return Server.fail(6202);
			}
			JsonObject background = Store.bdFromApp(data);
			if (background == null) {
				return Server.fail(201);
			}
			a.background = background;
			return Server.okResult();
		});
		// P: customerId, introduction. R: envelope + result 1.
		Server.route("account/editIntroduction.json", r -> {
			Store.Account a = owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			a.introduce = r.p("introduction");
			return Server.okResult();
		});
		// P: customerId. R: envelope + star (text).
		Server.route("account/getAccountStar.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			return a == null ? Server.fail(506) : Server.put(Server.ok(), "star", String.valueOf(a.star));
		});
		// P: id. R: point (text).
		Server.route("getPoint.action", r -> {
			Store.Account a = Store.account(r.p("id"));
			return a == null ? Server.obj("point", null) : Server.obj("point", String.valueOf(a.star));
		});
		// P: customerIds (comma list). R: envelope + accountInfoDTOs [account cards], in the order asked.
		Server.route("account/getAccountByIds.json", r -> {
			JsonArray list = new JsonArray();
			Store.Account viewer = r.account();
			for (String id : r.p("customerIds", "").split("[,;]")) {
				Store.Account a = Store.account(id.trim());
				if (a != null) {
					list.add(card(a, viewer));
				}
			}
			return Server.put(Server.ok(), "accountInfoDTOs", list);
		});
		// P: customerId. R: envelope + amount (text) + hasPayPwd (int).
		Server.route("account/getCustomerAmount.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			return Server.put(Server.ok(), "amount", a.amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
					"hasPayPwd", a.payPassword == null ? 0 : 1);
		});
		// P: id, token, uid. R: status 0 + returnCustomer {id, username, headerPath}, else status 1.
		Server.route("findCustomerById.action", r -> {
			Store.Account a = Store.account(r.p("id"));
			if (a == null) {
				return Server.obj("status", 1);
			}
			return Server.obj("status", 0, "returnCustomer", Server.obj("id", a.id, "username", a.username,
					"headerPath", a.headerPath(), "headerBigDataDTO", a.header));
		});
		// P: id + one of username | sex | age | oldPassword + newPassword | bigDataId + headerPath.
		// R: setTingResult 0 = done, 1 = refused (a wrong old password, another account's token).
		Server.route("setTingUserInfo.action", r -> {
			Store.Account a = owner(r, r.p("id"));
			if (a == null) {
				return Server.obj("setTingResult", 1);
			}
			if (r.p("newPassword") != null) {
				String old = r.p("oldPassword");
				if (old == null || !old.equalsIgnoreCase(a.password) || r.p("newPassword").length() == 0) {
					return Server.obj("setTingResult", 1);
				}
				setPassword(a, r.p("newPassword"));
			}
			if (r.p("bigDataId") != null || r.p("headerPath") != null) {
				Store.Image image = Store.image(r.i("bigDataId", -1));
				if (image == null) {
					image = Store.imageByPath(r.p("headerPath"));
				}
				if (image == null) {
					return Server.obj("setTingResult", 1);
				}
				a.header = Store.bd(image);
			}
			if (r.p("username") != null) {
				a.username = r.p("username");
			}
			if (r.p("sex") != null) {
				a.sex = r.p("sex");
			}
			if (r.p("age") != null) {
				a.age = r.p("age");
			}
			return Server.obj("setTingResult", 0);
		});
		// P: id, aliPay (absent: only read it). R: listMapAliPay [{result 0, aliPay}].
		Server.route("getAndAddAliPay.action", r -> {
			Store.Account a = owner(r, r.p("id"));
			if (a == null) {
				JsonArray refused = new JsonArray();
				refused.add(Server.obj("result", 1));
				return Server.obj("listMapAliPay", refused);
			}
			if (r.p("aliPay", null) != null) {
				a.aliPay = r.p("aliPay");
			}
			JsonArray list = new JsonArray();
			list.add(Server.obj("result", 0, "aliPay", a.aliPay));
			return Server.obj("listMapAliPay", list);
		});
	}

	/**
	 * The account map the app stores at login (ACC): id, token, profile fields, customerType,
	 * friendIds (";"-joined), payPassword ("1" = set) and weixinNo (key present, null when none).
	 */
	public static JsonObject acc(Store.Account a, String token) {
		StringBuilder friendIds = new StringBuilder();
		for (Integer id : a.follows) {
			friendIds.append(friendIds.length() == 0 ? "" : ";").append(id);
		}
		return Server.obj("id", a.id, "token", token, "username", a.username, "mobile", a.mobile, "headerPath",
				a.headerPath(), "headerBigDataDTO", a.header, "sex", a.sex, "age", a.age, "aliPay", a.aliPay,
				"customerType", a.customerType, "friendIds", friendIds.toString(), "payPassword",
				a.payPassword == null ? "0" : "1", "weixinNo", a.weixinNo, "introduce", a.introduce,
				"starNumber", a.star, "accountBackgroundDTO", a.background);
	}

	/**
	 * An account as the lists show it (GoodsBean): id, username, headerPath, headerBigDataDTO,
	 * isFriend (the viewer follows it), isFans (it follows the viewer), introduce, starNumber,
	 * accountBackgroundDTO.
	 */
	public static JsonObject card(Store.Account a, Store.Account viewer) {
		return Server.obj("id", a.id, "username", a.username, "userName", a.username, "headerPath",
				a.headerPath(), "headerBigDataDTO", a.header, "isFriend",
				viewer != null && viewer.follows.contains(a.id) ? 1 : 0, "isFans",
				viewer != null && a.follows.contains(viewer.id) ? 1 : 0, "introduce", a.introduce, "starNumber",
				a.star, "accountBackgroundDTO", a.background);
	}

	/** The account named by id (or by the token when id is absent), if the request's token names it. */
	public static Store.Account owner(Server.Req r, String id) {
		Store.Account byToken = r.account();
		if (byToken == null) {
			return null;
		}
		if (id == null || id.length() == 0 || id.equals("null")) {
			return byToken;
		}
		return Store.account(id) == byToken ? byToken : null;
	}

	private static JsonObject loggedIn(Store.Account a, String position) {
		if (position != null) {
			a.position = position;
		}
		JsonObject acc = acc(a, Store.newToken(a));
		return Server.put(Server.ok(), "returnStatus", 0, "accountInfoDTO", acc, "customer", acc);
	}

	private static void setPassword(Store.Account a, String password) {
		a.password = password;
		if (a.mobile != null) {
			Chat.addUser(a.mobile, password);
		}
	}

	private static JsonObject sendCode(String mobile) {
		if (mobile == null || !mobile.matches("\\+?\\d{3,20}")) {
			return Server.obj("returnStatus", 1);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		Store.putVerifyCode(mobile, code);
		Server.log("SMS to " + mobile + ": verify code " + code);
		return Server.obj("returnStatus", 0, "mobile", mobile);
	}
}
