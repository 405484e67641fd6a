package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement server (stands in for the app's search host, www.xmen.example:9200/xmen/_search): finds
 * the posters or the users whose text holds every word sent, and answers their ids as one
 * comma-separated text, which the app then shows through poster/getPosterInfoList.json or
 * account/getAccountByIds.json.
 */
public class Search {

	static void register() {
		// RSA. P: res = {keyword, customerId, position, num, type ("content" = posters, else users), uid}.
		// R: res = "id,id,..." (posters newest first), or null when nothing holds the words.
		Server.route("xmen/_search", r -> {
			JsonObject res = r.json("res");
			String keyword = res == null ? null : Server.str(res, "keyword");
			if (keyword == null || keyword.trim().length() == 0) {
				return Server.obj("res", null);
			}
			String[] words = keyword.trim().toLowerCase().split("\\s+");
			int num = Server.toInt(Server.str(res, "num"), 100);
			List<Integer> ids = new ArrayList<Integer>();
			if ("content".equals(Server.str(res, "type"))) {
				List<Posters.Poster> list = Posters.all();
				for (int i = list.size() - 1; i >= 0 && ids.size() < num; i--) {
					Posters.Poster p = list.get(i);
					if (p.deleteFlag == 0 && p.isOnline == 1 && !p.refused
							&& holds(words, p.title, p.content, String.join(" ", p.labels()))) {
						ids.add(p.id);
					}
				}
			} else {
				for (Store.Account a : Store.accounts()) {
					if (ids.size() < num && holds(words, a.username, a.introduce)) {
						ids.add(a.id);
					}
				}
			}
			StringBuilder text = new StringBuilder();
			for (Integer id : ids) {
				text.append(text.length() == 0 ? "" : ",").append(id);
			}
			return Server.obj("res", ids.isEmpty() ? null : text.toString());
		});
	}

	/** True when the texts (nulls left out) hold every word between them (case ignored). */
	private static boolean holds(String[] words, String... texts) {
		StringBuilder text = new StringBuilder();
		for (String t : texts) {
			if (t != null) {
				text.append(t).append(' ');
			}
		}
		String lower = text.toString().toLowerCase();
		for (String word : words) {
			if (!lower.contains(word)) {
				return false;
			}
		}
		return true;
	}
}
