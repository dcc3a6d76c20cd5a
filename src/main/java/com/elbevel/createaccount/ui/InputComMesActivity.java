/*
 * Collects a company's details (legal representative name, business license number, bank, card
 * number, email and phone) plus an SMS verification code, and opens UserLicenseActivity once every
 * field passes validation. init fills the fields from the "companyData" preferences, and onDestroy
 * writes them back, so a draft survives between launches. confirmation stages each valid field in
 * one shared editor and commits only after all checks pass. The timer button posts the phone
 * number to the server, keeps the returned code in PublicData.messageCode for local comparison,
 * and starts timers that free the number for resending after one minute and expire the code after
 * ten.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InputComMesActivity extends Activity implements View.OnClickListener 
{

	RelativeLayout rlNext;
	EditText etName,etLisenceNum,etBankNum,email,etPhoneNum,etIdentifyCode;
	ListView listView;
	TextView bankType;
	
	TextView[] bankSpiner = new TextView[10];
	TextView abc,bbc,icbc,qc;
	List<String> list;
	TimeButton timeButton;//验证码倒计时控件
	private ProgressDialog pd;//进度条
	SharedPreferences userData;//用户数据
	SharedPreferences.Editor userDataEdit;
	
	AlertDialog alertDialog;
	int [] bankId;
	boolean selectBanktype;
	/**
	 * Static, so it is shared by every instance of this activity and a new send can cancel the
	 * previous expiry timer. Example: code A is sent at minute 0 and code B at minute 5; without
	 * the cancel, A's timer would mark B expired at minute 10, five minutes early.
	 */
	private static Timer timer;//验证码过期计时，再次获取验证码时取消上一个
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_company_messagre);
		init();
	}

	private void init() 
	{
		pd=new ProgressDialog(this);
		userData=getSharedPreferences("companyData", MODE_PRIVATE);
		
		// One editor serves both confirmation and onDestroy, so puts staged by a failed
		// confirmation stay pending until the next commit writes them.
		userDataEdit=userData.edit();
		
		rlNext=(RelativeLayout)findViewById(R.id.rl_icm_next);//下一步  Relativelayout
		bankType=(TextView)findViewById(R.id.et_cm_bank);//选择银行
		// An empty saved name (first launch) fails the length check and leaves the layout's
		// default text in place.
		if(userData.getString("bankName", "").length()>1)
		{
			bankType.setText(userData.getString("bankName", ""));
		}
		
		etBankNum=(EditText)findViewById(R.id.et_cm_bank_num);//银行卡号
		etBankNum.setText(userData.getString("bankId", ""));
		
		etIdentifyCode=(EditText)findViewById(R.id.et_cm_code);//验证码
		etLisenceNum=(EditText)findViewById(R.id.et_cm_paper_num);//营业执照注册号
		etLisenceNum.setText(userData.getString("certId", ""));
		
		etName=(EditText)findViewById(R.id.et_cm_name);//法人代表姓名
		etName.setText(userData.getString("userName", ""));
		
		etPhoneNum=(EditText)findViewById(R.id.et_cm_phone_num);//手机号
		etPhoneNum.setText(userData.getString("phoneNum", ""));
		
		email=(EditText)findViewById(R.id.et_cm_email_address);//邮箱
		email.setText(userData.getString("mailAddress", ""));
		
		timeButton=(TimeButton)findViewById(R.id.timerbutton);
		// Initial button state; resetTimeButton repeats this chain to return to it.
		timeButton.setTextAfter("").setTextBefore("发送验证码").setLenght(0);
		timeButton.setOnClickListener(this);
		
		rlNext.setOnClickListener(this);
		bankType.setOnClickListener(this);
		etBankNum.setOnClickListener(this);
	}
	
	private void resetTimeButton()
	{
		//重置timebutton
		timeButton.clearTimer();
		timeButton.setEnabled(true);
		timeButton.setText("发送验证码");
		timeButton.setTextAfter("").setTextBefore("发送验证码").setLenght(0);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.rl_icm_next://下一步
			//判断是否正确
			if(confirmation())
			{
				// Clearing both means the code just used cannot pass a later check, and the same
				// number can request a fresh code at once.
				PublicData.phone="";
				PublicData.messageCode="";
				Intent intent=new Intent(this, UserLicenseActivity.class);
				startActivity(intent);
				
				// Reset so the button is usable again if the user comes back to this screen.
				resetTimeButton();//跳转后timebutton重置
			}
			break;
		case R.id.et_cm_bank://选择银行
			
			ShowDialog.showAlertDialog(this, PublicData.bankName, bankType,null);
			break;
		case R.id.timerbutton:
			//判断手机号码格式是否正确
			String SphoneNUm=etPhoneNum.getText().toString();
			if(SphoneNUm!=null && !"".equals(SphoneNUm))
			{
				// Exactly 11 digits starting with 1: "13800000000" passes, while the 10-digit
				// "1380000000" or "23800000000" fails.
				Pattern pattern = Pattern.compile("^(1)\\d{10}$");
				Matcher matcher=pattern.matcher(SphoneNUm);
				boolean isMatcher=matcher.find();
				if(isMatcher)
				{
					//如果手机号已经获取过验证码，就讲第二次点击之后的事件
					if(etPhoneNum.getText().toString().trim().equals(PublicData.phone))
					{
						ToastUtil.showShort(getApplicationContext(), "您已经获取过验证码");
					}else
					{
						// The 60*1000 length is set only for a real send; every failure path below
						// calls resetTimeButton, which puts it back to 0.
						timeButton.setTextAfter("秒后重新获取").setLenght(60*1000);
						pd.setMessage("正在获取验证码");
						pd.show();
						
						HttpUtils httpUtils =new HttpUtils();
						RequestParams params=new RequestParams();
						params.addBodyParameter("phoneNum", SphoneNUm);
						params.addBodyParameter("safeKey",getSafeKey.safeKey());
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example/App_Areas/App_One/SendMessage", params,new RequestCallBack<String>() 
						{
							@Override
							public void onFailure(HttpException arg0, String arg1)
							{
								// Network failure: the dialog is closed and the button is made
								// clickable again so the user can retry.
								pd.dismiss();
								resetTimeButton();
								ToastUtil.showShort(getApplicationContext(), "请检查网络是否通畅");
							}
	
							@Override
							public void onSuccess(ResponseInfo<String> arg0)
							{
								try {
									pd.dismiss();
									
									JSONObject jsonObject=new JSONObject(arg0.result.toString());
									String str=jsonObject.getString("status");//0代表出错
									// Status "0" means the server refused the request, and its
									// reason in promptInfor is shown to the user. Any other status
									// is treated as success, with the code in messager1.
									if("0".equals(str))
									{
										String errorInfo=jsonObject.getString("promptInfor");
										ToastUtil.showShort(getApplicationContext(), errorInfo);
										resetTimeButton();
									}else
									{
										// The code is kept locally; confirmation compares the
										// typed code against this value instead of asking the
										// server.
										PublicData.messageCode=jsonObject.getString("messager1");
										PublicData.phone=SphoneNUm;
										ToastUtil.showShort(getApplicationContext(), "验证码已发送请注意查收");
										//Timer计时一分钟后“手机验证设置为“”
										final Timer phone=new Timer();
										phone.schedule(new TimerTask() 
										{
											public void run()
											{
												PublicData.phone="";
											}
										}, 60*1000);
										//Timer计时10分钟后验证码设置为过期
										if(timer!=null) timer.cancel();
										timer=new Timer();
										timer.schedule(new TimerTask() 
										{
											public void run() {
												PublicData.messageCode=PublicData.OVERDUE;
											}
										}, 10*60*1000);
										Log.e("appdebug","验证码已发送");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									resetTimeButton();
									ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
								}
							}
						});
					}

					}
				else 
				{
					ToastUtil.showShort(getApplicationContext(), "手机号码错误");
				}
		}else
		{
			ToastUtil.showShort(getApplicationContext(), "请输入手机号");
		}
			
			break;
		default:
			break;
		}
	}
	
	//填写信息判空，长度，数字合法性，邮箱合法性
	private boolean confirmation() 
	{   
		String temp;
		temp=etName.getText().toString().trim();
		if(temp!=null && !"".equals(temp))
		{
			userDataEdit.putString("userName", temp);
		}else
		{
			ToastUtil.showShort(getApplicationContext(),"请填写法人姓名");
			etName.requestFocus();
			return false;
		}
		temp=etLisenceNum.getText().toString().trim();
		if(temp!=null && !"".equals(temp))
		{
			// Only a minimum length is checked: 14 characters are refused, while 15 or more are
			// accepted whatever the characters are.
			if(temp.length()<15)
			{
				ToastUtil.showShort(getApplicationContext(),"营业执照注册号位数有误");
				etLisenceNum.requestFocus();
				return false;
			}
			userDataEdit.putString("certId", temp);
		}else
		{
			ToastUtil.showShort(getApplicationContext(),"请填写营业执照注册号");
			etLisenceNum.requestFocus();
			return false;
			
		}
		
		// The placeholder text still showing means no bank was picked in the dialog opened from
		// onClick.
		if(!"请选择开户银行".equals(bankType.getText().toString())  &&  bankType.getText().toString()!=null)
		{
			userDataEdit.putString("bankName", bankType.getText().toString());
		}else
		{
			ToastUtil.showShort(getApplicationContext(),"请选择开户银行");
			bankType.requestFocus();
			return false;
		}
		temp=etBankNum.getText().toString().trim();
		if(temp!=null && !"".equals(temp))
			{
				//判断银行卡位数为16或19
				Pattern pattern =Pattern.compile("^(\\d{16}|\\d{19})$");
				Matcher matcher=pattern.matcher(temp);
				boolean isMatcher=matcher.find();
				if(!isMatcher)
				{
					ToastUtil.showShort(getApplicationContext(),"银行卡号位数错误");
					etBankNum.requestFocus();
					return false;
				}
				userDataEdit.putString("bankId", temp);
			}else
			{
				ToastUtil.showShort(getApplicationContext(),"请填写银行卡号码");
				etBankNum.requestFocus();
				return false;
			}
		temp=email.getText().toString().trim();
		if(temp!=null && !"".equals(temp))
			{
				// Needs at least one dot after the @: "a.b@x-y.com" passes, while "ab@com" fails.
				Pattern pattern=Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
				Matcher matcher=pattern.matcher(temp);
				boolean isMatcher=matcher.find();
				if(!isMatcher)
				{
					ToastUtil.showShort(getApplicationContext(),"邮箱地址有错误");
					email.requestFocus();
					return false;
				}
				userDataEdit.putString("mailAddress", temp);
			}else
			{
				ToastUtil.showShort(getApplicationContext(),"请填写邮箱地址");
				email.requestFocus();
				return false;
			}
		
		temp=etPhoneNum.getText().toString().trim();
		if(temp!=null && !"".equals(temp))
		{
			Pattern pattern = Pattern.compile("^(1)\\d{10}$");
			Matcher matcher=pattern.matcher(temp);
			boolean isMatcher=matcher.find();
			if(!isMatcher)
			{
				ToastUtil.showShort(getApplicationContext(), "手机号码错误");
				etPhoneNum.requestFocus();
				return false;
			}
			userDataEdit.putString("phoneNum", temp);
		}else
		{
			ToastUtil.showShort(getApplicationContext(), "请填写手机号");
			etPhoneNum.requestFocus();
			return false;
		}
		  
		// In debug mode the verification code is not checked, so the form can pass without sending
		// an SMS.
		if(!PublicData.debug)
		{
			temp=etIdentifyCode.getText().toString().trim();
			if(temp==null || "".equals(temp))
			{
				ToastUtil.showShort(getApplicationContext(), "请输入验证码");
				etIdentifyCode.requestFocus();
				return false;
			}else
			{
				// The expiry check runs before the equality check so that an expired code gets its
				// own message rather than "wrong code".
				if(PublicData.OVERDUE.equals(PublicData.messageCode))
				{
					
					ToastUtil.showShort(getApplicationContext(), "验证码已过期");
					etIdentifyCode.requestFocus();
					return false;
				}
				if(!temp.equals(PublicData.messageCode))
				{
					
					ToastUtil.showShort(getApplicationContext(), "验证码错误");
					etIdentifyCode.requestFocus();
					return false;
				}
			}
		}
		
		// Reached only when every check passed, so this commit stores a fully validated set of
		// fields.
		userDataEdit.commit();
		
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Saves the raw field contents without validation, including the bank placeholder text, so
		// init can restore an unfinished draft next time.
		userDataEdit.putString("userName", etName.getText().toString().trim());
		userDataEdit.putString("certId", etLisenceNum.getText().toString().trim());
		userDataEdit.putString("bankName", bankType.getText().toString());
		userDataEdit.putString("bankId", etBankNum.getText().toString().trim());
		userDataEdit.putString("mailAddress", email.getText().toString().trim());
		userDataEdit.putString("phoneNum",etPhoneNum.getText().toString().trim());
		userDataEdit.commit();
	}
}
