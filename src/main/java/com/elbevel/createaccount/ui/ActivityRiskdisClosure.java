/*
 * Shows the risk disclosure step: the detail text or row opens RiskContentActivity, and the next
 * button opens DealActivity only once the user has agreed. The agree flag tracks the checkbox,
 * which can be toggled directly or through its label and surrounding row.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.ToastUtil;

public class ActivityRiskdisClosure extends Activity implements View.OnClickListener {
	TextView detail;// 风险说明
	TextView tvAgree;// agree
	RelativeLayout rlNext;// 下一步
	RelativeLayout rlDetail;// 风险说明layout
	LinearLayout check;// 勾选
	CheckBox isAgree;// 是否同意
	/**
	 * Mirrors isAgree and starts false, so next is refused until the box is ticked.
	 */
	boolean agree;// 是否同意
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riskdisclosure);
		init();
	}

	private void init() {
		detail = (TextView) findViewById(R.id.tv_click_detail);
		tvAgree = (TextView) findViewById(R.id.tv_click_agree);
		rlNext = (RelativeLayout) findViewById(R.id.rl_rc_next);
		rlDetail = (RelativeLayout) findViewById(R.id.rl_click_detail);
		check = (LinearLayout) findViewById(R.id.ll_check);
		isAgree = (CheckBox) findViewById(R.id.rd_cb_agree);
		isAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Keeps agree in step when the checkbox itself is tapped.
				agree = isChecked;
			}
		});
		rlNext.setOnClickListener(this);
		rlDetail.setOnClickListener(this);
		check.setOnClickListener(this);
		detail.setOnClickListener(this);
		tvAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_click_detail:// 风险说明
		case R.id.rl_click_detail:
			startActivity(new Intent(ActivityRiskdisClosure.this,
					RiskContentActivity.class));
			break;
		case R.id.tv_click_agree:
		case R.id.ll_check:
			// Flips the flag and then the box; setChecked fires the listener above, which writes
			// the same value back.
			agree = !agree;
			isAgree.setChecked(agree);
			
			break;
		case R.id.rl_rc_next:// 下一步
			// Reads the flag rather than the box; the listener keeps the two equal.
			if (agree) {
				Intent intentnext = new Intent(ActivityRiskdisClosure.this,
						DealActivity.class);
				startActivity(intentnext);
			} else {
				ToastUtil.showShort(getApplicationContext(), "请先勾选同意《风险揭示书》");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Tag", "ActivityRiskdisClosure  onDestroy ");
	}
}
