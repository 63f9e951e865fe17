/*
 * Logs in to the server and saves the credentials and session for the rest of the app. onCreate
 * loads the saved parameters through Myapplication and fills the three fields. login checks that
 * they are not empty, puts them into jsonObject with Base64 for name and password, and posts it to
 * system_login.php on a new thread. That thread stores the session cookie, lets parseInfo read the
 * reply into intresponse and a message, and posts both to handler. On SUCCESS, saveparam stores
 * everything and the activity finishes with RESULT_OK; on ERROR, it shows any message and opens
 * ConfigActivity.
 */
package com.cyvebex.RemoteWaterMeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	public static final String TAG = "LoginActivity";
	private EditText et_name;
	private EditText et_psd;
	private EditText et_companyalias;
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	/**
	 * Written by the login thread from Set-Cookie and read later by saveparam on the main thread;
	 * it keeps its earlier value (null at first) when the reply has no cookie.
	 */
	private String gsessionid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_name = (EditText) findViewById(R.id.et_qq);
		et_psd = (EditText) findViewById(R.id.et_pwd);
		et_companyalias=(EditText) findViewById(R.id.et_companyalias);
		Myapplication.loadparams(this.getApplicationContext());
		et_name.setText(Myapplication.getloginname());
		et_psd.setText(Myapplication.getpassword());
		et_companyalias.setText(Myapplication.getaliasname());
	}
	/**
	 * value is the reply's "message" text, which must be a JSON array whose first object holds the
	 * user fields. If parsing fails, those fields are skipped, but the typed values and session
	 * are still saved.
	 */
	private void saveparam(String value)
	{
		
		Myapplication.setaliasname(et_companyalias.getText().toString());
		Myapplication.setloginname(et_name.getText().toString());
		Myapplication.setpassword(et_psd.getText().toString());
	    Myapplication.setsessionid(this.gsessionid);
		JSONObject jobject;
		try {
			JSONArray tmpary=new JSONArray(value);
			jobject = tmpary.getJSONObject(0);
			Myapplication.setusername(jobject.getString("username"));
			Myapplication.setauth(jobject.getString("auths"));
			Myapplication.setisadmin(jobject.getInt("isadmin"));
			Myapplication.setisvalid(jobject.getInt("isvalid"));
			Myapplication.setuserid(jobject.getInt("id"));
		} catch (JSONException e) {
           e.printStackTrace();
		} 
		Myapplication.saveparams(this.getApplicationContext());
	}
	JSONObject jsonObject = new JSONObject();
	/**
	 * Set only by parseInfo. If the reply is not valid JSON, it keeps the value left by an earlier
	 * attempt, ERROR at first.
	 */
	private int intresponse=ERROR;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){	//用于显示从服务器返回的消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				saveparam((String)msg.obj);
			    Intent intent1 = new Intent();
				intent1.putExtra("res", (String)msg.obj);
				setResult(RESULT_OK, intent1);
				finish();
				break;

			// A network failure sends no obj, and TextUtils.isEmpty treats null as empty, so that
			// case opens the config screen with no toast.
			case ERROR:
				if (!TextUtils.isEmpty((String) msg.obj))
					Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				Intent configIntent=new Intent(LoginActivity.this, ConfigActivity.class);
                startActivity(configIntent);
				break;
				
			default:
				break;
			}
		}
		
		
	};


	/**
	 * The lines are joined with no separator. The whole body is returned when it is not JSON;
	 * otherwise its "message" is returned, with success = 1 deciding the outcome.
	 */
	private String parseInfo(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(
				new InputStreamReader(in, "utf-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		Log.i(TAG, "parseInfo: sb:" + sb.toString());
		String message=sb.toString();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(sb.toString());
			int id = jsonObject.optInt("success");
			if (id==1)
			{
				intresponse=SUCCESS;
				message=jsonObject.optString("message");
			}else
			{
				intresponse=ERROR;
				message = jsonObject.optString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return message;
	}


	/**
	 * Returns RESULT_CANCELED with "res" = "exit" to the calling activity.
	 */
	public void exit(View view) { // 返回键
		Intent intent1 = new Intent();
		intent1.putExtra("res", "exit");
		setResult(RESULT_CANCELED, intent1);
		finish();
	}

	public void netset(View view) { // 网络设置
		Intent configIntent=new Intent(this, ConfigActivity.class);
		startActivity(configIntent);
	}

	/**
	 * jsonObject is a field, so each attempt overwrites the same three keys before the thread
	 * sends it.
	 */
	public void login(View view) {
		String name = et_name.getText().toString();
		String psd = et_psd.getText().toString();
		String alias = et_companyalias.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(psd) || TextUtils.isEmpty(alias)) { // 判断用户名密码是否为空
			Toast.makeText(this, "用户和密码和公司别名不能为空", Toast.LENGTH_LONG)
					.show();
		} else {
			try {

				name = Base64.encodeToString(name.getBytes(),Base64.DEFAULT);
				jsonObject.put("name", name);
				psd = Base64.encodeToString(psd.getBytes(),Base64.DEFAULT);
				jsonObject.put("password", psd);
				jsonObject.put("companyalias", alias);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request runs off the main thread, and every outcome reaches the UI only through
			// handler messages.
			new Thread() { // 建议开单独的线程去搞耗时操作
				public void run() {
					try {
						String path = Myapplication.gethttphead()+Myapplication.getserverip()+":"+Myapplication.getserverport()+"/emac_android_connect/system_login.php";
						
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
					    conn.setDoOutput(true);
						conn.setUseCaches(false);
						
						conn.setRequestProperty("Connection", "keep-alive");
					    conn.connect();
						
						DataOutputStream out = new DataOutputStream(conn.getOutputStream());
						out.writeBytes(jsonObject.toString());
						out.flush();
						out.close();
						
						// Only status 200 reads the body; any other status sends ERROR with an
						// empty message, so no toast is shown.
						if (conn.getResponseCode() == 200) {
							String cookieValue = conn.getHeaderField("Set-Cookie") ; 
							//  like PHPSESSID=<id>; path=/ (the id stands before any ";")
                               if(cookieValue!=null)
                              gsessionid = cookieValue.split(";")[0];
							
							InputStream in = conn.getInputStream();
							String result = parseInfo(in);


							Message msg = Message.obtain();
							msg.what = intresponse;
							msg.obj = result;
							handler.sendMessage(msg);
						} else { // 返回了一个失败的状态码
								Message msg = Message.obtain();
								msg.what = ERROR;
								msg.obj="";
								handler.sendMessage(msg);

						}
					conn.disconnect();	

					} catch (IOException e) { // 无法连接上网络
						// This covers failures to connect, write or read; the message carries no
						// text.
						Message msg = Message.obtain();
						msg.what = ERROR;
						handler.sendMessage(msg);
						
						

					}
				};
			}.start();
		}
	}
}
