package com.cyvebex.RemoteWaterMeter;

import static com.cyvebex.RemoteWaterMeter.AppDriver.contextItem;
import static com.cyvebex.RemoteWaterMeter.AppDriver.customerRow;
import static com.cyvebex.RemoteWaterMeter.AppDriver.firstRow;
import static com.cyvebex.RemoteWaterMeter.AppDriver.loadedList;
import static com.cyvebex.RemoteWaterMeter.AppDriver.openFromMain;
import static com.cyvebex.RemoteWaterMeter.AppDriver.row;
import static com.cyvebex.RemoteWaterMeter.AppDriver.startedFrom;
import static com.cyvebex.RemoteWaterMeter.AppDriver.text;
import static com.cyvebex.RemoteWaterMeter.AppDriver.type;
import static com.cyvebex.RemoteWaterMeter.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	// CustomerActivity's context-menu item ids
	private static final int TOP_UP = 4, PAYMENTS = 5, QR_CODE = 6;
	/**
	 * Sub-menu header ids are followed by the ids of their items.
	 */
	private static final int WM_CTRL = 91, WM_READ = 92, WM_OPEN = 93, WM_CLOSE = 94, WM_INITS = 95;
	private static final int CAT1_CTRL = 101, CAT1_READ = 102, CAT1_OPEN = 103, CAT1_CLOSE = 104, CAT1_INITS = 105;
	/**
	 * The newest mqttcommand row, which is the command queued by the action just taken.
	 */
	private static final String LAST_COMMAND = "select device_id,watermeter_mac,cmdstr,cmd_type,username from emac.mqttcommand order by id desc limit 1";
	private static final String COMMAND_FIELDS = "device_id,watermeter_mac,cmdstr,cmd_type,username";
	// the user name of the stand-in's account "operator"
	private static final String OPERATOR = "D'Angelo";

	/**
	 * Both fields are set by openCustomers, which each customer test calls first.
	 */
	private CustomerActivity customers;
	private ListView list;

	/** Logs in as operator and lists every customer through the customer query. */
	private void openCustomers() {
		CustomerQueryActivity query = openFromMain("operator", R.id.query, CustomerQueryActivity.class);
		query.findViewById(R.id.ok).performClick();
		customers = startedFrom(query, CustomerActivity.class);
		list = loadedList(customers, R.id.customer_listview);
	}

	/**
	 * Types the value into the latest alert dialog's edtInitTon1 field and presses OK. The main
	 * looper is then idled so the click's posted work runs.
	 */
	private static void answerDialog(String value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtInitTon1)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a sub-menu's item on the customer's row, as Android does: header first, then the item. */
	private String command(String customer, int header, int item, String dialogValue) {
		// Clearing earlier toasts makes waitForToast wait for the answer to this command.
		ShadowToast.reset();
		customers.onContextItemSelected(contextItem(header, list, customerRow(list, customer)));
		// A position of -1 gives the item null menu info, so the customer is known only from the
		// header chosen just before.
		customers.onContextItemSelected(contextItem(item, list, -1));
		if (dialogValue != null) {
			answerDialog(dialogValue);
		}
		return waitForToast();
	}

	@Test
	public void topUpRecordsThePayment() throws Exception {
		openCustomers();
		customers.onContextItemSelected(contextItem(TOP_UP, list, customerRow(list, "李四")));
		answerDialog("35");
		assertTrue(waitForToast().startsWith("充值成功:35元,10.00吨"));

		JSONObject payment = firstRow("select change_money,change_ton,save_money,username from payment_log where customer_id = 2 order by id desc limit 1",
				"change_money,change_ton,save_money,username");
		assertEquals(OPERATOR, payment.getString("username"));
		assertEquals("35.00", payment.getString("change_money"));
		assertEquals("10.00", payment.getString("change_ton"));
		JSONObject customer = firstRow("select balance from customer where id = 2", "balance");
		// The payment log's save_money must equal the customer's balance after the top-up.
		assertEquals(customer.getString("balance"), payment.getString("save_money"));

		customers.onContextItemSelected(contextItem(TOP_UP, list, customerRow(list, "李四")));
		answerDialog("12.5");
		// A non-integer amount is refused with a toast and no payment is made.
		assertEquals("请输入整数!", ShadowToast.getTextOfLatestToast());
	}

	private static void pickDate(ChargeRecActivity records, int button, int year, int month, int day) {
		records.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void paymentRecordsListTheDateRange() {
		openCustomers();
		customers.onContextItemSelected(contextItem(PAYMENTS, list, customerRow(list, "张三")));
		ChargeRecActivity records = startedFrom(customers, ChargeRecActivity.class);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar day = Calendar.getInstance();
		// The default end date is tomorrow.
		day.add(Calendar.DATE, 1);
		assertEquals(format.format(day.getTime()), text(records.getWindow().getDecorView(), R.id.cret_enddate));
		// Tomorrow minus seven days is six days ago, so if today is 2026-03-10 the range starts on
		// 2026-03-04.
		day.add(Calendar.DATE, -7);
		assertEquals(format.format(day.getTime()), text(records.getWindow().getDecorView(), R.id.cret_startdate));

		records.findViewById(R.id.research).performClick();
		ListView payments = loadedList(records, R.id.lv_commoncharge);
		// The customer has two payments in the default range in the server data.
		assertEquals(2, payments.getAdapter().getCount());
		assertEquals("20.00", text(row(payments, 0), R.id.tvtons));
		assertEquals("70.00", text(row(payments, 0), R.id.tvchargemoney));
		assertTrue(text(row(payments, 1), R.id.tvchargetime).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

		// DatePickerDialog months start at 0, so 0 is January and 10 is November.
		pickDate(records, R.id.btnstart, 2026, 0, 5);
		assertEquals("2026-01-05", text(records.getWindow().getDecorView(), R.id.cret_startdate));
		pickDate(records, R.id.btnend, 2026, 10, 17);
		assertEquals("2026-11-17", text(records.getWindow().getDecorView(), R.id.cret_enddate));

		// The cases are a month and day out of range, a date not in the calendar, plain words, and
		// a month without zero padding.
		for (String bad : new String[] {"2026-13-40", "2026-02-30", "tomorrow", "2026-1-05"}) {
			ShadowToast.reset();
			type(records, R.id.cret_enddate, bad);
			records.findViewById(R.id.research).performClick();
			assertEquals("日期格式不正确!", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// The end field still holds "2026-1-05" from the loop, so its picker button gives the same
		// toast.
		records.findViewById(R.id.btnend).performClick();
		assertEquals("日期格式不正确!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(records, R.id.cret_startdate, "5 Jan 2026");
		records.findViewById(R.id.btnstart).performClick();
		assertEquals("日期格式不正确!", ShadowToast.getTextOfLatestToast());

		records.findViewById(R.id.exit).performClick();
		assertTrue(records.isFinishing());
	}

	@Test
	public void meterCommandsQueueThroughTheServer() throws Exception {
		openCustomers();
		int[] items = {WM_READ, WM_OPEN, WM_CLOSE, WM_INITS};
		String[] values = {null, null, null, "123"};
		// Each queued string is the command code in signed decimal, then the value, then 0. -106
		// is the byte 0x96, and 123 is the dialog value.
		String[] queued = {"16,0,0", "8,2,0", "8,0,0", "-106,123,0"};
		for (int i = 0; i < items.length; i++) {
			assertEquals("命令已发送:1", command("张三", WM_CTRL, items[i], values[i]));
			JSONObject last = firstRow(LAST_COMMAND, COMMAND_FIELDS);
			assertEquals(queued[i], last.getString("cmdstr"));
			assertEquals("JZ0001", last.getString("device_id"));
			assertEquals("A1000001", last.getString("watermeter_mac"));
			assertEquals(OPERATOR, last.getString("username"));
		}
		// Empty input for the initial-value command is refused.
		assertEquals("请输入整数!", command("张三", WM_CTRL, WM_INITS, ""));
	}

	@Test
	public void cat1CommandsInsertTheirFrame() throws Exception {
		openCustomers();
		int[] items = {CAT1_READ, CAT1_OPEN, CAT1_CLOSE, CAT1_INITS};
		String[] values = {null, null, null, "456"};
		// The expected frames come from DeviceControl.getcmddata with the same codes, so the app
		// must store exactly that frame.
		String[] frames = {DeviceControl.getcmddata(0x10, 0, 0, 0), DeviceControl.getcmddata(0x08, 2, 0, 0),
				DeviceControl.getcmddata(0x08, 0, 0, 0), DeviceControl.getcmddata(-106, 456, 0, 0)};
		for (int i = 0; i < items.length; i++) {
			assertEquals("1", command("赵六", CAT1_CTRL, items[i], values[i]));
			JSONObject last = firstRow(LAST_COMMAND, COMMAND_FIELDS);
			assertEquals(frames[i], last.getString("cmdstr"));
			assertEquals("CAT10004", last.getString("device_id"));
			// The address is stored as a decimal string; it needs a long literal because it does
			// not fit in an int.
			assertEquals(Long.toString(0x8986112233ABL), last.getString("watermeter_mac"));
			assertEquals("2", last.getString("cmd_type"));
		}
		assertEquals("请输入整数!", command("赵六", CAT1_CTRL, CAT1_INITS, ""));
	}

	@Test
	public void qrCodeShowsTheLinkAndDecodesBackToIt() throws Exception {
		openCustomers();
		customers.onContextItemSelected(contextItem(QR_CODE, list, customerRow(list, "张三")));
		ImageActivity image = startedFrom(customers, ImageActivity.class);

		String link = "https://127.0.0.1/mp?id=10000001";
		assertEquals(link, text(image.getWindow().getDecorView(), R.id.tv_content));
		Bitmap qr = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// RGBLuminanceSource reads the same ARGB ints that getPixels fills, so decoding proves the
		// bitmap holds the shown link.
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(link, new QRCodeReader().decode(binary).getText());

		image.findViewById(R.id.btn_exit).performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void meterListCommandsQueueByAddress() throws Exception {
		HubActivity hub = openFromMain("operator", R.id.Hub, HubActivity.class);
		ListView tree = loadedList(hub, R.id.hub_treeview);
		// Tapping the first tree row expands it, so position 2 exists for the context item.
		tree.performItemClick(row(tree, 0), 0, 0);
		hub.onContextItemSelected(contextItem(0, tree, 2));
		MeterActivity meter = startedFrom(hub, MeterActivity.class);
		ListView meters = loadedList(meter, R.id.meter_listview);
		assertEquals("10000003", text(row(meters, 0), R.id.tv01));

		// Items 0, 1 and 2 queue the same strings as the open, close and read commands above. Item
		// 3 asks for a value and queues code 2 with it.
		String[] queued = {"8,2,0", "8,0,0", "16,0,0", "2,500,0"};
		for (int item = 0; item < queued.length; item++) {
			ShadowToast.reset();
			meter.onContextItemSelected(contextItem(item, meters, 0));
			if (item == 3) {
				answerDialog("500");
			}
			assertEquals("命令已发送:10000003", waitForToast());
			JSONObject last = firstRow(LAST_COMMAND, COMMAND_FIELDS);
			assertEquals(queued[item], last.getString("cmdstr"));
			assertEquals("JZ0002", last.getString("device_id"));
			assertEquals("A1000003", last.getString("watermeter_mac"));
			assertEquals(OPERATOR, last.getString("username"));
		}
		meter.onContextItemSelected(contextItem(3, meters, 0));
		answerDialog("");
		assertEquals("请输入整数!", ShadowToast.getTextOfLatestToast());
	}
}
