/*
 * Login screen that checks the account number and password are non-empty, then posts them to the
 * CheckLogin service. On a reply with status 1 it opens MyCenterActivity. On status 0 it shows the
 * server's promptInfor message, and it reports a failed request or a reply it cannot parse with a
 * toast.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	TextView userName, userPSW;
	RelativeLayout rlNext;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	/**
	 * 初始化控件参数
	 **/
	private void init() {
		pd = new ProgressDialog(this);
		// Credentials go into the "memberdata" preferences file, separate from the files
		// MainActivity clears.
		sp = getSharedPreferences("memberdata", MODE_PRIVATE);
		ed = sp.edit();
		rlNext = (RelativeLayout) findViewById(R.id.rl_login_ok);
		userName = (TextView) findViewById(R.id.login_username);
		userPSW = (TextView) findViewById(R.id.login_psw);
		rlNext.setOnClickListener(this);
	}

	/**
	 * 控件单击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login_ok:
			String name = userName.getText().toString().trim();
			String psw = userPSW.getText().toString().trim();
			if (null != name&&!"".equals(name)) {
				if (null != psw&&!"".equals(psw)) {
					// Both values are committed before the request, so they stay stored even when
					// the server rejects the login.
					ed.putString("name", name);
					ed.putString("psw", psw);
					ed.commit();
					pd.setMessage("正在努力登陆");
					pd.show();
					RequestParams params = new RequestParams();
					params.addBodyParameter("accountNum", name);
					params.addBodyParameter("passWord", psw);
					params.addBodyParameter("safeKey",getSafeKey.safeKey());
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"https://www.app.example/App_Areas/App_One/CheckLogin", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// The progress dialog is dismissed on both failure and success
									// so it never stays on screen.
									ToastUtil.showShort(getApplicationContext(),
											"请检查网络是否通畅");
									Log.e("jeremy", arg1);
									pd.dismiss();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									pd.dismiss();
									try {
										JSONObject jsonObject = new JSONObject(arg0.result
												.toString());
										Log.d("Tag", "登陆   result:"+arg0.result.toString());
										String status = jsonObject
												.getString("status");
										Log.e("jeremy",status);
										// A non-numeric status throws NumberFormatException and
										// ends in the same catch as bad JSON. Any status other
										// than 0 or 1 only dismisses the dialog, with no message.
										int stat=Integer.parseInt(status);
										if(0==stat){
											String errorInfo=jsonObject.getString("promptInfor");
											Log.e("jeremy",errorInfo);
											ToastUtil.showShort(getApplicationContext(),errorInfo );
										}
										else if(1==stat){
											ToastUtil.showShort(getApplicationContext(), "登录成功");
											// LoginActivity is not finished, so going back from
											// MyCenterActivity returns here.
											Intent intent= new Intent(LoginActivity.this, MyCenterActivity.class);
											startActivity(intent);
										}
									} catch (JSONException | NumberFormatException e) {
										e.printStackTrace();
										ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
									}
								}

							});
				} else {
					ToastUtil.showShort(getApplicationContext(),
							"请输入开户密码");
					userPSW.requestFocus();
				}
			} else {
				ToastUtil.showShort(getApplicationContext(),
						"请输入开户账号");
				userName.requestFocus();
			}

			break;
		}
	}
}
