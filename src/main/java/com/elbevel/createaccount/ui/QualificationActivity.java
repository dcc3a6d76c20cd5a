/*
 * Shows a qualification-standard text loaded from the server, and lets the user go on to the
 * application form only after agreeing. init shows a progress dialog, binds the views and posts
 * the request. The request callback fills tv1 and closes the dialog. The agree field is kept in
 * step with the checkbox by its change listener, and onClick reads it to decide whether to start
 * ActivityApplicationForm.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.elbevel.createaccount.view.CBAlignTextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QualificationActivity extends Activity implements
		android.view.View.OnClickListener {
	TextView tvAgree;
	CBAlignTextView tv1;
	RelativeLayout rlNext;
	ProgressDialog pd;
	CheckBox isAgree;
	/**
	 * Mirrors the checkbox state and starts false, so Next is refused until the box is ticked or
	 * the agree text is tapped.
	 */
	boolean agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualification);
		init();

	}

	private void init() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取会员资格标准");
		// Shown before the request is sent, and each callback path below dismisses it.
		pd.show();
		
		tv1 = (CBAlignTextView) findViewById(R.id.tv_list1);
		
		rlNext = (RelativeLayout) findViewById(R.id.rl_quali_next);
		tvAgree = (TextView) findViewById(R.id.tv_qf_agree);
		tvAgree.setOnClickListener(this);
		isAgree = (CheckBox) findViewById(R.id.qlc_cb_isagree);
		// Keeps agree equal to the checkbox whether the user taps the box itself or the agree
		// text.
		isAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				agree = isChecked;
			}
		});
		rlNext.setOnClickListener(this);
		RequestParams params = new RequestParams();
		// This screen sends cKind 3, while the sibling document screens send 0, 1 and 2 to the
		// same endpoint.
		params.addBodyParameter("cKind", "3");
		params.addBodyParameter("safeKey", getSafeKey.safeKey());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://portal.example/App_Areas/App_One/GetDetails", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showShort(getApplicationContext(), "请先检查网络连接");
						Log.e("devtag", " fdsfdsfdfdsf "+msg);
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
							
							// Only messager1 is read and no status field is checked, so a response
							// without that key lands in the catch.
							tv1.setText(jsonObject.getString("messager1"));
							
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
						}
						// Placed outside the try, so the dialog closes after both a parsed and a
						// malformed response.
						pd.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qf_agree:

			// Flips the flag, then pushes it to the checkbox; the checkbox listener then sets
			// agree to the same value, so the two stay equal.
			agree =!agree;
			isAgree.setChecked(agree);
			break;
		case R.id.rl_quali_next:

			if (agree) {
				Intent intent = new Intent(this, ActivityApplicationForm.class);
				startActivity(intent);
			} else {
				ToastUtil.showShort(getApplicationContext(), "请先阅读标准并勾选同意");
			}
			break;
		default:
			break;
		}
	}
}
