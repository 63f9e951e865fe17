/*
 * Collects customer search criteria and opens CustomerActivity with a matching SQL query in the
 * "executesql" extra. Each ticked checkbox adds one LIKE condition built from its trimmed, escaped
 * text. Unticked fields are ignored, and the query is capped at 50 rows.
 */
package com.cyvebex.RemoteWaterMeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class CustomerQueryActivity extends Activity
{
	public static final String TAG = "CustomerQueryActivity";
	private Button btnok;
	private Button btnexit;
	private EditText edtcustomername;
	private EditText edtlogic;
	private EditText edtaddress;
	private EditText edtchargeid;
	private EditText edtserialno;
	private CheckBox chkcustomername;
	private CheckBox chkaddress;
	private CheckBox chklogic;
	private CheckBox chkserialno;
	private CheckBox chkchargeid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        
        initViews();

        btnok.setOnClickListener(new android.view.View.OnClickListener()
        {
			@Override
			public void onClick(View v)
		    {
				// "id > 0" gives a base WHERE clause, so every optional filter can start with "
				// and".
				String strsql = "select * from customer_info where id > 0";
				if (chklogic.isChecked())
				{
					// The logic and charge-id filters match as suffixes, so "123" matches "00123";
					// the name matches as a prefix; address and serial number match anywhere.
					strsql += " and watermeter_logic like '%"+escapeSqlLiteral(edtlogic.getText().toString().trim())+"'";
				}
				if (chkchargeid.isChecked())
				{
					strsql += " and charge_id like '%"+escapeSqlLiteral(edtchargeid.getText().toString().trim())+"'";
				}
				if (chkcustomername.isChecked())
				{
					strsql += " and name like '"+escapeSqlLiteral(edtcustomername.getText().toString().trim())+"%'";
				}
				if (chkaddress.isChecked())
				{
					strsql += " and address like '%"+escapeSqlLiteral(edtaddress.getText().toString().trim())+"%'";
				}
				if (chkserialno.isChecked())
				{
					strsql += " and serialno like '%"+escapeSqlLiteral(edtserialno.getText().toString().trim())+"%'";
				}
				// With no box ticked, the query returns the first 50 rows where id > 0.
				strsql += " limit 50";
		    	Intent customerIntent = new Intent(CustomerQueryActivity.this,CustomerActivity.class);
		    	customerIntent.putExtra("executesql",strsql);
		    	startActivity(customerIntent);
			}
        });
        btnexit.setOnClickListener(new android.view.View.OnClickListener()
        {
			@Override
			public void onClick(View v)
		    {
				finish();
			}
        });
 	}
	
	/**
	 * Doubles backslashes, then single quotes, for use inside a quoted SQL literal, so a\b'c
	 * becomes a\\b''c. The characters % and _ are left as is and still act as LIKE wildcards.
	 * CustomerActivity also uses this for the user name.
	 */
	static String escapeSqlLiteral(String value)
	{
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Must run after setContentView, because it looks up views in the dialog_custom layout that
	 * onCreate uses right afterwards.
	 */
	public void initViews()
    {
        btnok = (Button) findViewById(R.id.ok);
        btnexit = (Button) findViewById(R.id.exit);
        edtlogic = (EditText) findViewById(R.id.et_Id_P);
        edtchargeid = (EditText) findViewById(R.id.et_charge_id);
        edtcustomername = (EditText) findViewById(R.id.et_FirstName);
        edtaddress = (EditText) findViewById(R.id.et_Address);
        chklogic = (CheckBox) findViewById(R.id.chk_Id_P);
        chkchargeid = (CheckBox) findViewById(R.id.chk_charge_id);
        chkcustomername = (CheckBox) findViewById(R.id.chk_FirstName);
        chkaddress = (CheckBox) findViewById(R.id.chk_Address);
        chkserialno = (CheckBox) findViewById(R.id.chk_Serialno);
        edtserialno = (EditText) findViewById(R.id.et_Serialno);
    }
}
