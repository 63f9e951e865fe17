/*
 * Builds a two-level tree of buildings and their houses and opens the customer list for a chosen
 * node. onCreate registers the context menu and calls getaddressdata, which sends the request
 * through NetConnect. The reply arrives as a message to handler, which on SUCCESS runs init to
 * rebuild elements and elementsData from the JSON text, then attaches a fresh TreeViewAdapter and
 * click listener. A long press offers one menu item, and choosing it builds a customer_info query
 * from the node's level and ids and starts CustomerActivity.
 */
package com.cyvebex.RemoteWaterMeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvebex.RemoteWaterMeter.PHPNetConnect.NetConnect;
import com.cyvebex.RemoteWaterMeter.TreeView.Element;
import com.cyvebex.RemoteWaterMeter.TreeView.TreeViewAdapter;
import com.cyvebex.RemoteWaterMeter.TreeView.TreeViewItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity {

	/**
	 * After init this holds only the root node, while elementsData holds every node in the order
	 * built; both go to TreeViewAdapter.
	 */
	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private ListView mLVAddress;

	/**
	 * Receives NetConnect replies, where msg.what picks the outcome and msg.obj carries the
	 * response or error text; the flag 1 given to init only appends each building's count to its
	 * label.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case NetConnect.SUCCESS:				
				intent = new Intent();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				init((String) msg.obj, 1);
				TreeViewAdapter treeViewAdapter = new TreeViewAdapter(
						elements, elementsData,inflater);
				TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter);
				mLVAddress.setAdapter(treeViewAdapter);
				mLVAddress.setOnItemClickListener(treeViewItemClickListener);
				AddressActivity.this.setResult(RESULT_OK, intent);
				break;
			case NetConnect.ERROR:
				Toast.makeText(AddressActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case NetConnect.NOLOGIN:
				Toast.makeText(AddressActivity.this, "登录失败",
						Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		mLVAddress = (ListView) findViewById(R.id.address_treeview);
		ItemOnLongClick();
		getaddressdata();
	}

	/**
	 * 获取小区信息
	 */
	private void getaddressdata() {
		NetConnect tmpcon = new NetConnect();
		NetConnect.companyalias = Myapplication.getaliasname();
		NetConnect.phpsessionid = Myapplication.getsessionid();
		// The URL is the scheme prefix, server IP and port from Myapplication followed by the
		// fixed script path; the reply goes to handler.
		tmpcon.connect(Myapplication.gethttphead()
				+ Myapplication.getserverip() + ":"
				+ Myapplication.getserverport()
				+ "/emac_android_connect/get_all_address.php", handler, null);

	}

	/**
	 * Rebuilds both lists from a JSON array with one row per house, each row repeating its
	 * building's fields. In valReadiscontent, an odd value appends (counts), a remainder mod 4 of
	 * 2 or 3 prefixes region, and a remainder mod 8 of 2 to 7 prefixes read_freq; with 1, building
	 * A with counts 5 becomes A(5).
	 */
	private void init(String strValue, int valReadiscontent) {
		elements = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();
		JSONObject value;
		Element firstNode, parentNode, tmpNode;
		int tempbuildid = 0;
		int tempid = 0;
		int sumcounts = 0;
		int tmpvalue;
		String tmpstr;
		firstNode = new Element("所有小区", 0, 0, -1, true, false); 
		parentNode = firstNode;
		elements.add(firstNode);
		elementsData.add(firstNode);
		try {
			JSONArray tmpary = new JSONArray(strValue);
			for (int i = 0; i < tmpary.length(); i++) {
				value = tmpary.getJSONObject(i);
				// A building node is made only when building_id differs from the previous row's,
				// so rows must come grouped by building; a building that reappears later gets a
				// second node.
				if (tempbuildid != value.getInt("building_id")) {
					tmpvalue = 0;
					if (value.getString("counts") != null)
					{
						tmpvalue = value.getInt("counts");
					}
					tempbuildid = value.getInt("building_id");
					tmpstr = "";
					if (value.getString("building_name") != null)
					{
						tmpstr = value.getString("building_name");
					}
					if (valReadiscontent % 4 / 2 > 0) {
						if (value.getString("region") != null)
						{
							tmpstr = value.getString("region") + " " + tmpstr;
						}
						else
						{
							tmpstr = " " + tmpstr;
						}
					}
					// Runs after the region step, so with both flags set read_freq ends up in
					// front of region.
					if (valReadiscontent % 8 / 2 > 0) {
						if (value.getString("read_freq") != null)
						{
							tmpstr = value.getString("read_freq") + " " + tmpstr;
						}
						else
						{
							tmpstr = " " + tmpstr;
						}
					}
					if (valReadiscontent % 2 > 0) {
						tmpstr = tmpstr + "(" + tmpvalue + ")";
					}
					// Each building's counts is added once, on its first row; buildings with 3 and
					// 4 give a root label ending in (7).
					sumcounts += tmpvalue;
					tmpvalue = 0;
					if (value.getString("building_ischeck") != null)
					{
						tmpvalue = value.getInt("building_ischeck");
					}
					parentNode = new Element(tmpstr, firstNode.getLevel() + 1,
							tempbuildid, firstNode.getId(), true, false); 
					if (tmpvalue == 0) {
						parentNode.setImageIndex(2);
					} else {
						parentNode.setImageIndex(1);
					}
					tmpvalue = 0;
					if (value.getString("read_freq") != null)
					{
						tmpvalue = value.getInt("read_freq");
					}
					// read_freq 1 gives a selected index of 7; houses always use 3.
					parentNode.setSelectedIndex(tmpvalue + 6);
					parentNode.setStateIndex(1);
					elementsData.add(parentNode);
				}
				tempid = 0;
				// optInt yields 0 when house_id is absent, and a 0 id adds no house, so a
				// building-only row still gives its building node.
				if (value.optString("house_id") != null)
				{
					tempid = value.optInt("house_id");
				}
				if (tempid != 0) {
					tmpstr = "";
					if (value.getString("house_name") != null)
					{
						tmpstr = value.getString("house_name");
					}
					// House ids are offset by 1000 to sit apart from building ids;
					// onContextItemSelected subtracts 1000 to recover house_id and reads the
					// building_id from the parent id.
					tmpNode = new Element(tmpstr, parentNode.getLevel() + 1,
							tempid + 1000, parentNode.getId(), false, false);
					tmpvalue = 0;
					if (value.getString("house_ischeck") != null)
					{
						tmpvalue = value.getInt("house_ischeck");
					}
					if (tmpvalue == 0) {
						tmpNode.setImageIndex(5);
					} else {
						tmpNode.setImageIndex(4);
					}
					tmpNode.setSelectedIndex(3);
					tmpNode.setStateIndex(1);
					elementsData.add(tmpNode);
				}
			}

		} catch (JSONException e) {
			// A parse error ends the loop; nodes added before it stay and the root still gets the
			// partial total.
			Toast.makeText(this, "添加错误", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		firstNode.setContentText("所有小区"+"(" + sumcounts + ")");
	}

	private void ItemOnLongClick() {
		mLVAddress.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() { 

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0, "水表");// groupid,itemid,order, title;
					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = (int) info.id;
		switch (item.getItemId()) {
		case 0:// 水表
			Element tmpNode = (Element) mLVAddress.getAdapter().getItem(pos);
			// Level 2 is a house, filtered by its parent building and its id minus 1000; level 1
			// is a building, filtered by its id; the root does nothing.
			if (tmpNode.getLevel() == 2) {
				String mexecutesql = "select * from customer_info where building_id = "
						+ Integer.toString(tmpNode.getParendId())
						+ " and house_id = "
						+ Integer.toString(tmpNode.getId() - 1000);
				Intent customerIntent = new Intent(AddressActivity.this,
						CustomerActivity.class);
				customerIntent.putExtra("executesql", mexecutesql);
				startActivity(customerIntent); 

			}
			else if (tmpNode.getLevel() == 1) {
				String mexecutesql = "select * from customer_info where building_id = "
						+ Integer.toString(tmpNode.getId());
				Intent customerIntent = new Intent(AddressActivity.this,
						CustomerActivity.class);
				customerIntent.putExtra("executesql", mexecutesql);
				startActivity(customerIntent);
			}
			break;
		case 1:// 删除
			elements.remove(pos);
			mLVAddress.getAdapter().notify();
			Toast.makeText(this, "删除完成--" + pos, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(AddressActivity.this, "暂未实现" + pos,
					Toast.LENGTH_SHORT).show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_address, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// elements is null until the first successful load, which is also when the list gets
			// its TreeViewAdapter; clearing and notifying empties the list before the new request.
			if (elements != null) {
				elements.clear();
				elementsData.clear();
				((TreeViewAdapter) mLVAddress.getAdapter()).notifyDataSetChanged();
			}
			getaddressdata();

			break;
		case R.id.menu_connect:
			finish();
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
			break;
		}

		return bResult;
	}
}
