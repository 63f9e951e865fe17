/*
 * Saves a name, password and company alias in the "SP" preferences before MainActivity starts. It
 * then checks that the login screen MainActivity opens fills its three fields from those values.
 */
package com.cyvebex.RemoteWaterMeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startOpensLoginWithTheSavedAccount() {
		// commit writes the values before it returns, so they are stored before the activity is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putString("name", "operator7").putString("password", "secret7").putString("alias", "demo9").commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = AppDriver.startedFrom(main, LoginActivity.class);

		assertEquals("operator7", AppDriver.text(login.getWindow().getDecorView(), R.id.et_qq));
		assertEquals("secret7", AppDriver.text(login.getWindow().getDecorView(), R.id.et_pwd));
		assertEquals("demo9", AppDriver.text(login.getWindow().getDecorView(), R.id.et_companyalias));
	}
}
