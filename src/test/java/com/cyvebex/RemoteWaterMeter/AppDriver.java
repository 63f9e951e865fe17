package com.cyvebex.RemoteWaterMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as its user would, against the stand-in server that stubs/start runs on
 * 127.0.0.1 at the app's default port.
 */
final class AppDriver {
	static final String PASSWORD = "watermeter";

	private AppDriver() {
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String waitForToast() {
		waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity that `from` started last, created as Android would. */
	static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Saves 127.0.0.1 as the server address through the login screen's network settings. */
	static void pointAtStandIn(LoginActivity login) {
		login.netset(null);
		ConfigActivity config = startedFrom(login, ConfigActivity.class);
		type(config, R.id.et_config_Id_P, "127.0.0.1");
		config.findViewById(R.id.config_ok).performClick();
	}

	/** Starts the app and logs in as demoadmin; answers the main screen. */
	static MainActivity login() {
		return login("demoadmin");
	}

	/** Starts the app and logs in with that login name (operator's user name is D'Angelo). */
	static MainActivity login(String loginName) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent loginIntent = shadowOf(main).peekNextStartedActivity();
		LoginActivity login = startedFrom(main, LoginActivity.class);
		pointAtStandIn(login);
		type(login, R.id.et_qq, loginName);
		type(login, R.id.et_pwd, PASSWORD);
		login.login(null);
		waitUntil("the login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		ShadowToast.reset();
		return main;
	}

	/** Logs in and opens the screen behind one of the main screen's buttons. */
	static <T extends Activity> T openFromMain(int button, Class<T> type) {
		return openFromMain("demoadmin", button, type);
	}

	static <T extends Activity> T openFromMain(String loginName, int button, Class<T> type) {
		MainActivity main = login(loginName);
		main.findViewById(button).performClick();
		return startedFrom(main, type);
	}

	/** The activity's list, once its data has arrived. */
	static ListView loadedList(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		waitUntil("the list", () -> list.getAdapter() != null);
		return list;
	}

	/** The list's rows, each made by its adapter. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A context-menu item chosen on a row, as Android hands it to onContextItemSelected. */
	static RoboMenuItem contextItem(int itemId, ListView list, int position) {
		final AdapterView.AdapterContextMenuInfo info = (position < 0) ? null
				: new AdapterView.AdapterContextMenuInfo(row(list, position), position, list.getAdapter().getItemId(position));
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** The first row that the SQL gives, read back through NetConnect's get_common_data. */
	static JSONObject firstRow(String sql, String fieldnames) throws JSONException {
		final Message[] answer = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = Message.obtain(msg);
			}
		};
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();
		new NetConnect().getcommondata(sql, fieldnames, handler);
		waitUntil("the rows", () -> answer[0] != null);
		assertEquals(answer[0].obj.toString(), NetConnect.SUCCESS, answer[0].what);
		return new JSONArray((String) answer[0].obj).getJSONObject(0);
	}

	/** The position of the customer row with that name. */
	static int customerRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), R.id.tvname).equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row for " + name);
	}
}
