package backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Replacement server (stands in for the app's chat host www.chat-host.example:5222): runs Debian's
 * prosody as a child process (config and data under target/prosody/, legacy non-SASL auth on
 * loopback, as LocalService logs in), makes the chat user of each account, and sends a user a chat
 * message whenever a message is stored for that user. Without prosody the rest of the server runs.
 */
public class Chat {

	/** The chat host name (LocalService's service name). */
	static final String HOST = "www.chat-host.example";
	static final int PORT = 5222;
	/** Chat user the server sends its notices as. */
	static final String SENDER = "xmen-server";

	private static Process process;
	private static File dir;
	private static File config;
	private static boolean available;
	private static String senderPassword;
	private static XMPPConnection sender;

	/** True when prosody runs and takes users. */
	public static synchronized boolean available() {
		return available;
	}

	/** Starts prosody when it is installed (Server.start calls this). */
	static synchronized void start() {
		if (available) {
			return;
		}
		if (!onPath("prosody") || !onPath("prosodyctl")) {
			Server.log("prosody is not installed: no chat server (LocalService will not log in)");
			return;
		}
		try {
			dir = new File(System.getProperty("xmen.server.dir", "target"), "prosody").getAbsoluteFile();
			stopStale(new File(dir, "prosody.pid"));
			deleteTree(new File(dir, "data"));
			new File(dir, "data").mkdirs();
			new File(dir, "certs").mkdirs();
			config = new File(dir, "prosody.cfg.lua");
			writeConfig(config);
			if (listening()) {
				Server.log("port " + PORT + " is taken by another program: no chat server of ours");
				return;
			}
			ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config", config.getPath());
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "console.log")));
			process = pb.start();
			long deadline = System.currentTimeMillis() + 15000;
			while (!listening()) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					Server.log("prosody did not start (see " + dir + "/console.log and prosody.log)");
					stop();
					return;
				}
				Thread.sleep(50);
			}
			available = true;
			senderPassword = UUID.randomUUID().toString();
			addUser(SENDER, senderPassword);
		} catch (Exception e) {
			Server.log("prosody did not start: " + e);
			stop();
		}
	}

	/** Stops prosody (the shutdown hook calls this). */
	static synchronized void stop() {
		available = false;
		if (sender != null) {
			try {
				sender.disconnect();
			} catch (Exception e) {
				// already closed
			}
			sender = null;
		}
		if (process != null) {
			process.destroy();
			try {
				if (!process.waitFor(5, TimeUnit.SECONDS)) {
					process.destroyForcibly();
				}
			} catch (InterruptedException e) {
				process.destroyForcibly();
			}
			process = null;
		}
	}

	/** Makes a chat user, or sets the password of an existing one. */
	static synchronized void addUser(String user, String password) {
		if (!available || user == null || password == null) {
			return;
		}
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", user, HOST,
					password).redirectErrorStream(true).start();
			String out = Server.utf8(Server.readAll(p.getInputStream()));
			if (!p.waitFor(10, TimeUnit.SECONDS) || p.exitValue() != 0) {
				Server.log("chat user " + user + " not made: " + out.trim());
			}
		} catch (Exception e) {
			Server.log("chat user " + user + " not made: " + e);
		}
	}

	/**
	 * Sends each chat user of an account the notice of a stored message:
	 * "[时间：time][type:type][messageId<id>][content:content]", the form LocalService cuts its text
	 * from and MangerForNotifictaion its type and message id.
	 */
	static synchronized void notice(Store.Account to, int messageId, String type, String content, String time) {
		if (!available) {
			return;
		}
		try {
			if (sender == null || !sender.isConnected() || !sender.isAuthenticated()) {
				if (sender != null) {
					sender.disconnect();
				}
				ConnectionConfiguration cc = new ConnectionConfiguration(Server.IP, PORT, HOST);
				cc.setSASLAuthenticationEnabled(false);
				cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				cc.setReconnectionAllowed(false);
				sender = new XMPPConnection(cc);
				sender.connect();
				sender.login(SENDER, senderPassword, "server");
			}
			for (String user : to.chatUsers()) {
				Message m = new Message(user.toLowerCase() + "@" + HOST, Message.Type.chat);
				m.setBody("[\u65f6\u95f4\uff1a" + time + "][type:" + type + "][messageId" + messageId + "][content:" + content
						+ "]");
				sender.sendPacket(m);
			}
		} catch (Exception e) {
			Server.log("chat notice to account " + to.id + " not sent: " + e);
		}
	}

	private static void writeConfig(File file) throws IOException {
		String d = dir.getPath();
		String text = "-- Made by backend.Chat at each start: the chat host on loopback, legacy (non-SASL) auth.\n"
				+ "run_as_root = true\n"
				+ "pidfile = \"" + d + "/prosody.pid\"\n"
				+ "data_path = \"" + d + "/data\"\n"
				+ "certificates = \"" + d + "/certs\"\n"
				+ "interfaces = { \"" + Server.IP + "\" }\n"
				+ "local_interfaces = { \"" + Server.IP + "\" }\n"
				+ "c2s_ports = { " + PORT + " }\n"
				+ "c2s_direct_tls_ports = { }\n"
				+ "s2s_ports = { }\n"
				+ "http_ports = { }\n"
				+ "https_ports = { }\n"
				+ "admin_socket = \"" + d + "/prosody.sock\"\n"
				+ "log = { info = \"" + d + "/prosody.log\"; }\n"
				+ "authentication = \"internal_plain\"\n"
				+ "c2s_require_encryption = false\n"
				+ "s2s_require_encryption = false\n"
				+ "allow_unencrypted_plain_auth = true\n"
				+ "allow_registration = false\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"legacyauth\"; \"disco\"; \"ping\"; \"presence\";"
				+ " \"message\"; \"iq\"; \"offline\"; \"posix\"; }\n"
				+ "modules_disabled = { \"s2s\"; \"tls\"; \"http\"; }\n"
				+ "VirtualHost \"" + HOST + "\"\n";
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write(text);
		w.close();
	}

	/** Stops a prosody that an earlier run of this server left behind (its pid file, its config). */
	private static void stopStale(File pidFile) throws Exception {
		if (!pidFile.isFile()) {
			return;
		}
		String pid = new String(Files.readAllBytes(pidFile.toPath()), "UTF-8").trim();
		File cmdline = new File("/proc/" + pid + "/cmdline");
		if (pid.matches("\\d+") && cmdline.isFile()) {
			String cmd = new String(Files.readAllBytes(cmdline.toPath()), "UTF-8");
			if (cmd.contains("prosody") && cmd.contains(new File(dir, "prosody.cfg.lua").getPath())) {
				Server.log("stopping the prosody an earlier run left (pid " + pid + ")");
				new ProcessBuilder("kill", pid).start().waitFor();
				for (int i = 0; i < 100 && cmdline.isFile(); i++) {
					Thread.sleep(50);
				}
			}
		}
		pidFile.delete();
	}

	private static boolean listening() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(Server.IP, PORT), 300);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
				// nothing to close
			}
		}
	}

	private static boolean onPath(String program) {
		String path = System.getenv("PATH");
		for (String d : (path == null ? "/usr/bin" : path + ":/usr/bin:/usr/sbin").split(":")) {
			if (new File(d, program).canExecute()) {
				return true;
			}
		}
		return false;
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
