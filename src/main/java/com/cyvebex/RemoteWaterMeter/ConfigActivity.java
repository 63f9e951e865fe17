/*
 * Edits the server IP and port kept in Myapplication: OK writes both back, persists them with
 * saveparams and closes, while exit closes without saving.
 */
package com.cyvebex.RemoteWaterMeter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ConfigActivity extends Activity {

	protected static final int SUCCESS = 1;
	private Button btnok;
	private Button btnexit;

	public static final String TAG = "ConfigActivity";

	private EditText edtserverip;
	private EditText edtserverport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_config);

		// Must run before the listeners are attached, since it looks up both buttons.
		initViews();
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveparamip("SP");
				finish();
			}
		});
		btnexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 保存设置参数
	 */
	private void saveparamip(String value) {
		// Port text that does not parse as an int falls back to 7119, so "abc" saves 7119; the IP
		// text is stored as typed.
		int tmpport = 7119;
		try {
			tmpport = Integer.parseInt(edtserverport.getText().toString());
		} catch (NumberFormatException e) {
		}
		Myapplication.setserverip(edtserverip.getText().toString());
		Myapplication.setserverport(tmpport);
		Myapplication.saveparams(getApplicationContext()); 
	}

	/**
	 * 初始化
	 */
	public void initViews() {
		btnok = (Button) findViewById(R.id.config_ok);
		btnexit = (Button) findViewById(R.id.config_exit);
		edtserverip = (EditText) findViewById(R.id.et_config_Id_P);
		edtserverport = (EditText) findViewById(R.id.et_config_charge_id);
		edtserverip.setText(Myapplication.getserverip());
		edtserverport.setText(String.valueOf(Myapplication.getserverport()));
	}
}
