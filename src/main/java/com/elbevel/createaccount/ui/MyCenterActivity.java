/*
 * Shows a personal-center screen with four clickable areas: back, exit with a confirmation dialog,
 * an account status check sent as a POST request, and a password change screen. The activity is
 * its own click listener and dispatches on the clicked view's id. The check reads the account name
 * from the "memberdata" preferences and shows a progress dialog until the request fails or
 * succeeds. It then parses a JSON reply whose "status" and "promptInfor" fields decide which
 * screen opens. Returning from the password screen with RESULT_OK also closes this screen.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class MyCenterActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout exit;
	private RelativeLayout rl_back;
	
	private LinearLayout llCheck;
	private LinearLayout llChangPSW;
	/**
	 * Created once in init and reused by every check, so both request callbacks must dismiss it or
	 * it stays on screen.
	 */
	ProgressDialog pd;
	/**
	 * Read at click time, so the latest saved "name" is sent with each check.
	 */
	SharedPreferences sp;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mycenter);
			init();
		}
		/**
		 * Must run after setContentView; before it, findViewById returns null and setting the
		 * listeners throws.
		 */
		private void init() {
			pd = new ProgressDialog(this);
			sp = getSharedPreferences("memberdata", MODE_PRIVATE);//创建SharedPreferences
			exit = (RelativeLayout)findViewById(R.id.center_exit);
			rl_back = (RelativeLayout)findViewById(R.id.id_top_back);
			llCheck = (LinearLayout)findViewById(R.id.ll_goto_check);
			llChangPSW = (LinearLayout)findViewById(R.id.ll_goto_changepsw);
			llCheck.setOnClickListener(this);
			llChangPSW.setOnClickListener(this);
			exit.setOnClickListener(this);
			rl_back.setOnClickListener(this);
			
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_top_back:
				MyCenterActivity.this.finish();
				break;
			
			case R.id.center_exit:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setMessage("确定要退出吗？");
				builder1.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(MyCenterActivity.this, MainActivity.class);
								// CLEAR_TOP makes an existing MainActivity in the task come
								// forward, with the activities above it, this one included,
								// removed; the "finish" action lets the receiver tell this request
								// apart.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setAction("finish");
								startActivity(intent);
							}
						});
				// The empty listener only closes the dialog and keeps the user on this screen.
				builder1.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder1.create().show();
				break;
				
			case R.id.ll_goto_check:
				pd.setMessage("正在查询");
				pd.show();
				RequestParams params1 = new RequestParams();
				// With no saved name the account number is sent as an empty string.
				params1.addBodyParameter("accountNum",sp.getString("name", ""));
				params1.addBodyParameter("safeKey", getSafeKey.safeKey() );
				new HttpUtils().send(HttpRequest.HttpMethod.POST,
						"https://www.service.example/App_Areas/App_One/OpenKindCheck", params1, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								pd.dismiss();
								 ToastUtil.showShort(getApplicationContext(), "请先检查网络连接");

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								pd.dismiss();
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(
											responseInfo.result.toString());
									Log.d("Tag", "开户帐号查询    result:"
											+ responseInfo.result.toString());
									String status = jsonObject
											.getString("status");
									Log.e("jeremy", status);
									// A non-numeric status such as "ok" throws
									// NumberFormatException and is handled below; a numeric status
									// other than 0 or 1, such as 2, only dismisses the dialog.
									int stat = Integer.parseInt(status);
									if (stat == 0) {
										// The value is unused, but a missing "promptInfor" key
										// throws JSONException, so the user sees the bad-data
										// toast instead of the failure toast.
										jsonObject.getString("promptInfor");
										ToastUtil.showShort(getApplicationContext(), "查询失败");
									} else if (1 == stat) {// 此时查询到有帐号记录

										String infor = jsonObject.getString("promptInfor");
										// Only this exact prompt opens CheckingActivity; any other
										// prompt text opens CheckedActivity, and both screens get
										// the prompt as the "promptInfor" extra.
										if ("账号未激活".equals(infor)) {
											Intent intentCheck = new Intent(
													MyCenterActivity.this,
													CheckingActivity.class);
											intentCheck.putExtra("promptInfor", infor);
											startActivity(intentCheck);
										} else {
											Intent intentCheck = new Intent(
													MyCenterActivity.this,
													CheckedActivity.class);
											intentCheck.putExtra("promptInfor", infor);
											 startActivity(intentCheck);
										}
									
									}

								} catch (JSONException | NumberFormatException e) {
									e.printStackTrace();
									ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
								}

							}

						});
				break;
			case R.id.ll_goto_changepsw:
				Intent intentPSW = new Intent(MyCenterActivity.this,ChangePSWActivity.class);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intentPSW, 1);
				break;

			default:
				break;
			}

		}
		/**
		 * 处理从修改密码页面跳转返回的数据
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			 //通过判断requestCode和resultCode来确定是从哪个Activity返回以及是否有数据返回 
			if(requestCode == 1 &&resultCode == RESULT_OK){
				MyCenterActivity.this.finish();
			}
		}
		

}
