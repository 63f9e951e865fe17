/*
 * Lists one customer's payment records between a start and an end date. The customer id comes from
 * the starting intent, and initViews fills both date fields with a default week and wires the
 * buttons. The search button checks both dates with NetConnect.validDateTime, builds a payment_log
 * query and hands it to getcommondata, whose reply reaches handler. On SUCCESS the handler parses
 * the rows through init and sets a new LVChargeLogAdapter. The two date buttons open a
 * DatePickerDialog seeded from the current field text and write the chosen date back in yyyy-MM-dd
 * form.
 */
package com.cyvebex.RemoteWaterMeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvebex.RemoteWaterMeter.ListView.LIChargeLog;
import com.cyvebex.RemoteWaterMeter.ListView.LVChargeLogAdapter;
import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeRecActivity extends Activity {
	public static final String TAG = "ChargeRecActivity";
	private Button btnResearch;
	private Button btnexit;
	private Button btnstartdate;
	private Button btnenddate;
	private ListView mLVChargeLog;
	/**
	 * Customer whose payments are searched; -1 when the starting intent carries no customerid
	 * extra.
	 */
	private int mcustomerid;
	
	private EditText etstartdate;
	private EditText etenddate;
	/**
	 * Null until the first SUCCESS reply; each reply replaces the list and a new adapter is set.
	 */
	private ArrayList<LIChargeLog> elementsData = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// NOLOGIN, NODATA and ERROR only show a toast, so the list keeps what it showed before.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetConnect.SUCCESS:
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				init((String) msg.obj);
				LVChargeLogAdapter listViewAdapter = new LVChargeLogAdapter(elementsData, inflater);
				mLVChargeLog.setAdapter(listViewAdapter);
				break;
			case NetConnect.ERROR:
				Toast.makeText(ChargeRecActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;				
			case NetConnect.NOLOGIN:
				Toast.makeText(ChargeRecActivity.this, "读取数据失败", Toast.LENGTH_LONG).show();
				break;
			case NetConnect.NODATA:
				Toast.makeText(ChargeRecActivity.this, "没有数据", Toast.LENGTH_LONG).show();
				break;				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chargerec);
		Myapplication.setmaincontext(getApplicationContext());
		initViews();
		Intent ii = this.getIntent();
		mcustomerid = ii.getIntExtra("customerid", -1);
	}

	/**
	 * 加载数据
	 *
	 * @param strValue
	 */
	private void init(String strValue) {
		// Each array element becomes one LIChargeLog from change_ton, change_datetime and
		// change_money; on a parse error the rows read so far are kept and still shown by the
		// handler.
		elementsData = new ArrayList<LIChargeLog>();
		JSONObject value;
		LIChargeLog tmpNode;
		try {
			JSONArray tmpary = new JSONArray(strValue);
			for (int i = 0; i < tmpary.length(); i++) {
				value = tmpary.getJSONObject(i);
				tmpNode = new LIChargeLog(false, value.getString("change_ton"), value.getString("change_datetime"));
				tmpNode.setChargemoney(value.getString("change_money"));
				elementsData.add(tmpNode);
			}
		} catch (JSONException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	@SuppressLint("SimpleDateFormat")
	public void initViews() {
		btnexit = (Button) findViewById(R.id.exit);
		btnResearch = (Button) findViewById(R.id.research);
		mLVChargeLog = (ListView) findViewById(R.id.lv_commoncharge);
		///默认时间
		this.etstartdate = (EditText) this.findViewById(R.id.cret_startdate);
		this.etenddate = (EditText) this.findViewById(R.id.cret_enddate);
		SimpleDateFormat simpleDateFormat  =   new SimpleDateFormat("yyyy-MM-dd" );
		// End date is tomorrow and start is seven days before that: if today is the 10th, end is
		// the 11th and start the 4th. The default Calendar is lenient, so day values outside the
		// month roll into the next or previous month.
		Calendar c = Calendar.getInstance();
		Date beginDate = new Date();
		c.setTime(beginDate);
		c.set(Calendar.DATE, c.get( Calendar.DATE )+1);
		etenddate.setText(simpleDateFormat.format(c.getTime()));
		c.set(Calendar.DATE, c.get( Calendar.DATE )-7);
		etstartdate.setText(simpleDateFormat.format(c.getTime()));
		
		btnexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnResearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must pass validDateTime before a query is sent; the query keeps
				// change_datetime within both dates inclusively.
				if (NetConnect.validDateTime(etenddate.getText().toString())
						&& NetConnect.validDateTime(etstartdate.getText().toString()))
				{
					///输入正确
					NetConnect tmpcon = new NetConnect();
					String mexecutesql = "select b.id,b.change_money,b.save_money,b.change_ton,b.change_datetime,b.username from customer as a inner join payment_log as b on (a.id = b.customer_id) where a.id = " + mcustomerid
							+ " and b.change_datetime >= '" + etstartdate.getText().toString() + "'" + " and b.change_datetime <= '" + etenddate.getText().toString() + "'";
					// Column names getcommondata is asked to return; the result arrives at
					// handler.
					String mretfieldnames = "id,change_money,save_money,change_ton,change_datetime,username";
					tmpcon.getcommondata(mexecutesql, mretfieldnames, handler);
				}
				else
				{
					Toast.makeText(ChargeRecActivity.this, "日期格式不正确!", Toast.LENGTH_LONG).show();
				}
			}
		});
		this.btnstartdate = (Button) this.findViewById(R.id.btnstart);
		btnstartdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					// DatePicker months are zero-based, so month+1 is written and padded below 10:
					// month 8 becomes 09 and month 9 becomes 10.
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						StringBuffer strBuf = new StringBuffer();
						strBuf.append(year);
						strBuf.append("-");
						if (month < 9) 
						{
							strBuf.append(0);
						} 
						strBuf.append(month + 1);
						strBuf.append("-");
						if (dayOfMonth < 10) 
						{
							strBuf.append(0);
						}
						strBuf.append(dayOfMonth);
						
						etstartdate.setText(strBuf.toString());
					}
				};
				String tmpstr = etstartdate.getText().toString();
				if (!NetConnect.validDateTime(tmpstr))
				{
					Toast.makeText(ChargeRecActivity.this, "日期格式不正确!", Toast.LENGTH_LONG).show();
					return;
				}
				// The substrings assume the yyyy-MM-dd layout that the defaults and the picker
				// write; the month is then made zero-based for DatePickerDialog, with 0 left as
				// is.
				int year = Integer.valueOf(tmpstr.substring(0, 4));
				int month = Integer.valueOf(tmpstr.substring(5, 7));
				if (month > 0)
				{
					month--;
				}
				// substring(8) takes the rest of the text, so the day may have one or two digits.
				int day = Integer.valueOf(tmpstr.substring(8));
				DatePickerDialog datePickerDialog = new DatePickerDialog(ChargeRecActivity.this, onDateSetListener,
						year, month, day);
				datePickerDialog.setTitle("Please select date.");
				datePickerDialog.show();

			}
		});
		btnenddate = (Button) this.findViewById(R.id.btnend);
		// Same steps as the start button, but reading and writing the end date field.
		btnenddate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						StringBuffer strBuf = new StringBuffer();
						strBuf.append(year);
						strBuf.append("-");
						if (month < 9) 
						{
							strBuf.append(0);
						} 
						strBuf.append(month + 1);
						strBuf.append("-");
						if (dayOfMonth < 10) 
						{
							strBuf.append(0);
						}
						strBuf.append(dayOfMonth);
						
						etenddate.setText(strBuf.toString());
					}
				};
				String tmpstr = etenddate.getText().toString();
				if (!NetConnect.validDateTime(tmpstr))
				{
					Toast.makeText(ChargeRecActivity.this, "日期格式不正确!", Toast.LENGTH_LONG).show();
					return;
				}
				int year = Integer.valueOf(tmpstr.substring(0, 4));
				int month = Integer.valueOf(tmpstr.substring(5, 7));
				if (month > 0)
				{
					month--;
				}
				int day = Integer.valueOf(tmpstr.substring(8));
				DatePickerDialog datePickerDialog = new DatePickerDialog(ChargeRecActivity.this, onDateSetListener,
						year, month, day);
				datePickerDialog.setTitle("Please select date.");
				datePickerDialog.show();

			}
		});
	}
}
