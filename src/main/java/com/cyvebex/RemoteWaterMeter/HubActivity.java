/*
 * Shows the hubs returned by the server as a two-level tree and opens a meter list for a chosen
 * hub. onCreate registers a context menu, then gethubdata sets NetConnect's static alias and
 * session fields and requests get_all_hub.php with handler as the callback. On SUCCESS the handler
 * runs init to parse the JSON reply into two Element lists and installs a TreeViewAdapter and
 * click listener built from them. The context menu's single item turns a level-1 node's id into a
 * query for MeterActivity, and the refresh menu clears the lists and repeats the request.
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

public class HubActivity extends Activity {

	ListView mlvhub; 
	/**
	 * Starts with only the root node, while elementsData also receives every hub node; both lists
	 * go to the same TreeViewAdapter.
	 */
	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hub);
		mlvhub = (ListView) findViewById(R.id.hub_treeview);
		ItemOnLongClick();
		gethubdata();
	}
	
	
	/**
	 * The static alias and session id must be set before connect, because they are taken from
	 * Myapplication at each call; the reply arrives later through handler.
	 */
	private void gethubdata()
	{
		NetConnect tmpcon=new NetConnect();
		NetConnect.companyalias=Myapplication.getaliasname();	
		NetConnect.phpsessionid=Myapplication.getsessionid();
		tmpcon.connect(Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/get_all_hub.php", handler, null);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){	//用于显示从服务器返回的消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetConnect.SUCCESS:
			    Intent intent1 = new Intent();
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // init replaces both lists before the adapter is built, so each successful reply
                // yields a fresh adapter over new lists.
                init((String)msg.obj,1); 
				TreeViewAdapter treeViewAdapter = new TreeViewAdapter(elements, elementsData, inflater);
				
				// 添加点击行事件 
				TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter);

				mlvhub.setAdapter(treeViewAdapter);

				mlvhub.setOnItemClickListener(treeViewItemClickListener);
				setResult(RESULT_OK, intent1);
				
				break;
			case NetConnect.NOLOGIN:
				Toast.makeText(HubActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				break;
			case NetConnect.ERROR:
				String msgreturn=(String)msg.obj;
				Toast.makeText(HubActivity.this, msgreturn, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		
		
	};
	
	
	/**
	 * valReadiscontent is not read. Each array entry must have id, alias, counts, mac_addr,
	 * is_online and is_check, and each becomes a level-1 child of the root (id 0).
	 */
	private void init(String strValue, int valReadiscontent) {
		
		elements = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();
		JSONArray tmpary;
		Element firstNode = new Element("所有集中器",0, 0, -1, true, false);
		elements.add(firstNode);
		elementsData.add(firstNode);
		int tempid;
		try {
			tmpary = new JSONArray(strValue);
			for (int i=0;i<tmpary.length();i++) {
				JSONObject value= tmpary.getJSONObject(i);
				tempid=value.getInt("id");
				String tmpstr=value.getString("alias");
				// The label is id-alias[counts], with mac_addr in place of an empty alias; for
				// example id 5, alias "A" and counts 12 give "5-A[12]".
				if (tmpstr!="" && !tmpstr.isEmpty())
				{	
					tmpstr=tempid+"-"+tmpstr+"["+value.getString("counts")+"]";
				}
				else
				{
					tmpstr=tempid+"-"+value.getString("mac_addr")+"["+value.getString("counts")+"]";
				}
				Element tmpNode = new Element(tmpstr,firstNode.getLevel()+1,tempid,firstNode.getId(),false,false);
				int tmpindex=value.getInt("is_online");
				// Entries with is_check 0 use the icon index shifted by 3, so is_online 1 becomes
				// 4, while checked entries use is_online as it is.
				if (value.getInt("is_check")==0)
				{
					tmpNode.setImageIndex(tmpindex+3);
				}
				else
				{
					tmpNode.setImageIndex(tmpindex);
				}
				tmpNode.setSelectedIndex(2);
				elementsData.add(tmpNode);
				
			}
			
		} catch (JSONException e) {
		
			// On a parse error, the nodes added before the bad entry stay in the lists and are
			// still shown.
			Toast.makeText(this, "添加错误" , Toast.LENGTH_LONG)
			.show();
			e.printStackTrace();
		}
		
	}
	
	
	 private void ItemOnLongClick(){ 
		 
	        //为listview注册一个长按事件监听器 
	        mlvhub.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() { 
	 
	            @Override 
	            public void onCreateContextMenu(ContextMenu menu, View v, 
	                    ContextMenu.ContextMenuInfo menuInfo) { 
	                //将菜单添加一项可选菜单项 
	                menu.add(0,0,0,"水表"); 
	            } 
	        }); 
	    } 

	    @Override 
	    public boolean onContextItemSelected(final MenuItem item) { 
	        
	        //获取当前adapterview的上下文菜单信息 
	        AdapterView.AdapterContextMenuInfo info=  
	                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
	        // The menu info's id is used as the adapter position to look up the node.
	        final int pos=(int)info.id; 
	        
	        switch (item.getItemId()) { 
	        case 0: 
	            //打开该集中器下的水表列表 
	        	Element tmpNode=(Element)mlvhub.getAdapter().getItem(pos);
	        	// Only hub nodes (level 1) open meters, so choosing the root does nothing.
	        	if (tmpNode.getLevel()==1)
	        	{
		        	// The hub id is joined into the query text, and the query returns at most 50
		        	// meters of that hub, newest node_updatetime first; MeterActivity receives it
		        	// as the "executesql" extra.
		        	String mexecutesql="select mac_addr,ton,switch_status,pin_status,bw,factor,preamble,freq_rx,freq_tx,"+
		        	           "waittime,battery,addtime,company_id,watermeter_logic,jizhongqi_id,a.server_updatetime, a.node_updatetime,rssi,rssi_count "+
		        	           "from watermeter_view right join emac.jizhongqi_watermeter as a on (watermeter_view.mac_addr = a.watermeter_mac) where watermeter_logic is not null and a.jizhongqi_id = "
		        			+Integer.toString(tmpNode.getId())+" order by a.node_updatetime desc limit 50;";  
	                Intent meterIntent=new Intent(this,MeterActivity.class);  
	                meterIntent.putExtra("executesql",mexecutesql);
	                startActivity(meterIntent);
	        	}
	            break; 
	        case 1: 
	            //删除listview中的内容 
	            elements.remove(pos);
	        	mlvhub.getAdapter().notify();
	           Toast.makeText(this, "删除完成--"+pos, Toast.LENGTH_SHORT).show(); 
	            break; 
	        case 2: 
	           Toast.makeText(this, "暂未实现"+pos, Toast.LENGTH_SHORT).show();  
	        break; 
	         
	        } 
	        return super.onContextItemSelected(item); 
	    } 
	

	// 创建菜单项

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // 创建菜单
		super.onCreateOptionsMenu(menu);
		// 加载menu文件中的内容到menu
		getMenuInflater().inflate(R.menu.menu_hub, menu);
		return true;
	}

	

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_connect:
			finish();
			break;
		case R.id.menu_refresh:
			// elements is assigned only in init, which runs in the same handler step that installs
			// the TreeViewAdapter, so a non-null list means the cast below finds that adapter.
			if (elements != null) elements.clear();
			if (elementsData != null) elementsData.clear();
			if (elements != null) ((TreeViewAdapter) mlvhub.getAdapter()).notifyDataSetChanged();
			gethubdata();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
