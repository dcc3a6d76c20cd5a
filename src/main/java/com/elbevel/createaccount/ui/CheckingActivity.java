/*
 * Shows the account status from the "promptInfor" intent extra on the activity_ischecking layout,
 * and finishes on the back or OK button through one shared case. A missing extra leaves info null,
 * which the concatenated label prints as "null".
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;

public class CheckingActivity extends Activity implements View.OnClickListener {
	private String info;
	private View topBack;
	private TextView tv_result;
	RelativeLayout rlNext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ischecking);
		info = getIntent().getStringExtra("promptInfor");
		init();
	}
	private void init() {
		rlNext = (RelativeLayout) findViewById(R.id.rl_ici_ok);
		topBack = findViewById(R.id.ib_top_back);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.setText("您的账号状态："+info);
		topBack.setOnClickListener(this);
		rlNext.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_top_back:
		case R.id.rl_ici_ok:
			finish();
			break;

		default:
			break;
		}
	}

}
