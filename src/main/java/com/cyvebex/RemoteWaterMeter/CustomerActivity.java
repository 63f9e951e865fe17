/*
 * Shows a list of water-meter customers fetched with an SQL query passed in by the launching
 * screen. A long-press context menu on a row lets the user send meter commands, top up the
 * customer's balance or open related screens. Each request goes through NetConnect with a
 * Base64-encoded SQL string, and every reply arrives in the one Handler. The shared field
 * moperatestate tells that handler how to treat a reply: 0 rebuilds the list, while 2 and 3 only
 * show the returned text, so each sender sets it before calling connect. Menu choices that open an
 * input dialog first store the customer id in mcustomerid, which the dialog's OK button reads
 * later.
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
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvebex.RemoteWaterMeter.ListView.ListItemCustomer;
import com.cyvebex.RemoteWaterMeter.ListView.ListViewAdapter;
import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActivity extends Activity
{
	 /**
	  * List view that receives a fresh ListViewAdapter each time a list reply is parsed.
	  */
	 ListView mLVCustomer;
	 /**
	  * Rows parsed from the latest list reply; null until the first such reply arrives.
	  */
	 private ArrayList<ListItemCustomer> elementsData;
	 /**
	  * SQL query taken from the launching intent and reused unchanged on every refresh.
	  */
	 private String mexecutesql;
	 /**
	  * Comma-separated column names sent with the query; init reads each of these keys from every
	  * returned row.
	  */
	 private String mretfieldnames;
	 /**
	  * Reply mode read by the handler: 0 for the customer list, 2 for device commands, 3 for a
	  * charge.
	  */
	 private int moperatestate;
	 
	 /**
	  * Ids for the first submenu, whose items are routed to sendopcmd.
	  */
	 private static final int MENU_NOCAT1_CTRL = 91;
	 private static final int MENU_NOCAT1_REALTIME_READ = 92;
	 private static final int MENU_NOCAT1_OPEN_VALVE = 93;
	 private static final int MENU_NOCAT1_CLOSE_VALVE = 94;
	 private static final int MENU_NOCAT1_FIX_INITS = 95;
	 
	 /**
	  * Ids for the second submenu, whose items are routed to sendcat1opcmd.
	  */
	 private static final int MENU_CAT1_CTRL = 101;
	 private static final int MENU_CAT1_REALTIME_READ = 102;
	 private static final int MENU_CAT1_OPEN_VALVE = 103;
	 private static final int MENU_CAT1_CLOSE_VALVE = 104;
	 private static final int MENU_CAT1_FIX_INITS = 105;
	 
	 public CustomerActivity()
	 {
		 moperatestate = 0;
	 }
	 
	 @SuppressLint("HandlerLeak")
	 private Handler handler=new Handler()  
	 {  
	        // Runs on the main thread for each NetConnect reply; msg.what gives the outcome, and
	        // on success the moperatestate set by the last sender decides whether msg.obj is
	        // parsed as the row array or only shown as a toast.
	        public void handleMessage(Message msg)   
		    {   
		    	switch (msg.what)
		        {
		        	case NetConnect.SUCCESS:
		        		{
		        			switch(moperatestate)
		        			{
		        				case 1:
		        				{
		        					break;
		        				}
		        				case 2:
		        				{
		        					Toast.makeText(CustomerActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
		        					break;
		        				}
		                        case 3:
		                        {
		                        	Toast.makeText(CustomerActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
		        					break;
		        				}
		        				// Mode 0 parses the JSON array into elementsData and sets a new
		        				// adapter, so the list shows only the latest result.
		        				default:
		        				{
		        					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		        					init((String)msg.obj);
		        					ListViewAdapter listViewAdapter = new ListViewAdapter(elementsData,inflater);
		        					mLVCustomer.setAdapter(listViewAdapter);
		        					break;
		        				}
		        			}
		        			break;
		        		}
		        	case NetConnect.ERROR:
		        		{
		        			Toast.makeText(CustomerActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
		        			break;
		        		}
		        	// The login-failure and no-data outcomes show fixed messages instead of text
		        	// from msg.obj.
		        	case NetConnect.NOLOGIN:
		        		{
		        			Toast.makeText(CustomerActivity.this, "登录失败", Toast.LENGTH_LONG).show();
	                        break;
	                    }
		        	case NetConnect.NODATA:
		        		{
		        			Toast.makeText(CustomerActivity.this, "未执行", Toast.LENGTH_LONG).show();
	                        break;
	                    }
		        }
		    }   
	   };
	  /**
	   * Customer id kept for the input dialogs, whose OK callbacks run after onContextItemSelected
	   * has already returned.
	   */
	  private int mcustomerid = 0;
	  /**
	   * Position saved when a submenu header is chosen, used when the following submenu item
	   * arrives without menu info.
	   */
	  private int mitempos = 0;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_customer);
		 
		  mLVCustomer = (ListView)findViewById(R.id.customer_listview);
		  
		  ItemOnLongClick();
		  
		  Intent intent = getIntent();
		  mexecutesql = intent.getStringExtra("executesql");
		  // Must name every key that init reads, since a missing key throws JSONException and
		  // stops parsing at that row.
		  mretfieldnames = "id,name,charge_id,watermeter_logic,ton,node_updatetime,switch_status,building_name,house_name,install_position,address,rssi,serialno";
		  getcustomerdata();
	  }
	  
	 
	 /**
	  * Resets the mode to 0 so the reply rebuilds the list, then posts the encoded query and field
	  * list to the get_common_data.php endpoint on the configured server and port.
	  */
	 private void getcustomerdata()
	 {
		moperatestate = 0;
		JSONObject jsonObject = new JSONObject();
		try 
		{
			String encodedString = Base64.encodeToString(mexecutesql.getBytes(), Base64.DEFAULT); 	
			jsonObject.put("executesql", encodedString);
			jsonObject.put("retfieldnames",mretfieldnames);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		NetConnect tmpcon = new NetConnect();
		// The static alias and session id on NetConnect are refreshed from Myapplication before
		// every request.
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();
        tmpcon.connect(Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/get_common_data.php", handler, jsonObject);
	 }
	 
	 
	  /**
	   * Rebuilds elementsData from a JSON array of row objects; switch_status, ton and rssi may
	   * come back as empty strings and then keep 0, 0 and -999. For example, a row with ton "12.5"
	   * and rssi "" gives a ton of 12.5f and an RSSI of -999.
	   */
	  private void init(String strValue)
	  {
		  elementsData = new ArrayList<ListItemCustomer>();
		  
		  try 
		  {
			JSONArray tmpary = new JSONArray(strValue);
		    JSONObject value;
			for(int i = 0; i < tmpary.length(); i++)
			{
				value = tmpary.getJSONObject(i);
				int tmptip = 0;
				if (!value.getString("switch_status").isEmpty())
				{
					tmptip = value.getInt("switch_status");
				}
				float tmpton = 0;
				if (!value.getString("ton").isEmpty())
				{
					tmpton = (float) value.getDouble("ton");
				}
					
				int tempid = value.getInt("id");
				String tmpstr = value.getString("name");
					
				ListItemCustomer tmpNode = new ListItemCustomer(tempid,false,tmpstr,tmpton,value.getString("node_updatetime"),value.getString("watermeter_logic"));
				// The displayed address joins address and serial number with a colon, so "Block A"
				// and "0042" become "Block A:0042".
				tmpNode.setAddress(value.getString("address")+":"+value.getString("serialno"));
				tmpNode.setBuildname(value.getString("building_name"));
				tmpNode.setHousename(value.getString("house_name"));
				tmpNode.setInstallpos(value.getString("install_position"));
				tmpNode.setCharge_id(value.getString("charge_id"));
				tmpNode.setTip(tmptip);
				if (!value.getString("rssi").isEmpty())
				{
					tmpNode.setRSSI(value.getInt("rssi"));
				}
				else
				{
					tmpNode.setRSSI(-999);
				}
					
				tmpNode.setSelectedIndex(0);
				elementsData.add(tmpNode);
			}
		} 
          catch (JSONException e)
		  {
        	// On a malformed reply or a missing key, the error text is shown and elementsData
        	// keeps only the rows parsed before the failing one.
        	Toast.makeText(CustomerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
     	    e.printStackTrace();
		  }
	  }
	  
	/**
	 * Sends a device command through the alias-specific CUSTOMER_SEND_CMD procedure, passing the
	 * customer id, command code, value, escaped user name, a fixed 0 and a source tag; mode 2
	 * makes the handler only toast the reply.
	 */
	private void sendopcmd(int customerid,int cmd,int valdata1)
	{
		moperatestate = 2;
		JSONObject jsonObject = new JSONObject();
        String tmpexecutesql = "call emac_"+Myapplication.getaliasname()+".CUSTOMER_SEND_CMD("+customerid+","+cmd+",'"+CustomerQueryActivity.escapeSqlLiteral(Myapplication.getusername())+"',"+valdata1+",0,'mobileoperate')";
		NetConnect tmpcon = new NetConnect();
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();
		try 
		{
			jsonObject.put("executesql", Base64.encodeToString(tmpexecutesql.getBytes(), Base64.DEFAULT));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        tmpcon.connect(Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/execute_common_cmd.php", handler, jsonObject);
	}
	
	/**
	 * Sends a command by inserting a row into the command table rather than calling a procedure;
	 * the reply is handled in mode 2, as for sendopcmd.
	 */
	private void sendcat1opcmd(int customerid,int cmd,int valdata1)
	{
		moperatestate = 2;
		JSONObject jsonObject = new JSONObject();
        // Turns the command code and value into command text with DeviceControl.getcmddata, with
        // the two trailing arguments fixed at 0.
        String cmdstr = DeviceControl.getcmddata(cmd,valdata1,0,0);
        // Queues one command row for each concentrator record whose iccid equals the customer's
        // watermeter_logic; conv(iccid,16,10) stores that iccid, read as hexadecimal, in decimal
        // form.
        String tmpexecutesql = "insert into emac.mqttcommand(device_id,watermeter_mac,cmdstr,cmd_type) select mac_addr,conv(iccid,16,10),'"+cmdstr+"',2 from emac.jizhongqi_info where iccid in (select watermeter_logic from customer where id = " +customerid+")";
		NetConnect tmpcon = new NetConnect();
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();
		try 
		{
			jsonObject.put("executesql", Base64.encodeToString(tmpexecutesql.getBytes(), Base64.DEFAULT));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        tmpcon.connect(Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/execute_common_cmd.php", handler, jsonObject);
		
	}
	
	private void chargemeter(int customerid,int valdata1)
	{
		moperatestate = 3;
		JSONObject jsonObject = new JSONObject();
        String tmpexecutesql = "call emac_"+Myapplication.getaliasname()+".CUSTOMER_CHARGE('mobileapp',"+customerid+","+valdata1+",'"+CustomerQueryActivity.escapeSqlLiteral(Myapplication.getusername())+"',"+Myapplication.getuserid()+",@a1);";
		NetConnect tmpcon = new NetConnect();
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();
		try 
		{
			jsonObject.put("executesql", Base64.encodeToString(tmpexecutesql.getBytes(), Base64.DEFAULT));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        tmpcon.connect(Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/execute_common_cmd.php", handler, jsonObject);
	}
	
	/**
	 * Wires up the list's context menu and click handlers; both plain and long clicks mark the
	 * tapped row as selected in the adapter.
	 */
	private void ItemOnLongClick()
	{
		// Built on each long press: direct items 4 and 5, two submenus whose headers carry the
		// CTRL ids, and item 6. Every choice is handled in onContextItemSelected.
		mLVCustomer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
		      public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
		      {
		    	  	menu.add(0,4,0,"购水充值");
		    	  	menu.add(0,5,0,"查看购水记录");
		    	  	SubMenu cat1menu = menu.addSubMenu(0,MENU_CAT1_CTRL,0,R.string.title_cat1_wm_ctrl);
					cat1menu.setHeaderTitle(R.string.title_cat1_wm_ctrl);
					cat1menu.add(1,MENU_CAT1_REALTIME_READ,0,R.string.menutitle_realtime_read);
					cat1menu.add(1,MENU_CAT1_OPEN_VALVE,0,R.string.menutitle_open_valve);
					cat1menu.add(1,MENU_CAT1_CLOSE_VALVE,0,R.string.menutitle_close_valve);
					cat1menu.add(1,MENU_CAT1_FIX_INITS,0,R.string.menutitle_fix_inits);
		    	  	
		    	    SubMenu nocat1menu = menu.addSubMenu(0,MENU_NOCAT1_CTRL,0,R.string.title_nocat1_wm_ctrl);
			    	nocat1menu.setHeaderTitle(R.string.title_nocat1_wm_ctrl);
			    	nocat1menu.add(3,MENU_NOCAT1_REALTIME_READ,0,R.string.menutitle_realtime_read);
			    	nocat1menu.add(3,MENU_NOCAT1_OPEN_VALVE,0,R.string.menutitle_open_valve);
			    	nocat1menu.add(3,MENU_NOCAT1_CLOSE_VALVE,0,R.string.menutitle_close_valve);
			    	nocat1menu.add(3,MENU_NOCAT1_FIX_INITS,0,R.string.menutitle_fix_inits);
			    	
			    	menu.add(0,6,0,"获取二维码");
		      }
		});
		
		mLVCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				ListViewAdapter listViewAdapter = (ListViewAdapter) parent.getAdapter();
				listViewAdapter.setSelectedPosition(position);
			}
		});
		
		mLVCustomer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
			{
				ListViewAdapter listViewAdapter = (ListViewAdapter) parent.getAdapter();
				listViewAdapter.setSelectedPosition(position);
				// Returning false leaves the long click unconsumed, so the list goes on to open
				// the context menu.
				return false;
			}
		});
	}
	
	/**
	 * Asks for an integer in a dialog and, on OK, sends CMD_CHANGE_TON_NB with it through
	 * sendopcmd for mcustomerid; empty or non-integer input only shows a toast and sends nothing.
	 */
	@SuppressLint("InflateParams")
	private void initton(String valTitle)
	{
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.dialog_edt, null);
	    new AlertDialog.Builder(CustomerActivity.this).setTitle(valTitle).setView(view)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener()
	    {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1)
            {  
            	EditText tonEditText = (EditText) view.findViewById(R.id.edtInitTon1);
                String tons = tonEditText.getText().toString();
                try
                {
                	sendopcmd(mcustomerid,DeviceControl.CMD_CHANGE_TON_NB,Integer.parseInt(tons));
                }
                catch (NumberFormatException e)
                {
                	Toast.makeText(CustomerActivity.this, "请输入整数!", Toast.LENGTH_LONG).show();
                }
            }
        }).setView(view)
        .setNegativeButton("取消", null).show();
	}
	
	/**
	 * Same dialog as initton, but the value is sent through sendcat1opcmd.
	 */
	@SuppressLint("InflateParams")
	private void initcat1ton(String valTitle)
	{
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.dialog_edt, null);
	    new AlertDialog.Builder(CustomerActivity.this).setTitle(valTitle).setView(view)
	    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
	    {  
            @Override  
            public void onClick(DialogInterface arg0, int arg1) 
            {  
            	EditText tonEditText = (EditText) view.findViewById(R.id.edtInitTon1);
                String tons = tonEditText.getText().toString();
                try
                {
                	sendcat1opcmd(mcustomerid,DeviceControl.CMD_CHANGE_TON_NB,Integer.parseInt(tons));
                }
                catch (NumberFormatException e)
                {
                	Toast.makeText(CustomerActivity.this, "请输入整数!", Toast.LENGTH_LONG).show();
                }
            }  
        }).setView(view)
        .setNegativeButton(R.string.str_cancel, null).show();
	}
	
	/**
	 * Same integer-input dialog; on OK the amount goes to chargemeter for mcustomerid, so "50"
	 * charges 50 while "5.5" is rejected by parseInt.
	 */
	@SuppressLint("InflateParams")
	private void customercharge(String valTitle)
	{
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View view  = inflater.inflate(R.layout.dialog_edt, null);
	    new AlertDialog.Builder(CustomerActivity.this).setTitle(valTitle).setView(view)
	    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{  
	        @Override  
	        public void onClick(DialogInterface arg0, int arg1)
	        {  
	        	EditText moneyEditText = (EditText) view.findViewById(R.id.edtInitTon1);
	            String chargemoney = moneyEditText.getText().toString();
	            try
	            {
	            	chargemeter(mcustomerid,Integer.parseInt(chargemoney));
	            }
	            catch (NumberFormatException e)
	            {
	            	Toast.makeText(CustomerActivity.this, "请输入整数!", Toast.LENGTH_LONG).show();
	            }
	        }
	    }).setView(view)
	    .setNegativeButton(R.string.str_cancel, null).show();
	}
	
	/**
	 * Maps the chosen menu id to an action on the row at pos: open-valve items send
	 * CMD_CHANGE_SWITCH with 2, close-valve items send it with 0, and realtime read sends
	 * CMD_GET_INFO with 0.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		int pos;
		ListItemCustomer tmpItem;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		// Sub-menu items carry no menu info, so fall back to the position saved when the sub-menu was opened
        if(info!=null)
    	{
        	// The row id reported in the menu info is used as the adapter position.
        	pos = (int)info.id;
    	}
    	else
    	{
    		pos = mitempos;
    	}
		
		// The row is looked up before the switch, so every choice, including the submenu headers,
		// needs a valid position.
		tmpItem = (ListItemCustomer) mLVCustomer.getAdapter().getItem(pos);  
		switch (item.getItemId())
		{
			case MENU_NOCAT1_REALTIME_READ:
			{
				sendopcmd(tmpItem.getId(),DeviceControl.CMD_GET_INFO,0);
				break;
			}
			case MENU_NOCAT1_OPEN_VALVE:
			{
				sendopcmd(tmpItem.getId(),DeviceControl.CMD_CHANGE_SWITCH,2);
				break;
			}
			case MENU_NOCAT1_CLOSE_VALVE:
			{
				sendopcmd(tmpItem.getId(),DeviceControl.CMD_CHANGE_SWITCH,0);
				break;
			}
			case MENU_NOCAT1_FIX_INITS:
			{
				mcustomerid = tmpItem.getId();
				initton(getString(R.string.str_input_intons));
				break;
			}
			
			
			case MENU_CAT1_REALTIME_READ:
			{
				sendcat1opcmd(tmpItem.getId(),DeviceControl.CMD_GET_INFO,0);
				break;
			}
			case MENU_CAT1_OPEN_VALVE:
			{
				sendcat1opcmd(tmpItem.getId(),DeviceControl.CMD_CHANGE_SWITCH,2);
				break;
			}
			case MENU_CAT1_CLOSE_VALVE:
			{
				sendcat1opcmd(tmpItem.getId(),DeviceControl.CMD_CHANGE_SWITCH,0);
				break;
			}
			case MENU_CAT1_FIX_INITS:
			{
				mcustomerid = tmpItem.getId();
				initcat1ton(getString(R.string.str_input_intons));
				break;
			}
			
			// Choosing a submenu header only records the row; the submenu item picked next comes
			// back with null menu info and reuses this position.
			case MENU_NOCAT1_CTRL:
			case MENU_CAT1_CTRL:
			{
				mitempos = pos;
				break;
			}
			// Stores the customer id, then opens the amount dialog titled with the customer's
			// name, address and charge id.
			case 4:
			{
				mcustomerid = tmpItem.getId();
				customercharge(getString(R.string.str_input_chargemoney)+tmpItem.getCustomername()+":"+tmpItem.getAddress()+":"+tmpItem.getCharge_id());
				break;
			}
			// Opens ChargeRecActivity with this customer's id.
			case 5:
			{
				Intent intent = new Intent();  
				intent.setClass(this, ChargeRecActivity.class);  
				intent.putExtra("customerid",tmpItem.getId());  
				startActivity(intent);
				break;
			}
			case 6:
			{
				Intent intent1 = new Intent();  
				intent1.setClass(this, ImageActivity.class);
				// The URL is built from the server address, without the port, and the meter's
				// watermeter_logic, and passed to ImageActivity as "content".
				String tmpcontent = Myapplication.gethttphead() + Myapplication.getserverip() + "/mp?id=" + tmpItem.getWatermeter_logic();
				intent1.putExtra("content",tmpcontent);  
				startActivity(intent1);
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_hub, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret = true;
	    switch (item.getItemId()) 
	    {
	        case R.id.menu_refresh:
	        {
	         	// elementsData is null before the first list reply, when no adapter has been set;
	         	// otherwise the old rows are cleared and the adapter redraws before the new query
	         	// is sent.
	         	if (elementsData != null)
	         	{
	         		elementsData.clear();
	         		((ListViewAdapter) mLVCustomer.getAdapter()).notifyDataSetChanged();
	         	}
	         	getcustomerdata();
		    	break;
	       	}
	        
	        // Closes this screen and returns to the activity below it.
	        case R.id.menu_connect:
	        {
	        	finish();
	        	break;
	        }
		    default:
		    {
		         ret = super.onOptionsItemSelected(item);
		         break;
		    }
		}
		return ret;
    }
}
