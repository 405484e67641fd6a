package backend;

/**
 * Replacement server (stands in for the app's backend): the version check. The server knows one
 * latest version, set by the system properties xmen.server.versionCode (default 1, the manifest's
 * versionCode) and xmen.server.versionName (default "1.0").
 */
public class Version {

	static void register() {
		// P: appType, versionCode. R: envelope + upgradeLevel (0 = up to date, 1 = a newer version exists).
		Server.route("version/checkVersion.json", r -> {
			int latest = Integer.getInteger("xmen.server.versionCode", 1);
			int current = r.i("versionCode", -1);
			if (current < 0) {
				return Server.fail(201);
			}
			return Server.put(Server.ok(), "upgradeLevel", current < latest ? 1 : 0, "versionCode", latest,
					"versionName", System.getProperty("xmen.server.versionName", "1.0"), "appType",
					r.i("appType", 1));
		});
	}
}
