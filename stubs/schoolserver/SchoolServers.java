/*
 * Stand-in for the school servers that the app calls and that can't be had
 * here: the school config server (https://config.schools.example), each
 * school's login (http://elearning.school.example/<school id>/login) and the
 * staff login (http://elearning.school.example/staff/login/page). The schools
 * and accounts are the data files beside this one; stubs/hosts points the host
 * names at this machine. Run on its own from the project folder, after
 * `mvn test-compile`: java -cp target/classes schoolserver.SchoolServers
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServers {
	private static final String DATA = "stubs/schoolserver/";
	private static final Set<String> staffSessions = ConcurrentHashMap.newKeySet();
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("School servers up on 127.0.0.1:443 (https) and :80 (http)");
	}

	/** Starts the servers once per JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/stubs.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer config = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		config.setHttpsConfigurator(new HttpsConfigurator(tls));
		config.createContext("/config/xjw-app.json",
				ex -> reply(ex, Files.readAllBytes(Paths.get(DATA + "xjw-app.json"))));
		config.start();
		HttpServer school = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		school.createContext("/", SchoolServers::schoolLogin);
		school.createContext("/staff/login/page", SchoolServers::staffLogin);
		school.createContext("/staff/assistant/index", ex -> reply(ex, page(
				staffSessions.contains(String.valueOf(session(ex))) ? "staff assistant" : "not logged in")));
		school.start();
		started = true;
	}

	/** Answers 0 (with a session) for a good account of the school in the path, 4 for another school's, else 2. */
	private static void schoolLogin(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		if (path.length != 3 || !path[2].equals("login")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		Map<String, String> form = form(ex);
		boolean here = false, elsewhere = false, match = false;
		for (String line : Files.readAllLines(Paths.get(DATA + "accounts.txt"))) {
			String[] account = line.split(" ");
			if (line.startsWith("#") || account.length != 3 || !account[1].equals(form.get("username"))) {
				continue;
			}
			if (account[0].equals(path[1])) {
				here = true;
				match |= account[2].equals(form.get("password"));
			} else if (!account[0].equals("staff")) {
				elsewhere = true;
			}
		}
		if (match) {
			newSession(ex);
		}
		reply(ex, (match ? "0" : here || !elsewhere ? "2" : "4").getBytes("GBK"));
	}

	/** Sets a session on every post and marks it logged in when the staff account matches. */
	private static void staffLogin(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String session = newSession(ex);
		boolean match = Files.readAllLines(Paths.get(DATA + "accounts.txt"))
				.contains("staff " + form.get("user_name") + " " + form.get("pwd"));
		if (match) {
			staffSessions.add(session);
		}
		reply(ex, page(match ? "logged in" : "wrong account or password"));
	}

	private static String newSession(HttpExchange ex) {
		String session = UUID.randomUUID().toString();
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		return session;
	}

	private static String session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		return cookie == null ? null : cookie.replaceFirst(".*JSESSIONID=([^;]*).*", "$1");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
						URLDecoder.decode(field[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static byte[] page(String text) throws IOException {
		return ("<html><body>" + text + "</body></html>").getBytes("GBK");
	}

	private static void reply(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
