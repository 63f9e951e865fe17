/*
 * Drives the app's list screens under Robolectric and checks what their rows show: the area tree
 * of buildings and houses, the customer list, the customer query form, the concentrator tree and
 * the meter list. Each test opens a screen from the main menu or from another screen through
 * AppDriver, and loadedList waits until the ListView has rows. The test then taps rows or calls
 * onContextItemSelected and reads cell texts by view id. The counts and texts asserted are those
 * of the data the tests run against. Refresh, back and error toasts are checked too, and one test
 * feeds a hand-made answer straight into a screen's handler.
 */
package com.cyvebex.RemoteWaterMeter;

import static com.cyvebex.RemoteWaterMeter.AppDriver.contextItem;
import static com.cyvebex.RemoteWaterMeter.AppDriver.loadedList;
import static com.cyvebex.RemoteWaterMeter.AppDriver.openFromMain;
import static com.cyvebex.RemoteWaterMeter.AppDriver.row;
import static com.cyvebex.RemoteWaterMeter.AppDriver.startedFrom;
import static com.cyvebex.RemoteWaterMeter.AppDriver.text;
import static com.cyvebex.RemoteWaterMeter.AppDriver.type;
import static com.cyvebex.RemoteWaterMeter.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	/**
	 * Sends the row view through the list's item-click path. The id argument is the position too,
	 * so a listener that reads the id sees the row index.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/**
	 * Both trees put the label of each row in its contentText view.
	 */
	private static String rowText(ListView list, int position) {
		return text(row(list, position), R.id.contentText);
	}

	/**
	 * Shared ending for several tests. Refresh must be handled and must swap in a new non-empty
	 * adapter, and then the connect menu item must finish the screen.
	 */
	private static void assertRefreshReloadsAndBackCloses(Activity activity, ListView list) {
		ListAdapter before = list.getAdapter();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		// the list was told that its rows went, so no stale row can be chosen before the reload
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// The reload counts as done only once a different adapter object is set, so refilling the
		// old adapter would never end this wait.
		waitUntil("the reload", () -> list.getAdapter() != before);
		assertTrue(list.getAdapter().getCount() > 0);
		shadowOf(activity).clickMenuItem(R.id.menu_connect);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void areasTreeExpandsAndCollapses() {
		AddressActivity address = openFromMain(R.id.Watermeter, AddressActivity.class);
		ListView tree = loadedList(address, R.id.address_treeview);
		// Before any tap only the root row is shown. Its count 5 is the sum of the building counts
		// seen below, 2 + 2 + 1.
		assertEquals(1, tree.getAdapter().getCount());
		assertEquals("所有小区(5)", rowText(tree, 0));

		// Expanding the root adds its three buildings, so there are 1 + 3 = 4 rows and the last
		// building sits at row 3.
		tap(tree, 0);
		assertEquals(4, tree.getAdapter().getCount());
		assertEquals("阳光小区1栋(2)", rowText(tree, 1));
		assertEquals("翠苑3栋(1)", rowText(tree, 3));
		// The disclosure icon is the open drawable on an expanded row and the close drawable on a
		// collapsed one.
		assertEquals(R.drawable.open, shadowOf(((ImageView) row(tree, 0).findViewById(R.id.disclosureImg)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.close, shadowOf(((ImageView) row(tree, 1).findViewById(R.id.disclosureImg)).getDrawable()).getCreatedFromResId());

		// Expanding the first building inserts its two houses at rows 2 and 3. This pushes the
		// second building down to row 4, so there are 4 + 2 = 6 rows.
		tap(tree, 1);
		assertEquals(6, tree.getAdapter().getCount());
		assertEquals("1单元101", rowText(tree, 2));
		assertEquals("1单元102", rowText(tree, 3));
		assertEquals("阳光小区2栋(2)", rowText(tree, 4));
		// Houses are leaves, so their disclosure icon is hidden but still keeps its space in the
		// row.
		assertEquals(View.INVISIBLE, row(tree, 2).findViewById(R.id.disclosureImg).getVisibility());

		// Tapping a house adds or removes no rows, and tapping the building again removes its two
		// houses.
		tap(tree, 2);
		assertEquals(6, tree.getAdapter().getCount());
		tap(tree, 1);
		assertEquals(4, tree.getAdapter().getCount());
		// Re-expands the building and then collapses the root. The nested houses go with the root,
		// so only the root row remains.
		tap(tree, 1);
		tap(tree, 0);
		assertEquals(1, tree.getAdapter().getCount());

		assertRefreshReloadsAndBackCloses(address, tree);
	}

	@Test
	public void longPressOnBuildingOrHouseListsItsCustomers() {
		AddressActivity address = openFromMain(R.id.Watermeter, AddressActivity.class);
		ListView tree = loadedList(address, R.id.address_treeview);
		// Opens the root and the first building, so the building is row 1 and its houses are rows
		// 2 and 3.
		tap(tree, 0);
		tap(tree, 1);

		// Calls the context-menu handler directly with item 0 for row 1 instead of simulating a
		// long press.
		address.onContextItemSelected(contextItem(0, tree, 1));
		CustomerActivity building = startedFrom(address, CustomerActivity.class);
		ListView customers = loadedList(building, R.id.customer_listview);
		// The building showed a count of 2, and its customer list has the same two rows.
		assertEquals(2, customers.getAdapter().getCount());
		View first = row(customers, 0);
		String[] expected = {"张三", "C0001", "10000001", "12.5", "开", "2026-12-01 08:00:00", "阳光小区1栋", "1单元101", "厨房", "1-101:01", "-71"};
		int[] ids = {R.id.tvname, R.id.tvcharge_id, R.id.tvwatermeter_logic, R.id.tvton, R.id.tvtip, R.id.tvnode_updatetime,
				R.id.tvbuildname, R.id.tvhousename, R.id.tvinstallpos, R.id.tvaddress, R.id.tvrssi};
		// expected[i] belongs to ids[i], so both arrays must keep the same length and order.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(first, ids[i]));
		}
		assertEquals("李四", text(row(customers, 1), R.id.tvname));
		assertEquals("关", text(row(customers, 1), R.id.tvtip));

		// A tap selects a customer. Its row turns yellow, the other row stays transparent, and no
		// row is added or removed.
		tap(customers, 1);
		assertEquals(2, customers.getCount());
		assertEquals(Color.YELLOW, ((ColorDrawable) row(customers, 1).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(customers, 0).getBackground()).getColor());
		assertRefreshReloadsAndBackCloses(building, customers);

		// The address screen still answers after the customer screen finished. Row 3 is the first
		// building's second house, and it holds one customer.
		address.onContextItemSelected(contextItem(0, tree, 3));
		CustomerActivity house = startedFrom(address, CustomerActivity.class);
		ListView houseCustomers = loadedList(house, R.id.customer_listview);
		assertEquals(1, houseCustomers.getAdapter().getCount());
		assertEquals("李四", text(row(houseCustomers, 0), R.id.tvname));
	}

	/**
	 * Each OK click starts a new result screen while the form stays open. Ticked boxes and typed
	 * text therefore carry over from one query to the next.
	 */
	private static ListView query(CustomerQueryActivity query) {
		query.findViewById(R.id.ok).performClick();
		CustomerActivity result = startedFrom(query, CustomerActivity.class);
		return loadedList(result, R.id.customer_listview);
	}

	@Test
	public void customerQueryFiltersByTheTickedFields() {
		CustomerQueryActivity query = openFromMain(R.id.query, CustomerQueryActivity.class);

		// With no box ticked every customer comes back, the same 5 that the area tree's root
		// counts.
		assertEquals(5, query(query).getAdapter().getCount());

		((CheckBox) query.findViewById(R.id.chk_FirstName)).setChecked(true);
		type(query, R.id.et_FirstName, "张");
		ListView byName = query(query);
		assertEquals(2, byName.getAdapter().getCount());
		assertEquals("张小六", text(row(byName, 1), R.id.tvname));

		((CheckBox) query.findViewById(R.id.chk_Id_P)).setChecked(true);
		type(query, R.id.et_Id_P, "0006");
		// The name box is still ticked, so both conditions apply together and only one customer
		// matches both.
		ListView byNameAndLogic = query(query);
		assertEquals(1, byNameAndLogic.getAdapter().getCount());
		assertEquals("张小六", text(row(byNameAndLogic, 0), R.id.tvname));

		((CheckBox) query.findViewById(R.id.chk_Id_P)).setChecked(false);
		((CheckBox) query.findViewById(R.id.chk_FirstName)).setChecked(false);
		((CheckBox) query.findViewById(R.id.chk_charge_id)).setChecked(true);
		type(query, R.id.et_charge_id, "03");
		assertEquals("王五", text(row(query(query), 0), R.id.tvname));
		((CheckBox) query.findViewById(R.id.chk_charge_id)).setChecked(false);
		((CheckBox) query.findViewById(R.id.chk_Address)).setChecked(true);
		// Address and serial are ticked together here, so a customer must match both values.
		type(query, R.id.et_Address, "-20");
		((CheckBox) query.findViewById(R.id.chk_Serialno)).setChecked(true);
		type(query, R.id.et_Serialno, "4");
		assertEquals("赵六", text(row(query(query), 0), R.id.tvname));

		// Address and serial stay ticked. An address holding single quotes still opens the result
		// screen, but the test expects a toast there instead of rows.
		type(query, R.id.et_Address, "1' or '1'='1");
		query.findViewById(R.id.ok).performClick();
		startedFrom(query, CustomerActivity.class);
		assertEquals("未执行", AppDriver.waitForToast());

		query.findViewById(R.id.exit).performClick();
		assertTrue(query.isFinishing());
	}

	@Test
	public void concentratorTreeShowsAliasOrMac() {
		HubActivity hub = openFromMain(R.id.Hub, HubActivity.class);
		ListView tree = loadedList(hub, R.id.hub_treeview);
		assertEquals("所有集中器", rowText(tree, 0));
		tap(tree, 0);
		// The tree shows the root plus three concentrators. Each row reads the id, a dash, the
		// alias or the MAC address, and then the meter count in brackets.
		assertEquals(4, tree.getAdapter().getCount());
		assertEquals("1-东区集中器[2]", rowText(tree, 1));
		assertEquals("2-JZ0002[3]", rowText(tree, 2));
		assertEquals("3-Cat1表[0]", rowText(tree, 3));
		assertRefreshReloadsAndBackCloses(hub, tree);
	}

	@Test
	public void longPressOnConcentratorListsItsMeters() {
		HubActivity hub = openFromMain(R.id.Hub, HubActivity.class);
		ListView tree = loadedList(hub, R.id.hub_treeview);
		tap(tree, 0);

		// Context item 0 on concentrator row 1, whose bracket count is 2, opens that
		// concentrator's meters.
		hub.onContextItemSelected(contextItem(0, tree, 1));
		MeterActivity meter = startedFrom(hub, MeterActivity.class);
		ListView meters = loadedList(meter, R.id.meter_listview);
		assertEquals(2, meters.getAdapter().getCount());
		// The values follow the column views tv01 to tv07 in order, and the loop pairs them by
		// index.
		String[] expected = {"10000001", "12.5", "7200", "87", "开", "2026-12-01 08:00:00", "-71"};
		int[] ids = {R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv04, R.id.tv05, R.id.tv06, R.id.tv07};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(row(meters, 0), ids[i]));
		}
		assertEquals("10000002", text(row(meters, 1), R.id.tv01));
		assertEquals("-80", text(row(meters, 1), R.id.tv07));
		// Tapping a meter leaves the row count unchanged.
		tap(meters, 1);
		assertEquals(2, meters.getCount());
		assertRefreshReloadsAndBackCloses(meter, meters);
	}

	@Test
	public void areasTreeKeepsTheBuildingsAfterOneWithNoHouse() {
		AddressActivity address = openFromMain(R.id.Watermeter, AddressActivity.class);
		ListView tree = loadedList(address, R.id.address_treeview);
		// an answer where the building without houses has no house id, as a LEFT JOIN gives it
		String answer = "[{\"building_id\":\"1\",\"building_name\":\"空楼\",\"region\":\"\",\"read_freq\":\"0\",\"counts\":\"0\","
				+ "\"building_ischeck\":\"0\",\"house_id\":\"\",\"house_name\":\"\",\"house_ischeck\":\"\"},"
				+ "{\"building_id\":\"2\",\"building_name\":\"新楼\",\"region\":\"\",\"read_freq\":\"0\",\"counts\":\"3\","
				+ "\"building_ischeck\":\"1\",\"house_id\":\"7\",\"house_name\":\"101\",\"house_ischeck\":\"1\"}]";
		// Reads the screen's private handler field and posts a SUCCESS message whose obj is the
		// JSON text, as if the network had answered with it.
		Handler handler = ReflectionHelpers.getField(address, "handler");
		handler.obtainMessage(NetConnect.SUCCESS, answer).sendToTarget();
		// Runs the queued message on the main looper before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The root count 3 is the sum of the building counts, 0 + 3.
		assertEquals("所有小区(3)", rowText(tree, 0));
		tap(tree, 0);
		// The empty building stays at row 1, so the second building still appears at row 2.
		// Opening that building shows its house at row 3.
		assertEquals("新楼(3)", rowText(tree, 2));
		tap(tree, 2);
		assertEquals("101", rowText(tree, 3));
	}

	@Test
	public void refreshBeforeAnyAnswerAsksAgain() {
		AppDriver.login();
		// After login the port is set to 1, so every request from these screens fails to connect.
		Myapplication.setserverport(1);
		Intent sql = new Intent().putExtra("executesql", "select * from customer_info");
		for (Class<? extends Activity> type : Arrays.asList(AddressActivity.class, CustomerActivity.class, MeterActivity.class)) {
			// Toast counts are reset for each screen, so the wait below counts only this screen's
			// toasts.
			ShadowToast.reset();
			Activity screen = Robolectric.buildActivity(type, sql).setup().get();
			// Refresh is clicked right after setup, before the first load has answered. The first
			// load and the refresh each end in a connection-failure toast, hence two.
			assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_refresh));
			waitUntil("both answers", () -> ShadowToast.shownToastCount() == 2);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法连接服务器"));
		}
	}

	@Test
	public void listsToastLoginFailedForAnUnknownSession() {
		MainActivity main = AppDriver.login();
		// The stored session is swapped for another after login. The hub screen's first load goes
		// out with it and ends in the login-failed toast.
		Myapplication.setsessionid("PHPSESSID=00000000000000000000000000000000");
		main.findViewById(R.id.Hub).performClick();
		startedFrom(main, HubActivity.class);
		assertEquals("登录失败", AppDriver.waitForToast());
	}
}
