/*
 * Tests the login flow under Robolectric. MainActivity queues LoginActivity on launch, and a
 * correct account returns to the main screen with the session and rights stored in Myapplication.
 * A refused login or an unreachable server opens ConfigActivity instead. The tests also check the
 * empty-field toast, the two exit paths, and that the network settings are kept in the SP shared
 * preferences as serverip and serverport.
 */
package com.cyvebex.RemoteWaterMeter;

import static com.cyvebex.RemoteWaterMeter.AppDriver.startedFrom;
import static com.cyvebex.RemoteWaterMeter.AppDriver.text;
import static com.cyvebex.RemoteWaterMeter.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Takes the LoginActivity that MainActivity started and passes it to AppDriver.pointAtStandIn
	 * before the test types into it.
	 */
	private static LoginActivity loginScreen(MainActivity main) {
		LoginActivity login = startedFrom(main, LoginActivity.class);
		AppDriver.pointAtStandIn(login);
		return login;
	}

	@Test
	public void rightAccountShowsWelcomeAndKeepsTheSession() {
		MainActivity main = AppDriver.login();

		// The welcome line is the account's user name followed by the greeting. The session id is
		// PHPSESSID= followed by 32 lowercase hex digits.
		assertEquals("演示管理员欢迎使用远传水表系统", text(main.getWindow().getDecorView(), R.id.textView));
		assertTrue(Myapplication.getsessionid().matches("PHPSESSID=[0-9a-f]{32}"));
		assertEquals(1, Myapplication.getuserid());
		assertEquals(2, Myapplication.getisadmin());
		assertTrue(Myapplication.getauth(0));
	}

	/**
	 * Calls login as the button handler with a null view. The wait ends once any activity start is
	 * queued, and getNextStartedActivity then consumes that start, so a second call waits for a
	 * new one.
	 */
	private static void assertLoginOpensNetworkSettings(LoginActivity login) {
		login.login(null);
		AppDriver.waitUntil("the refusal", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ConfigActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isFinishing());
	}

	@Test
	public void refusedLoginOrNoServerOpensNetworkSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = loginScreen(main);
		type(login, R.id.et_pwd, "not-the-password");
		assertLoginOpensNetworkSettings(login);

		// The right password is typed, but the port is set to 1 (et_config_charge_id is the port
		// field, as the settings test shows). The server is then unreachable and the same settings
		// screen opens.
		type(login, R.id.et_pwd, AppDriver.PASSWORD);
		login.netset(null);
		ConfigActivity config = startedFrom(login, ConfigActivity.class);
		type(config, R.id.et_config_charge_id, "1");
		config.findViewById(R.id.config_ok).performClick();
		assertLoginOpensNetworkSettings(login);
	}

	@Test
	public void emptyFieldToastsAndSendsNothing() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = loginScreen(main);
		type(login, R.id.et_companyalias, "");

		login.login(null);
		assertEquals("用户和密码和公司别名不能为空", ShadowToast.getTextOfLatestToast());
		// Waits and drains the main looper, so a request sent despite the toast would have had
		// time to start another screen.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void exitAtLoginOrOnTheMainScreenClosesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Keeps the login intent so the cancelled result can be routed back to MainActivity, which
		// then finishes.
		Intent loginIntent = shadowOf(main).peekNextStartedActivity();
		LoginActivity login = startedFrom(main, LoginActivity.class);
		login.exit(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(main.isFinishing());

		MainActivity loggedIn = AppDriver.login();
		assertFalse(loggedIn.isFinishing());
		loggedIn.findViewById(R.id.exit).performClick();
		assertTrue(loggedIn.isFinishing());
	}

	@Test
	public void networkSettingsSaveAddressAndPort() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the login start queued on launch, so the next started activity is the settings
		// screen.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.config).performClick();
		ConfigActivity config = startedFrom(main, ConfigActivity.class);
		type(config, R.id.et_config_Id_P, "meters.example.org");
		type(config, R.id.et_config_charge_id, "9443");
		config.findViewById(R.id.config_ok).performClick();
		assertTrue(config.isFinishing());
		assertEquals("meters.example.org", sp.getString("serverip", ""));
		assertEquals(9443, sp.getInt("serverport", 0));

		// the next login screen reads them back; exit there changes nothing
		LoginActivity login = startedFrom(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		login.netset(null);
		ConfigActivity again = startedFrom(login, ConfigActivity.class);
		assertEquals("meters.example.org", text(again.getWindow().getDecorView(), R.id.et_config_Id_P));
		assertEquals("9443", text(again.getWindow().getDecorView(), R.id.et_config_charge_id));
		type(again, R.id.et_config_Id_P, "other.example.org");
		again.findViewById(R.id.config_exit).performClick();
		assertEquals("meters.example.org", sp.getString("serverip", ""));

		// a port that isn't a number is saved as 7119
		login.netset(null);
		ConfigActivity third = startedFrom(login, ConfigActivity.class);
		type(third, R.id.et_config_charge_id, "port");
		third.findViewById(R.id.config_ok).performClick();
		assertEquals(7119, sp.getInt("serverport", 0));
	}
}
