/*
 * Lists water meters returned by a server query and sends control commands to a chosen meter from
 * a context menu. The SQL text arrives in the "executesql" intent extra; getmeterdata
 * Base64-encodes it with a fixed list of return columns and posts it through NetConnect, and the
 * reply comes back to the shared handler. moperatestate tells the handler how to read a SUCCESS
 * reply: 0 rebuilds the list from a JSON array, 2 shows the command reply as a toast. Changing the
 * base reading first asks for a number in a dialog and carries the meter id to the dialog through
 * mwatermeter_logic.
 */
package com.cyvebex.RemoteWaterMeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvebex.RemoteWaterMeter.ListView.ListItemMeter;
import com.cyvebex.RemoteWaterMeter.ListView.ListViewMeterAdapter;
import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterActivity extends Activity{

	/**
	 * Rows for the list adapter; a new list is built on each successful query, and the field is
	 * null until the first one.
	 */
	private ArrayList<ListItemMeter> elementsData;
	
	/**
	 * Set just before each request: 0 for list data, 2 for a command.
	 */
	private int moperatestate = 0;
	/**
	 * Column names sent as retfieldnames with the list query; init reads only ton,
	 * node_updatetime, watermeter_logic, battery, rssi, switch_status and waittime.
	 */
	private String mretfieldnames;
	private String mexecutesql;
	
	/**
	 * 发送数据后返回数据的消息响应
	 *
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the NetConnect outcome and msg.obj a String: JSON array text for
			// list queries, the reply text for commands, or an error message.
			switch (msg.what) {
			case NetConnect.SUCCESS:
				switch(moperatestate){
				case 1:
					break;
				case 2:   //此为控制命令
					Toast.makeText(MeterActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				default:
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					// init replaces elementsData before the adapter is built, so a new adapter
					// always wraps the freshly parsed rows.
					init((String)msg.obj);
					ListViewMeterAdapter listViewAdapter =  new ListViewMeterAdapter(elementsData, inflater);
					mLVMeter.setAdapter(listViewAdapter);	
					break;					
				}
				break;
			case NetConnect.ERROR:
				Toast.makeText(MeterActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case NetConnect.NOLOGIN:
				Toast.makeText(MeterActivity.this, "登录失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	ListView mLVMeter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter);


		mLVMeter = (ListView) findViewById(R.id.meter_listview);
		ItemOnLongClick();

		Intent cmdIntent = this.getIntent();
		// The query SQL comes wholly from the launching screen; this screen only adds the column
		// list.
		mexecutesql = cmdIntent.getStringExtra("executesql");
		mretfieldnames="mac_addr,ton,switch_status,pin_status,bw,factor,preamble," +
								"freq_rx,freq_tx,waittime,battery,addtime,company_id,watermeter_logic," +
								"jizhongqi_id,server_updatetime,node_updatetime,rssi,rssi_count";
		
		getmeterdata();

	}
	
	private void getmeterdata() {
		// Marks the next reply as list data so the handler rebuilds the adapter.
		moperatestate = 0;
		JSONObject jsonObject = new JSONObject();
		
		try {
			// Base64.DEFAULT wraps the output in lines of 76 characters and ends it with a
			// newline.
			String sqlbase64 = Base64.encodeToString(mexecutesql.getBytes(), Base64.DEFAULT);
			jsonObject.put("executesql", sqlbase64);
			jsonObject.put("retfieldnames", mretfieldnames);
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		
		NetConnect tmpcon = new NetConnect();
		// companyalias and phpsessionid are static on NetConnect, so they are set on the class
		// before each connect and shared by every instance.
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();     //设定通讯认证信息
	
		// The URL is the scheme, the host, a colon, the port and the path; with the default port
		// 8092 it reads scheme + host + ":8092/emac_android_connect/get_common_data.php".
		String connecturl = Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/get_common_data.php";
		tmpcon.connect(connecturl, handler, jsonObject);
	}
	
	@SuppressWarnings("unused")
	private void init(String strValue) {
		elementsData  = new ArrayList<>();
		try {
			JSONArray tmpary =  new JSONArray(strValue);
			for (int i = 0; i < tmpary.length(); i++) {
				JSONObject value = tmpary.getJSONObject(i);
				float tmpton=0.0f;
				// An empty string means no value; getDouble or getInt on "" would throw
				// JSONException, so each numeric field is checked first and keeps a default: ton
				// 0.0, battery 0, rssi 0, switch_status 0, waittime 7200.
				if (0==value.getString("ton").compareTo("")) {
				}else {
					tmpton = (float) value.getDouble("ton");
				}
				ListItemMeter tmpNode = new ListItemMeter(i, false, tmpton, value.getString("node_updatetime"),value.getString("watermeter_logic"));
				
				if (0==value.getString("battery").compareTo("")) {
					tmpNode.setBattery(0);
				}else {
					tmpNode.setBattery(value.getInt("battery"));
				}
				
				if (0==value.getString("rssi").compareTo("")) {
					tmpNode.setRssi(0);
				}else {
					tmpNode.setRssi(value.getInt("rssi"));
				}
				
				int tmptip=0;
				if (0==value.getString("switch_status").compareTo("")) {
				}else {
					tmptip = value.getInt("switch_status");
				}
				tmpNode.setTip(tmptip);
				int waittime=7200;
				if (0==value.getString("waittime").compareTo("")) {
				}else {
					waittime = value.getInt("waittime");
				}				
				tmpNode.setWaitTime(waittime);
				
				tmpNode.setSelectedIndex(0);
				elementsData.add(tmpNode);
			}
		} catch (JSONException e) {
			// A missing key or bad number stops parsing at that row; rows already added stay in
			// elementsData and are still shown by the handler, with the error toasted.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	private void sendopcmd(String valWatermeter_logic,int cmd,int valdata1) {
		// Marks the next reply as a command result, which the handler shows as a toast.
		moperatestate = 2;
		JSONObject jsonObject = new JSONObject();
		// Arguments are meter id, command code, user name, data value, a fixed 0 and company
		// alias; the three strings pass through escapeSqlLiteral, while cmd and valdata1 are ints
		// and go in as digits, so closing meter M1 sends
		// ('M1',<CMD_CHANGE_SWITCH>,'<user>',0,0,'<alias>').
		String tmpexecutesql = "call emac.CUSTOMER_SEND_CMD_BYADDR('"+CustomerQueryActivity.escapeSqlLiteral(valWatermeter_logic)+"',"+cmd+",'"+CustomerQueryActivity.escapeSqlLiteral(Myapplication.getusername())+"',"+valdata1+",0,'"+CustomerQueryActivity.escapeSqlLiteral(Myapplication.getaliasname())+"')";
		
		NetConnect tmpcon = new NetConnect();
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();     //设定通讯认证信息
		try {
			// Unlike the list query, no retfieldnames is sent with a command.
			jsonObject.put("executesql", Base64.encodeToString(tmpexecutesql.getBytes(), Base64.DEFAULT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String connecturl = Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/execute_common_cmd.php";
		tmpcon.connect(connecturl, handler, jsonObject);		
	}

	private void ItemOnLongClick() {
		// The item ids 0 to 3 added here are the ones matched in onContextItemSelected.
		mLVMeter.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				//组别     条目   子集   标题
				menu.add(0, 0, 0, "开阀");
				menu.add(0, 1, 0, "关阀");
				menu.add(0, 2, 0, "实际抄数");
				menu.add(0, 3, 0, "修改底数");
			}
		});
		
		mLVMeter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListViewMeterAdapter listViewAdapter = (ListViewMeterAdapter) parent.getAdapter();
				listViewAdapter.setSelectedPosition(position);	        	
			} 
		});

		mLVMeter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListViewMeterAdapter listViewAdapter = (ListViewMeterAdapter) parent.getAdapter();
				// Returning false leaves the long press unconsumed, so the ListView still opens
				// the context menu; returning true would stop the menu from showing.
				listViewAdapter.setSelectedPosition(position);
				return false;
			}
		});

	}

	@SuppressLint("InflateParams")
	private void initton(String valTitle) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_edt, null);
		
		new AlertDialog.Builder(this)
				.setTitle(valTitle)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						EditText tonEditText = (EditText) view
								.findViewById(R.id.edtInitTon1);
						String tons = tonEditText.getText().toString();
						
						try {
							// parseInt rejects empty text, non-digits and values outside int
							// range, which shows the toast and sends nothing.
							sendopcmd(mwatermeter_logic,DeviceControl.CMD_CHANGE_TON,Integer.parseInt(tons));
						} catch (NumberFormatException e) {
							Toast.makeText(MeterActivity.this, "请输入整数!", Toast.LENGTH_LONG).show();
						}
					}
				}).setView(view).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Meter id saved when the base-reading item is chosen, because the dialog's button callback
	 * runs later without the menu info.
	 */
	private String mwatermeter_logic = "";
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The row's adapter id is used as the index passed to getItem.
		int pos = (int)info.id;  
		ListItemMeter tmpItem = (ListItemMeter) mLVMeter.getAdapter().getItem(pos);
		switch (item.getItemId())
		{
		case 0:    //开阀
			// The valve state goes in valdata1: 2 for item 0 and 0 for item 1.
			sendopcmd(tmpItem.getWatermeter_logic(),DeviceControl.CMD_CHANGE_SWITCH,2);
			break;
		case 1:    //关阀
			sendopcmd(tmpItem.getWatermeter_logic(),DeviceControl.CMD_CHANGE_SWITCH,0);
			break;
		case 2:    //实际抄数
			sendopcmd(tmpItem.getWatermeter_logic(),DeviceControl.CMD_GET_INFO,0);
			break;
		case 3:    //修改底数
			mwatermeter_logic = tmpItem.getWatermeter_logic();
			initton("请输入初始化读数");
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu_hub layout supplies the refresh and connect items handled below.
		getMenuInflater().inflate(R.menu.menu_hub, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:    //刷新数据
			// elementsData and the adapter are set together in the handler, so the null check also
			// covers the adapter; clearing empties the shown list until the new reply rebuilds it.
			if (elementsData != null) {
				elementsData.clear();
				((ListViewMeterAdapter) mLVMeter.getAdapter()).notifyDataSetChanged();
			}
			getmeterdata();
			break;	
		// The connect item just closes this screen.
		case R.id.menu_connect:    //返回
			finish();
			break;	
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	
	
	
}
