/*
 * Waiting-for-review screen whose title and optional hint come from the launching intent. Its one
 * button returns to MainActivity.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbevel.createaccount.R;

/**
 * 等待审核界面，标题由 "title" 传入，"show" 为 true 时显示审核结果通知提示
 */
public class WaitCheckActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_check);
		TextView title = (TextView) findViewById(R.id.main_title);
		title.setText(getIntent().getStringExtra("title"));
		TextView hint = (TextView) findViewById(R.id.tv_hint_ok);
		// Without a "show" extra, the hint stays hidden.
		hint.setVisibility(getIntent().getBooleanExtra("show", false) ? View.VISIBLE
				: View.GONE);
		findViewById(R.id.rl_wc_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wc_ok:// 返回主界面
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity forward and closes the screens above it,
			// so the back key does not lead back to the forms.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
