/*
 * Lets the member change their password. The account name is read from the memberdata preferences
 * into a text view, and the next button validates the four fields before posting the account, the
 * old and new passwords and a safe key to the ChangePassword endpoint. Validation stops at the
 * first empty field, focusing it and showing a toast, and then requires the new password and its
 * confirmation to match. On a status of "1" the activity returns RESULT_OK with a result extra of
 * -1 and finishes; otherwise it stays open with focus on the old password field.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class ChangePSWActivity extends Activity implements View.OnClickListener {
	RelativeLayout rlNext;
	TextView account;
	EditText oldpsw;
	EditText newpsw;
	EditText configpsw;
	SharedPreferences sp;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepsw);
		init();

	}

	private void init() {
		// The account shown comes from the name stored in memberdata and defaults to empty, in
		// which case submitting stops at the very first check.
		sp=getSharedPreferences("memberdata", Context.MODE_PRIVATE);
		dialog=new ProgressDialog(this);
		rlNext = (RelativeLayout) findViewById(R.id.rl_cpsw_next);
		account=(TextView) findViewById(R.id.cpsw_et_account);
		account.setText(sp.getString("name", ""));
		oldpsw=(EditText) findViewById(R.id.cpsw_et_oldpsw);
		newpsw=(EditText) findViewById(R.id.cpsw_et_newpsw);
		configpsw=(EditText) findViewById(R.id.cpsw_et_confignewpsw);
		rlNext.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cpsw_next:
			String saccount=account.getText().toString();
			// Fields are checked in the order account, old, new, confirmation; the first empty one
			// gets focus and a toast, and no request is sent.
			if(saccount!=null&&!"".equals(saccount)){
				String soldpsw=oldpsw.getText().toString();
				if(soldpsw!=null&&!"".equals(soldpsw)){
					String snewpsw=newpsw.getText().toString();
					if(snewpsw!=null&&!"".equals(snewpsw)){
						String sconfpsw=configpsw.getText().toString();
						if(sconfpsw!=null&&!"".equals(sconfpsw)){
							// The comparison is exact and case-sensitive, and a mismatch puts
							// focus back on the new password field rather than the confirmation.
							if(snewpsw.equals(sconfpsw)){
								//请求网络保存密码，链接服务器
								dialog.setMessage("正在修改密码");
								// The dialog stays up until one of the two callbacks dismisses it.
								dialog.show();
								RequestParams params=new RequestParams();
								params.addBodyParameter("accountNum",saccount);
								params.addBodyParameter("oldPassWord",soldpsw);
								params.addBodyParameter("newPassWord",snewpsw);
								params.addBodyParameter("safeKey", getSafeKey.safeKey());
								HttpUtils http=new HttpUtils();
								http.send(HttpRequest.HttpMethod.POST, "https://api.company.example/App_Areas/App_One/ChangePassword", params, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										
										ToastUtil.showShort(getApplicationContext(), "请检查网络连接");
										dialog.dismiss();
									}

									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										// Dismissing before parsing means a malformed response,
										// caught below, does not leave the dialog showing.
										dialog.dismiss();
										try {
											JSONObject jsonObject=new JSONObject(arg0.result.toString());
											Log.d("Tag", "修改密码    result:"+arg0.result.toString());
											String status=jsonObject.getString("status");
											// promptInfor is read for both outcomes, so a response
											// missing either key falls into the JSONException
											// branch and shows the generic error toast.
											String promptInfor=jsonObject.getString("promptInfor");
											if(status.equals("1")){
												ToastUtil.showShort(getApplicationContext(), promptInfor);
												Intent intent=new Intent();
												intent.putExtra("result", -1);
												// The caller receives RESULT_OK together with the
												// extra result set to -1.
												setResult(RESULT_OK, intent);
												finish();
											}else{
												// Any status other than "1" keeps the screen open,
												// focusing the old password field and showing the
												// server's message.
												oldpsw.requestFocus();
												ToastUtil.showShort(getApplicationContext(), promptInfor);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
										}
										
									}
								});
								
							}else{
								// Reached only when every field is filled but the two new
								// passwords differ.
								ToastUtil.showShort(getApplicationContext(), "两次输入密码不匹配");
								newpsw.requestFocus();
							}
						}else{
							ToastUtil.showShort(getApplicationContext(), "请填写确认密码");
							configpsw.requestFocus();
						}
					}else{
						ToastUtil.showShort(getApplicationContext(), "请填写新密码");
						newpsw.requestFocus();
					}
				}else{
					ToastUtil.showShort(getApplicationContext(), "请填旧密码");
					oldpsw.requestFocus();
				}
			}else{
				ToastUtil.showShort(getApplicationContext(), "请填写用户名");
				account.requestFocus();
			}
			break;
		}
	}

}
