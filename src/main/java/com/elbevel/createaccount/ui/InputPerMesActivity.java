/*
 * Collects the personal account-opening details and checks a phone verification code, prefilling
 * the fields from the "userData" preferences and writing them back there in onDestroy. The send
 * button posts the phone number to the SendMessage service. On status "1", the returned code and
 * the phone number go into PublicData, and a shared main-thread handler clears that phone after 60
 * s and marks the code OVERDUE after 10 minutes. Tapping next runs confirmation, which checks each
 * field in order and stops at the first failure. If every check passes, it clears the stored ID
 * photo entries and starts UserIDcActivity with the chosen certificate type in
 * PublicData.PaperType.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.IdCardUtils;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.TimeButton;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.elbevel.createaccount.view.ShowDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人开户资料录入界面
 */
public class InputPerMesActivity extends Activity implements View.OnClickListener {
	EditText realName;
	TextView paperType;
	EditText paperNum;
	TextView bankType;
	EditText bankNum;
	EditText phoneNum;
	EditText identifyingCode;
	EditText email;
	TextView[] tvSpiner = new TextView[16];
	TextView[] bankSpiner = new TextView[10];
	boolean IDCard;
	boolean look = false;
	RelativeLayout rlNext;
	List<String> list;
	ListView listView;
	TimeButton timeButton;
	private ProgressDialog pd;
	// 验证码的计时在主线程上，新验证码取消上一次的计时
	private static final Handler codeTimer = new Handler(Looper.getMainLooper());
	/**
	 * MainActivity opens the same "userData" file and clears it in its onDestroy, so the draft
	 * saved here lasts only while that screen's instance is alive.
	 */
	SharedPreferences userData;
	SharedPreferences.Editor userDataEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_person_messagre);
		init();
	}

	/**
	 * 初始化控件参数
	 */
	private void init() {
		userData = getSharedPreferences("userData", MODE_PRIVATE);
		// One editor collects the puts from confirmation and onDestroy; nothing reaches the file
		// until one of the commit calls runs.
		userDataEdit = userData.edit();
		pd = new ProgressDialog(this);
		rlNext = (RelativeLayout) findViewById(R.id.rl_ipm_next);
		realName = (EditText) findViewById(R.id.et_pm_name);
		realName.setText(userData.getString("userName", ""));
		paperNum = (EditText) findViewById(R.id.et_pm_paper_num);
		paperNum.setText(userData.getString("certId", ""));
		bankNum = (EditText) findViewById(R.id.et_pm_bank_num);
		bankNum.setText(userData.getString("bankId", ""));
		phoneNum = (EditText) findViewById(R.id.et_pm_phone_num);
		phoneNum.setText(userData.getString("phoneNum", ""));
		identifyingCode = (EditText) findViewById(R.id.et_pm_code);
		email = (EditText) findViewById(R.id.et_pm_email_address);
		email.setText(userData.getString("mailAddress", ""));
		paperType = (TextView) findViewById(R.id.tt_pm_paper);
		String temp = userData.getString("certType", "");
		// A stored value shorter than two characters leaves the layout's own text in place;
		// confirmation compares that text against the placeholder string.
		if (null != temp && temp.length() > 1)
			paperType.setText(temp);
		bankType = (TextView) findViewById(R.id.tt_pm_bank);
		temp = userData.getString("bankName", "");
		if (null != temp && temp.length() > 1)
			bankType.setText(temp);
		timeButton = (TimeButton) findViewById(R.id.timerbutton);
		// The countdown length starts at 0. getMessageCode raises it to 60000 ms only when a
		// request is actually sent, and resetTimeButton sets it back to 0.
		timeButton.setTextAfter("").setTextBefore("发送验证码")
				.setLenght(0L);
		timeButton.setOnClickListener(this);
		paperType.setOnClickListener(this);
		bankType.setOnClickListener(this);
		rlNext.setOnClickListener(this);
	}

	/**
	 * 控件单击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timerbutton:
			getMessageCode();
			break;
		case R.id.tt_pm_paper:// 证件类型
			// The certificate dialog also gets paperNum, while the bank dialog passes null for
			// that argument.
			ShowDialog.showAlertDialog(InputPerMesActivity.this,
					PublicData.paperName, paperType, paperNum);
			break;
		case R.id.tt_pm_bank:// 银行开户类型
			ShowDialog.showAlertDialog(InputPerMesActivity.this,
					PublicData.bankName, bankType, null);
			break;
		case R.id.rl_ipm_next:// 下一步
			if (confirmation()) {
				// With PublicData.phone cleared, the same number can request a new code straight
				// away; messageCode becomes empty, so a non-empty entry can no longer match it,
				// although a pending 10-minute timer can still turn it into OVERDUE.
				PublicData.phone = "";
				PublicData.messageCode = "";
				//清除用户证件照片
				userDataEdit.remove("photoBackFile");
				// These removals are committed together with the values confirmation put into the
				// editor, before the next screen starts.
				userDataEdit.remove("photoPositiveFile");
				userDataEdit.commit();
				Intent intent = new Intent(this, UserIDcActivity.class);
				PublicData.PaperType = paperType.getText().toString();
				startActivity(intent);
				resetTimeButton();
			}
			break;
		}
	}

	/** 重置时间按钮为默认状态 */
	private void resetTimeButton() {
		timeButton.clearTimer();
		timeButton.setEnabled(true);
		timeButton.setText("发送验证码");
		timeButton.setLenght(0L);
	}

	/**
	 * 获取手机验证码
	 */
	private void getMessageCode() {
		/**
		 * 判断电话号，若不为空则继续操作
		 * 
		 */
		String temp = phoneNum.getText().toString();
		if (null != temp&&!"".equals(temp)) {
			// The text must be exactly 11 digits starting with 1: "13800138000" matches, a
			// 10-digit number fails. The text is not trimmed here, so surrounding spaces also
			// fail, while the comparison below uses the trimmed text.
			Pattern pattern = Pattern.compile("^(1)\\d{10}$");// 正则表达式验证手机号是否正确
			Matcher matcher = pattern.matcher(temp);
			boolean isMatcher = matcher.find();
			if (!isMatcher) {
				ToastUtil
						.showShort(getApplicationContext(), "手机号码错误");
			} else {
				// PublicData.phone holds the number of the last successful request for 60 s, so
				// asking again for that number within that time is refused without a request.
				if (phoneNum.getText().toString().trim()
						.equals(PublicData.phone)) {
					ToastUtil.showShort(getApplicationContext(), "您已经获取过验证码");
				} else {
					pd.setMessage("正在获取验证码");
					pd.show();
					// The 60-second length is set before the request goes out; every failure path
					// calls resetTimeButton to undo it.
					timeButton.setTextAfter("秒后重新获取")
							.setLenght(60000L);
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.configCurrentHttpCacheExpiry(1000);
					RequestParams params = new RequestParams();
					params.addBodyParameter("phoneNum", temp);
					params.addBodyParameter("safeKey", getSafeKey.safeKey());
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"https://www.app.example/App_Areas/App_One/SendMessage",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// Dismisses the dialog and resets the button so the user can
									// try again; the error message goes to the log.
									pd.dismiss();
									resetTimeButton();
									Log.e("jeremy", arg1);
									ToastUtil.showShort(
											getApplicationContext(),
											"请检查网络是否通畅");
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									pd.dismiss();
									// 判断是否获取到验证码
									try {
										// getString throws JSONException when a key is missing,
										// including promptInfor on a success reply, and that lands
										// in the catch below.
										JSONObject jsonObject = new JSONObject(
												arg0.result.toString());
										String status = jsonObject
												.getString("status");
										String Info = jsonObject
												.getString("promptInfor");
										// Status is compared as a string; any other value shows
										// the server's promptInfor and frees the button.
										if ("1".equals(status)) {
											ToastUtil.showShort(
													getApplicationContext(),
													"验证码已发送请注意查收");
											// This value is what confirmation compares the typed
											// code against.
											PublicData.messageCode = jsonObject
													.getString("messager1");
											PublicData.phone = phoneNum
													.getText().toString()
													.trim();
											// 60秒后允许重新获取，10分钟后验证码过期
											codeTimer.removeCallbacksAndMessages(null);
											// Older timers were removed just above, so a previous
											// code's expiry cannot hit the new one. Example: code
											// A is sent at t=0 and code B at t=5 min. Without the
											// removal, A's timer would mark B as OVERDUE at t=10
											// min instead of at t=15 min.
											codeTimer.postDelayed(new Runnable() {
												@Override
												public void run() {
													PublicData.phone = "";
												}
											}, 60000L);
											// 600000 ms is 10 minutes; after that, confirmation
											// reports the code as expired instead of wrong.
											codeTimer.postDelayed(new Runnable() {
												@Override
												public void run() {
													PublicData.messageCode = PublicData.OVERDUE;
												}
											}, 600000L);
										} else {
											resetTimeButton();
											ToastUtil.showShort(
													getApplicationContext(),
													Info);
										}
									} catch (JSONException e) {
										// A malformed reply frees the button just as a failed
										// request does.
										e.printStackTrace();
										resetTimeButton();
										ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
									}
								}

							});
				}
			}
		} else {
			ToastUtil.showShort(getApplicationContext(),
					"请输入手机号");
		}
	}

	/**
	 * Saves the current field values, trimmed except the two selection labels, so init can prefill
	 * them next time; the verification code is not saved.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		userDataEdit.putString("userName", realName.getText().toString()
				.trim());
		userDataEdit.putString("certType", paperType.getText().toString());
		userDataEdit.putString("certId", paperNum.getText().toString().trim());
		userDataEdit.putString("bankName", bankType.getText().toString());
		userDataEdit.putString("bankId", bankNum.getText().toString().trim());
		userDataEdit.putString("mailAddress", email.getText().toString().trim());
		userDataEdit.putString("phoneNum", phoneNum.getText().toString().trim());
		userDataEdit.commit();
	}

	/**
	 * 确认填写信息正确性
	 * 
	 * @return 填写内容是否正确
	 * */
	private boolean confirmation() {
		// Checks the fields in order: name, certificate type, number, bank, card number, email,
		// phone and code. Each passing value is put into userDataEdit without a commit. The first
		// failure shows a toast, focuses the field where there is one and returns false.
		String temp;
		temp = realName.getText().toString().trim();
		if (null != temp&&!"".equals(temp)) {
			userDataEdit.putString("userName", temp);
		} else {
			ToastUtil.showShort(getApplicationContext(), "请填写真实姓名");
			realName.requestFocus();
			return false;
		}
		// The label still reading the placeholder text means nothing was chosen in the dialog.
		if (!"请选择证件类型".equals(paperType.getText().toString())
				&& null != paperType.getText().toString()) {
			userDataEdit.putString("certType", paperType.getText().toString());
		} else {
			ToastUtil.showShort(getApplicationContext(), "请选择证件类型");
			return false;
		}
		temp = paperNum.getText().toString().trim();
		if (null != temp&&!"".equals(temp)) {
			// Only 身份证 gets a format check: exactly 18 characters, then IdCardUtils.confirmation.
			// Any other certificate type accepts any non-empty number.
			if ("身份证".equals(paperType.getText().toString())) {
				if (temp.length() != 18) {
					ToastUtil.showShort(getApplicationContext(),
							"身份证位数错误");
					paperNum.requestFocus();
					return false;
				} else if (!IdCardUtils.confirmation(temp)) {
					ToastUtil.showShort(getApplicationContext(),
							"身份证号码不正确");
					paperNum.requestFocus();
					return false;
				}
			}
			userDataEdit.putString("certId", temp);
		} else {
			ToastUtil.showShort(getApplicationContext(),
					"请填写证件号");
			paperNum.requestFocus();
			return false;
		}
		if (!"请选择开户银行".equals(bankType.getText().toString())
				&& null != bankType.getText().toString()) {
			userDataEdit.putString("bankName", bankType.getText().toString());
		} else {
			ToastUtil.showShort(getApplicationContext(), "请选择开户银行");
			return false;
		}
		temp = bankNum.getText().toString().trim();
		if (null != temp&&!"".equals(temp)) {
			// Exactly 16 or 19 digits pass: a 19-digit number matches, while a 17-digit one or one
			// containing spaces fails.
			Pattern pattern = Pattern.compile("^(\\d{16}|\\d{19})$");// 正则表达式验证银行卡号长度是否正确
			Matcher matcher = pattern.matcher(temp);
			boolean isMatcher = matcher.find();
			if (!isMatcher) {
				ToastUtil.showShort(getApplicationContext(),
						"银行卡号长度错误");
				bankNum.requestFocus();
				return false;
			} else {
				userDataEdit.putString("bankId", temp);
			}
		} else {
			ToastUtil.showShort(getApplicationContext(), "请填写银行卡号");
			bankNum.requestFocus();
			return false;
		}
		temp = email.getText().toString().trim();
		// The email is stored as typed, even when empty; it is never validated.
		userDataEdit.putString("mailAddress", temp);
		temp = phoneNum.getText().toString().trim();
		if (null != temp&&!"".equals(temp)) {
			// Same 11-digit rule as getMessageCode, applied here to the trimmed text.
			Pattern pattern = Pattern.compile("^(1)\\d{10}$");// 正则表达式验证手机号是否正确
			Matcher matcher = pattern.matcher(temp);
			boolean isMatcher = matcher.find();
			if (!isMatcher) {
				ToastUtil.showShort(getApplicationContext(),
						"手机号码错误");
				phoneNum.requestFocus();
				return false;
			} else {
				userDataEdit.putString("phoneNum", temp);
			}
		} else {
			ToastUtil.showShort(getApplicationContext(), "请填写手机号");
			phoneNum.requestFocus();
			return false;
		}
		//只有在非debug模式才进行验证码判断
		if (!PublicData.debug) {
			temp = identifyingCode.getText().toString().trim();
			if (null != temp && !"".equals(temp)) {
				// Expiry is checked before equality, so an expired code gets its own message.
				// After a successful next, messageCode is empty, so any entry fails until a new
				// code arrives.
				if (PublicData.OVERDUE.equals(PublicData.messageCode)) {
					ToastUtil.showShort(getApplicationContext(), "验证码已过期");
					identifyingCode.requestFocus();
					return false;
				} else if (!temp.equals(PublicData.messageCode)) {
					ToastUtil.showShort(getApplicationContext(), "验证码错误");
					identifyingCode.requestFocus();
					return false;
				}
			} else {
				ToastUtil.showShort(getApplicationContext(), "请填写验证码");
				identifyingCode.requestFocus();
				return false;
			}
		}
		return true;
	}
}
