/*
 * Entry screen for choosing the account type. Each of the two tiles opens its own input form,
 * personal or company, and this screen stays on the back stack beneath that form.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbevel.createaccount.R;

/**
 * 选择开户类型：个人开户或企业开户
 */
public class ActivityCategory extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		findViewById(R.id.rl_creat_personaccount).setOnClickListener(this);
		findViewById(R.id.rl_creat_companyaccount).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.rl_creat_personaccount:// 个人开户
			startActivity(new Intent(this, InputPerMesActivity.class));
			break;
		case R.id.rl_creat_companyaccount:// 企业开户
			startActivity(new Intent(this, InputComMesActivity.class));
			break;
		default:
			break;
		}
	}
}
