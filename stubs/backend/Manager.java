package backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (stands in for the app's backend): reports and moderation. Users report posters;
 * managers (accounts with customerType 1) list posters by check state, pass or fail them, close
 * reports, and freeze or unfreeze users. An account is a manager when its phone is in the system
 * property xmen.server.managers (comma-separated phones) at registration.
 */
public class Manager {

	/** Check state of a poster: 0 passed, 1 not passed; a poster without one awaits review. */
	private static final Map<Integer, Integer> checks = new HashMap<Integer, Integer>();
	/** Open reports: the ids of the reporting accounts, by poster id, in the order first reported. */
	private static final Map<Integer, Set<Integer>> reports = new LinkedHashMap<Integer, Set<Integer>>();
	private static final Set<Integer> frozen = new LinkedHashSet<Integer>();

	static void register() {
		// P: posterId, customerId, reportType. R: envelope + result 1.
		Server.route("poster/reportPoster.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			int posterId = r.i("posterId", -1);
			Posters.Poster p = Posters.poster(posterId);
			if (p == null || p.deleteFlag == 1) {
				return Server.fail(201);
			}
			if (!reports.containsKey(posterId)) {
				reports.put(posterId, new LinkedHashSet<Integer>());
			}
			reports.get(posterId).add(a.id);
			return Server.okResult();
		});
		// P: checkType (1 not passed, 2 awaiting review, 3 reported), index (offset), size, managerId.
		// R: envelope + hasMore + indexPosterDTOs [IDX], newest first.
		Server.route("manager/getManagerIndexPosterByCheckType.json", r -> {
			if (manager(r) == null) {
				return Server.fail(6202);
			}
			int checkType = r.i("checkType", 0);
			if (checkType < 1 || checkType > 3) {
				return Server.fail(201);
			}
			List<Posters.Poster> list = new ArrayList<Posters.Poster>();
			for (Posters.Poster p : Posters.all()) {
				Integer state = checks.get(p.id);
				if (p.deleteFlag != 1 && ((checkType == 1 && state != null && state == 1)
						|| (checkType == 2 && state == null) || (checkType == 3 && reports.containsKey(p.id)))) {
					list.add(0, p);
				}
			}
			int from = Math.max(0, r.i("index", 0));
			int to = Math.min(list.size(), from + Math.max(0, r.i("size", 10)));
			JsonArray page = new JsonArray();
			for (int i = from; i < to; i++) {
				page.add(Posters.item(list.get(i)));
			}
			return Server.put(Server.ok(), "hasMore", to < list.size() ? 1 : 0, "indexPosterDTOs", page);
		});
		// P: posterId, managerId, checkType ("0" pass, "1" not pass). R: envelope + result 1.
		Server.route("manager/checkPoster.json", r -> {
			if (manager(r) == null) {
				return Server.fail(6202);
			}
			Posters.Poster p = Posters.poster(r.i("posterId", -1));
			int checkType = r.i("checkType", -1);
			if (p == null || p.deleteFlag == 1 || (checkType != 0 && checkType != 1)) {
				return Server.fail(201);
			}
			check(p, checkType);
			return Server.okResult();
		});
		// P: posterId, managerId, checkType ("0" the reports are dropped, "1" upheld: the poster does not
		// pass). Either closes the poster's reports. R: envelope + result 1.
		Server.route("manager/checkReport.json", r -> {
			if (manager(r) == null) {
				return Server.fail(6202);
			}
			int posterId = r.i("posterId", -1);
			int checkType = r.i("checkType", -1);
			if (!reports.containsKey(posterId) || (checkType != 0 && checkType != 1)) {
				return Server.fail(201);
			}
			reports.remove(posterId);
			if (checkType == 1 && Posters.poster(posterId) != null) {
				check(Posters.poster(posterId), 1);
			}
			return Server.okResult();
		});
		// P: customerId, managerId, type ("1" freeze, "0" unfreeze). R: envelope + result 1.
		Server.route("manager/manageUser.json", r -> {
			Store.Account m = manager(r);
			if (m == null) {
				return Server.fail(6202);
			}
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			if (a == m || (!"0".equals(r.p("type")) && !"1".equals(r.p("type")))) {
				return Server.fail(201);
			}
			if ("1".equals(r.p("type"))) {
				frozen.add(a.id);
			} else {
				frozen.remove(a.id);
			}
			return Server.okResult();
		});
		// P: index (offset), size, managerId. R: envelope + accountInfoDTOs [cards of the frozen accounts].
		Server.route("manager/getFrozenCustomerList.json", r -> {
			Store.Account m = manager(r);
			if (m == null) {
				return Server.fail(6202);
			}
			List<Integer> ids = new ArrayList<Integer>(frozen);
			int from = Math.max(0, r.i("index", 0));
			int to = Math.min(ids.size(), from + Math.max(0, r.i("size", 10)));
			JsonArray page = new JsonArray();
			for (int i = from; i < to; i++) {
				page.add(Accounts.card(Store.account(ids.get(i)), m));
			}
			return Server.put(Server.ok(), "accountInfoDTOs", page);
		});
	}

	/** Whether the phone is one of xmen.server.managers: a new account with it gets customerType 1. */
	public static boolean isManagerPhone(String mobile) {
		for (String phone : System.getProperty("xmen.server.managers", "").split(",")) {
			if (mobile != null && mobile.equals(phone.trim())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isManager(Store.Account a) {
		return a != null && a.customerType == 1;
	}

	/** The ids of the accounts whose reports of a poster are open, in the order reported (empty when none). */
	public static List<Integer> reporters(int posterId) {
		synchronized (Store.class) {
			Set<Integer> set = reports.get(posterId);
			return set == null ? new ArrayList<Integer>() : new ArrayList<Integer>(set);
		}
	}

	/** Check state of a poster: 0 passed, 1 not passed, null awaiting review. */
	public static Integer checkState(int posterId) {
		synchronized (Store.class) {
			return checks.get(posterId);
		}
	}

	public static boolean isFrozen(Store.Account a) {
		synchronized (Store.class) {
			return frozen.contains(a.id);
		}
	}

	/** Passes (0) or fails (1) a poster: a failed one is refused (Posters keeps it out of others' lists). */
	private static void check(Posters.Poster p, int state) {
		checks.put(p.id, state);
		p.refused = state == 1;
	}

	/** The manager that managerId names, if the token names it too. */
	private static Store.Account manager(Server.Req r) {
		Store.Account a = Accounts.owner(r, r.p("managerId"));
		return isManager(a) ? a : null;
	}
}
