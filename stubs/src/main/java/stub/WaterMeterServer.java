/*
 * Stand-in for the company's HTTPS server that the app talks to: the five PHP pages under
 * /emac_android_connect/, in front of the MariaDB databases that stubs/schema.sql loads. It is a
 * small working replacement for testing the app here, not the product's server. Every page takes
 * a JSON body and answers HTTP 200 with {"success": n, "message": ...}: 1 and the result, 0 and
 * what failed, -1 when the session is not logged in. Sessions live in memory.
 *
 * Usage: java -Dstub.keystore=server.p12 stub.WaterMeterServer [port]   (port 8092 by default)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMeterServer {
	private static final String PASSWORD = "changeit";
	private static final String DB_URL = System.getProperty("stub.db.url", "jdbc:mariadb://localhost:3306/");
	private static final String DB_USER = System.getProperty("stub.db.user", "emac_stub");
	private static final String DB_PASSWORD = System.getProperty("stub.db.password", "emac_stub");

	private static final String ADDRESS_SQL = "SELECT b.id AS building_id, b.name AS building_name, b.region, b.read_freq, "
			+ "(SELECT COUNT(*) FROM customer c WHERE c.building_id = b.id) AS counts, b.is_check AS building_ischeck, "
			+ "IFNULL(h.id, 0) AS house_id, h.name AS house_name, h.is_check AS house_ischeck "
			+ "FROM buildings b LEFT JOIN houses h ON h.building_id = b.id ORDER BY b.id, h.id";
	private static final String HUB_SQL = "SELECT j.id, j.alias, j.mac_addr, "
			+ "(SELECT COUNT(*) FROM emac.jizhongqi_watermeter w WHERE w.jizhongqi_id = j.id) AS counts, j.is_online, j.is_check "
			+ "FROM emac.jizhongqi_info j WHERE j.companyalias = ? ORDER BY j.id";
	private static final String LOGIN_SQL = "SELECT id, username, auths, isadmin, isvalid FROM accounts "
			+ "WHERE loginname = ? AND password = SHA2(?, 256) AND companyalias = ?";

	/** session id -> company alias */
	private static final Map<String, String> sessions = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/server.p12"))) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/emac_android_connect/", WaterMeterServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("stand-in server listening on https://127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		JSONObject answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = body.isBlank() ? new JSONObject() : new JSONObject(body);
			if (page.equals("system_login.php")) {
				answer = login(request, exchange);
			} else {
				String alias = sessions.get(cookie(exchange.getRequestHeaders().getFirst("Cookie")));
				if (alias == null) {
					answer = reply(-1, "未登录");
				} else {
					answer = serve(page, request, alias);
				}
			}
		} catch (JSONException | IllegalArgumentException e) {
			answer = reply(0, "请求错误:" + e.getMessage());
		} catch (SQLException e) {
			answer = reply(0, "数据库错误:" + e.getMessage());
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static JSONObject serve(String page, JSONObject request, String alias) throws SQLException {
		try (Connection conn = DriverManager.getConnection(DB_URL + "emac_" + alias, DB_USER, DB_PASSWORD)) {
			switch (page) {
			case "get_all_address.php":
				try (PreparedStatement st = conn.prepareStatement(ADDRESS_SQL)) {
					return reply(1, rows(st.executeQuery(), null));
				}
			case "get_all_hub.php":
				try (PreparedStatement st = conn.prepareStatement(HUB_SQL)) {
					st.setString(1, alias);
					return reply(1, rows(st.executeQuery(), null));
				}
			case "get_common_data.php":
				try (Statement st = conn.createStatement()) {
					String[] fields = request.optString("retfieldnames").split(",");
					return reply(1, rows(st.executeQuery(decode(request.getString("executesql"))), fields));
				}
			case "execute_common_cmd.php":
				try (Statement st = conn.createStatement()) {
					return reply(1, execute(st, decode(request.getString("executesql"))));
				}
			default:
				return null;
			}
		}
	}

	private static JSONObject login(JSONObject request, HttpExchange exchange) throws SQLException {
		try (Connection conn = DriverManager.getConnection(DB_URL + "emac", DB_USER, DB_PASSWORD);
				PreparedStatement st = conn.prepareStatement(LOGIN_SQL)) {
			String alias = request.getString("companyalias");
			st.setString(1, decode(request.getString("name")));
			st.setString(2, decode(request.getString("password")));
			st.setString(3, alias);
			JSONArray account = rows(st.executeQuery(), null);
			if (account.isEmpty()) {
				return reply(0, "用户名或密码错误");
			}
			byte[] id = new byte[16];
			random.nextBytes(id);
			String session = HexFormat.of().formatHex(id);
			sessions.put(session, alias);
			exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
			return reply(1, account);
		}
	}

	/**
	 * The first column of the first row that the SQL returns, else the number of rows it
	 * changed, else "".
	 */
	private static String execute(Statement st, String sql) throws SQLException {
		int changed = 0;
		boolean isResultSet = st.execute(sql);
		while (true) {
			if (isResultSet) {
				try (ResultSet rs = st.getResultSet()) {
					if (rs.next()) {
						return nvl(rs.getString(1));
					}
				}
			} else {
				int count = st.getUpdateCount();
				if (count == -1) {
					break;
				}
				changed += count;
			}
			isResultSet = st.getMoreResults();
		}
		return changed > 0 ? String.valueOf(changed) : "";
	}

	/** Rows as objects of strings (NULL as ""), with just the given fields, or all columns. */
	private static JSONArray rows(ResultSet rs, String[] fields) throws SQLException {
		JSONArray result = new JSONArray();
		ResultSetMetaData meta = rs.getMetaData();
		if (fields == null) {
			fields = new String[meta.getColumnCount()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = meta.getColumnLabel(i + 1);
			}
		}
		while (rs.next()) {
			JSONObject row = new JSONObject();
			for (String field : fields) {
				row.put(field.trim(), nvl(rs.getString(field.trim())));
			}
			result.put(row);
		}
		rs.close();
		return result;
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("PHPSESSID")) {
					return pair[1];
				}
			}
		}
		return "";
	}

	/** The app's Base64 carries line breaks. */
	private static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static String nvl(String value) {
		return value == null ? "" : value;
	}

	private static JSONObject reply(int success, Object message) {
		return new JSONObject().put("success", success).put("message", message);
	}
}
