/*
 * Presents the customer agreement and the trading rules, lets the user open each document and tick
 * its checkbox, and then moves on to ActivityCategory. Two booleans mirror the checkboxes. The
 * change listener keeps them in step when a box is tapped, and tapping a row or label flips the
 * boolean and pushes it back to the box. Only the customer agreement must be accepted before Next
 * proceeds.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.ToastUtil;

public class DealActivity extends Activity implements View.OnClickListener{
	RelativeLayout rlShowAgreement,rlNext,rlShowRules;
	TextView tvAgreement,tvAgreeRules;
	LinearLayout agreement,rules;
	CheckBox cusCheck,busCheck;
	/**
	 * Both flags start false and are updated only by the change listener and the toggle cases in
	 * onClick.
	 */
	boolean cusAgree,busAgree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);
		init();
	}
	
	private void init() {
		
		rlNext = (RelativeLayout) findViewById(R.id.deal_next);  //下一步按钮
		
		rlShowAgreement = (RelativeLayout) findViewById(R.id.rl_showagreement);   //查看协议
		rlShowRules = (RelativeLayout) findViewById(R.id.rl_show_rules);			//查看规则
		
		tvAgreement = (TextView) findViewById(R.id.tv_toagree_agreement);   //同意协议
		tvAgreeRules = (TextView) findViewById(R.id.tv_toagree_rules);   //同意规则
		
		cusCheck = (CheckBox) findViewById(R.id.deal_cb_custom);
		busCheck = (CheckBox) findViewById(R.id.deal_cb_business);
		
		agreement = (LinearLayout) findViewById(R.id.ll_check_agreement);
		rules = (LinearLayout) findViewById(R.id.ll_check_rules);
				
		cusCheck.setOnCheckedChangeListener(new MyCheckedChangeListener());
		busCheck.setOnCheckedChangeListener(new MyCheckedChangeListener());
		
		
		rlNext.setOnClickListener(this);
		rlShowAgreement.setOnClickListener(this);
		rlShowRules.setOnClickListener(this);
		
		tvAgreement.setOnClickListener(this);
		tvAgreeRules.setOnClickListener(this);
		
		agreement.setOnClickListener(this);
		rules.setOnClickListener(this);
		
		findViewById(R.id.tv_click_detail).setOnClickListener(this);	//查看销售协议
		findViewById(R.id.tv_click_detail_rule).setOnClickListener(this);	//查看交易规则
		
		
	}
	/**
	 * One listener class serves both checkboxes and tells them apart by view id.
	 */
	class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.deal_cb_custom:
				cusAgree = isChecked;
				break;
			case R.id.deal_cb_business:
				busAgree = isChecked;
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_showagreement:
		case R.id.tv_click_detail:
			// 查看销售协议
			Intent testintent = new Intent(this, SaleAgreementActivity.class);
			startActivity(testintent);
			break;
			
		case R.id.ll_check_agreement:
		case R.id.tv_toagree_agreement:
			// Flipping the flag and then calling setChecked fires the change listener, which
			// writes the same value again, so the flag and the box stay equal.
			cusAgree = !cusAgree;
			cusCheck.setChecked(cusAgree);
			break;
			
		case R.id.rl_show_rules:
		case R.id.tv_click_detail_rule:
			// 查看交易规则
			Intent ruleIntent = new Intent(this,TradingRulesActivity.class);
			startActivity(ruleIntent);
			
			break;
			
		case R.id.ll_check_rules:
		case R.id.tv_toagree_rules:
			busAgree = !busAgree;
			busCheck.setChecked(busAgree);
			break;
		case R.id.deal_next:
			// busAgree is not consulted here, so an unticked rules box does not block moving on.
			if(!cusAgree){
				ToastUtil.showShort(getApplicationContext(),"请先勾选同意客户协议");
				break;
			}
			Intent intentnext = new Intent(this, ActivityCategory.class);
			startActivity(intentnext);
			break;
		default:
			break;
		}
		
	}
}
