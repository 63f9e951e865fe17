/*
 * Shows the home screen and starts a login screen on top of it at once. If login returns anything
 * other than RESULT_OK, the home screen finishes; otherwise it greets the user by the name held in
 * Myapplication. Each of the four feature buttons opens another screen for a result with its own
 * request code (2 to 5), but only code 1 is acted on when a screen returns.
 */
package com.cyvebex.RemoteWaterMeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends Activity {
	public final static String TAG = "MainActivity";

	private Button btnwatermeter;
	private Button btnhub;
	private Button btnquery;
	private Button btnconfig;
	private Button btnexit;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Saves the application context that Myapplication's preference load and save methods read
		// from, so it is set before anything else.
		Myapplication.setmaincontext(getApplicationContext());
		
		// The views must be bound before the listeners below are attached, or the button fields
		// would still be null.
		initViews();

		btnwatermeter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent AddressIntent = new Intent(MainActivity.this, AddressActivity.class);
				startActivityForResult(AddressIntent,2);
			}
		});

		btnhub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent HubIntent = new Intent(MainActivity.this, HubActivity.class);
				startActivityForResult(HubIntent,3);
			}
		});
		
		btnquery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent queryIntent = new Intent(MainActivity.this, CustomerQueryActivity.class);
				startActivityForResult(queryIntent,4);
			}
		});	
		
		btnconfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent configIntent = new Intent(MainActivity.this, ConfigActivity.class);
				startActivityForResult(configIntent,5);
			}
		});	
		
		btnexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		// Login is started after the listeners are set, so the main screen is ready underneath;
		// request code 1 links the reply to the check in onActivityResult.
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivityForResult(loginIntent,1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Any result other than RESULT_OK, including backing out of login (RESULT_CANCELED),
			// closes the main screen too.
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				textView.setText(Myapplication.getusername()+"欢迎使用远传水表系统");
			}
			break;
		}
	}


	public void initViews() {
		btnwatermeter = (Button)findViewById(R.id.Watermeter);
		btnhub = (Button)findViewById(R.id.Hub);
		btnquery = (Button)findViewById(R.id.query);
		btnconfig = (Button)findViewById(R.id.config);
		btnexit = (Button)findViewById(R.id.exit);
		textView = (TextView)findViewById(R.id.textView);
	}
}
