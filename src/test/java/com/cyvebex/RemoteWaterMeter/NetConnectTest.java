/*
 * Calls NetConnect directly with the logged-in session and checks the Message each outcome posts
 * to a handler on the main looper. An empty result gives NODATA. Bad SQL, a 404 page and a closed
 * port each give ERROR with a matching text.
 */
package com.cyvebex.RemoteWaterMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetConnectTest {
	private final Message[] answer = new Message[1];
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles msg once handleMessage returns, so the handler keeps a copy
			// instead.
			answer[0] = Message.obtain(msg);
		}
	};

	private Message awaitAnswer() {
		AppDriver.waitUntil("the answer", () -> answer[0] != null);
		Message msg = answer[0];
		// Clearing the slot makes the next wait need a fresh answer.
		answer[0] = null;
		return msg;
	}

	@Test
	public void answersBecomeTheMessagesTheScreensHandle() {
		AppDriver.login();
		NetConnect net = new NetConnect();
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();

		net.getcommondata("select id from customer where id < 0", "id", handler);
		assertEquals(NetConnect.NODATA, awaitAnswer().what);

		net.getcommondata("select no_such_column from customer", "no_such_column", handler);
		Message refused = awaitAnswer();
		assertEquals(NetConnect.ERROR, refused.what);
		assertTrue(refused.obj.toString().contains("no_such_column"));

		String server = Myapplication.gethttphead() + Myapplication.getserverip() + ":";
		net.connect(server + Myapplication.getserverport() + "/emac_android_connect/no_such_page.php", handler, null);
		Message missing = awaitAnswer();
		assertEquals(NetConnect.ERROR, missing.what);
		assertEquals("服务器返回错误:404", missing.obj);

		// Port 1 has nothing listening, so this call fails to connect.
		net.connect(server + "1/emac_android_connect/get_all_hub.php", handler, null);
		Message down = awaitAnswer();
		assertEquals(NetConnect.ERROR, down.what);
		assertTrue(down.obj.toString().startsWith("无法连接服务器"));
	}
}
