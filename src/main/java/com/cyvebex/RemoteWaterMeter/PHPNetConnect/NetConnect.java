package com.cyvebex.RemoteWaterMeter.PHPNetConnect;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.cyvebex.RemoteWaterMeter.Myapplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON request to one of the server's PHP pages on its own thread and hands the answer
 * to a Handler: what=1 with the message, 4 when the message is empty, 2 with a readable error,
 * 3 when the server does not know the session.
 */
public class NetConnect {
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	public static final int NOLOGIN = 3;
	public static final int NODATA = 4;

	public static String companyalias = "";
	public static String phpsessionid = "";

	public void connect(final String url, final Handler handler, final JSONObject json) {
		final JSONObject request = (json == null) ? new JSONObject() : json;
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					request.put("companyalias", companyalias);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					if (phpsessionid != null && !phpsessionid.isEmpty()) {
						conn.setRequestProperty("Cookie", phpsessionid);
					}
					OutputStream out = conn.getOutputStream();
					out.write(request.toString().getBytes(StandardCharsets.UTF_8));
					out.close();
					if (conn.getResponseCode() == 200) {
						parseAnswer(readAll(conn), msg);
					} else {
						msg.what = ERROR;
						msg.obj = "服务器返回错误:" + conn.getResponseCode();
					}
					conn.disconnect();
				} catch (IOException e) {
					msg.what = ERROR;
					msg.obj = "无法连接服务器:" + e.getMessage();
				} catch (JSONException e) {
					msg.what = ERROR;
					msg.obj = "服务器返回数据错误:" + e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static String readAll(HttpURLConnection conn) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		return sb.toString();
	}

	private static void parseAnswer(String text, Message msg) throws JSONException {
		JSONObject answer = new JSONObject(text);
		int success = answer.optInt("success");
		String message = answer.optString("message");
		if (success == 1) {
			msg.what = (message.isEmpty() || message.equals("[]")) ? NODATA : SUCCESS;
		} else if (success == -1) {
			msg.what = NOLOGIN;
		} else {
			msg.what = ERROR;
		}
		msg.obj = message;
	}

	/**
	 * Runs a query at get_common_data.php of the server that Myapplication names, answering the
	 * rows with the fields listed in fieldnames ("a,b,c").
	 */
	public void getcommondata(String sql, String fieldnames, Handler handler) {
		JSONObject json = new JSONObject();
		try {
			json.put("executesql", Base64.encodeToString(sql.getBytes(), Base64.DEFAULT));
			json.put("retfieldnames", fieldnames);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		connect(Myapplication.gethttphead() + Myapplication.getserverip() + ":" + Myapplication.getserverport()
				+ "/emac_android_connect/get_common_data.php", handler, json);
	}

	/**
	 * True for a real date written yyyy-MM-dd, such as 2026-02-28; false for 2026-02-30 or any
	 * other text.
	 */
	public static boolean validDateTime(String text) {
		if (text == null || !text.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
