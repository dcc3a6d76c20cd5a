/*
 * Collects and checks the personal details for an account application, prefilling the form from
 * the scanned document values in OCRUtil.paper and then sending everything to the server. Input
 * flows from the form into the "userData" preferences through one editor held for the activity's
 * life, and uploadData reads those preferences back, so the editor must be committed before it
 * runs. When the stored certificate type is the ID card, the number is first checked by a server
 * call, and only a status of 1 leads to commit and upload. A successful upload opens
 * PreVideoActivity and clears the scanned values.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.GetDate;
import com.elbevel.createaccount.utils.OCRUtil;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.elbevel.createaccount.view.ShowDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPerMesActivity extends Activity implements View.OnClickListener{
	List<String> list;
	ListView listView;
	LinearLayout choseOccupation,choseDegree;
	GetDate data;
	RelativeLayout rlNext;
	EditText name,idnum,nation,authority,paperAddress;
	TextView timeStart,timeEnd;
	TextView tv_occuption,tv_degree;
	SharedPreferences userData;
	/**
	 * One editor is shared by the date pickers and the Next handler. Its puts stay pending until
	 * one of the commit calls in onClick or in checkIdCard's callback runs.
	 */
	SharedPreferences.Editor userDataEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkperson_mes);
		init();
	}

	/**
	 * Prefills each field only when its scanned value is neither null nor empty. "".equals(x) is
	 * tested first and returns false for null, so the null test after it can never throw.
	 */
	private void init() {
		userData = getSharedPreferences("userData", MODE_PRIVATE);
		userDataEdit = userData.edit();
		data = GetDate.getInstance();
		
		
		tv_occuption = (TextView) findViewById(R.id.tv_showoccuption);
		tv_degree = (TextView) findViewById(R.id.tv_showdegree);
		choseDegree = (LinearLayout) findViewById(R.id.ll_cp_chosedegree);
		choseOccupation = (LinearLayout) findViewById(R.id.ll_cp_occupation);
		choseDegree.setOnClickListener(this);
		choseOccupation.setOnClickListener(this);
		
		rlNext = (RelativeLayout) findViewById(R.id.rl_cpm_next);
		name = (EditText) findViewById(R.id.cm_et_name);	//用户名
		String paperName = OCRUtil.paper.get("name");
		if (!"".equals(paperName)&&paperName!=null) {
			name.setText(paperName);
		}
		idnum = (EditText) findViewById(R.id.cm_et_idnum);	//证件号
		String paperNum = OCRUtil.paper.get("papernum");
		if (!"".equals(paperNum)&&paperNum!=null) {
			idnum.setText(paperNum);
		}
		nation = (EditText) findViewById(R.id.cm_et_nation);  	//民族
		String paperNation = OCRUtil.paper.get("people");
		if (!"".equals(paperNation)&&paperNation!=null) {
			nation.setText(paperNation);
		}
		authority = (EditText) findViewById(R.id.cm_et_authority);	//证件发行机构
		String paperAuthority = OCRUtil.paper.get("authority");
		if (!"".equals(paperAuthority)&&paperAuthority!=null) {
			authority .setText(paperAuthority);
		}
		paperAddress = (EditText) findViewById(R.id.cm_et_paper_address);	//证件地址
		String paperAddr = OCRUtil.paper.get("address");
		if (!"".equals(paperAddr)&&paperAddr!=null) {
			paperAddress.setText(paperAddr);
		}
		
		timeStart = (TextView) findViewById(R.id.tv_cp_starttime); //证件开始时间
		String paperStart = OCRUtil.paper.get("starttime");
		if (!"".equals(paperStart)&&paperStart!=null) {
			timeStart.setText(paperStart);
		}
		timeEnd = (TextView) findViewById(R.id.tv_cp_endtime); //证件结束时间
		String paperEnd = OCRUtil.paper.get("endtime");
		if (!"".equals(paperEnd)&&paperEnd!=null) {
			timeEnd.setText(paperEnd);
		}
		
		//信息扫描为空
		if("".equals(name.getText().toString())&&"".equals(idnum.getText().toString())&&"".equals(nation.getText().toString())&&
				"".equals(authority.getText().toString())&&"".equals(paperAddress.getText().toString())&&
				"".equals(timeStart.getText().toString())&&"".equals(timeEnd.getText().toString())) {
			ToastUtil.showShort(getApplicationContext(), "信息扫描失败，请手动填写");   
		}
		
		
		
		
		rlNext.setOnClickListener(this);
		
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		
		// For the ID card type the number is capped at 18 characters. setFilters replaces any
		// filters the field already carried.
		if("身份证".equals(PublicData.PaperType)){
			idnum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cp_starttime:
			DatePickerDialog start = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, hence the pre-increment: choosing the
					// third month gives monthOfYear 2 and text of the form year-3-day. Month and
					// day are not zero-padded, and stringToDate still parses them because
					// SimpleDateFormat's numeric MM accepts a single digit.
					timeStart.setText(year+"-"+(++monthOfYear)+"-"+dayOfMonth);
					userDataEdit.putString("startDate", timeStart.getText().toString());
				}
			}, GetDate.year, GetDate.month, GetDate.day);
			start.show();
			break;
		case R.id.tv_cp_endtime:
			DatePickerDialog end = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					timeEnd.setText(year+"-"+(++monthOfYear)+"-"+dayOfMonth);
					userDataEdit.putString("endDate", timeEnd.getText().toString());
				}
			}, GetDate.year, GetDate.month, GetDate.day);
			end.show();
			break;
			
		// The Next handler later reads the text of tv_occuption and tv_degree as the chosen
		// occupation and education level.
		case R.id.ll_cp_occupation:
			ShowDialog.showAlertDialog(this,PublicData.occuption,tv_occuption,null);
			break;
		
		case R.id.ll_cp_chosedegree:
			ShowDialog.showAlertDialog(this,PublicData.degree,tv_degree,null);
			break;
		
		case R.id.rl_cpm_next:
			// Submission requires a non-empty PublicData.CID. Otherwise the user is told to switch
			// networks, and the push SDK is initialized again.
			if (PublicData.CID!=null&&!"".equals(PublicData.CID)) {
				String value = name.getText().toString();
				if (!"".equals(value)&&value!=null) {
					userDataEdit.putString("userName", value);
				}else {
					ToastUtil.showShort(getApplicationContext(), "请填写用户名");
					name.requestFocus();
					break;
				}
				value = idnum.getText().toString();
				if (!"".equals(value)&&value!=null) {
					userDataEdit.putString("certId", value);
				}else {
					ToastUtil.showShort(getApplicationContext(), "请填写证件号");
					idnum.requestFocus();
					break;
				}
				// Nation and issuing authority are stored even when blank.
				value = nation.getText().toString();
				userDataEdit.putString("nation", value);
				value = authority.getText().toString();
				userDataEdit.putString("organ", value);
				value = paperAddress.getText().toString();
				if (!"".equals(value)&&value!=null) {
					userDataEdit.putString("userAddress", value);
				}else {
					ToastUtil.showShort(getApplicationContext(), "请填写证件地址");
					paperAddress.requestFocus();
					break;
				}
				
				
				// A date yields null when its text does not parse, for example an empty field, and
				// the order check is then skipped. The check fails only when both dates parse and
				// the start is after the end.
				Date d1 = stringToDate(timeStart.getText().toString());
				Date d2 = stringToDate(timeEnd.getText().toString());
				if (d1 != null&&d2!=null) {
					if (d1.after(d2)) {
						ToastUtil.showShort(getApplicationContext(), "请检查证件起止时间");
						break;
					}
				}
				// The displayed text is stored as is, so a date that did not parse is still saved.
				userDataEdit.putString("startDate", timeStart.getText().toString());
				userDataEdit.putString("endDate", timeEnd.getText().toString());
				
				
				tv_occuption.getText().toString();
				userDataEdit.putString("occupation", tv_occuption.getText().toString());
				tv_degree.getText().toString();
				userDataEdit.putString("eduLevel", tv_degree.getText().toString());
				// This branch uses the certificate type stored in preferences, not the
				// PublicData.PaperType used for the length filter. The commit must come before
				// uploadData because uploadData reads through userData, and editor changes are not
				// visible there until they are committed.
				if (userData.getString("certType", "").equals("身份证")) {
					checkIdCard(idnum.getText().toString());
				}else {
					userDataEdit.commit();
					uploadData();
				}
				
			}else {
				ToastUtil.showShort(this, "当前网络状态差,请切换网络并重试");
				PushManager.getInstance().initialize(getApplicationContext()); //获取通道号
			}
			
			break;

		default:
			break;
		}
	}
	
	//字符串转时间
		private Date stringToDate(String time) {
			// Parses "yyyy-MM-dd" text with a new formatter on each call. On a parse failure it
			// prints the stack trace and returns null, which the caller treats as "no date".
			Date date1 = null;
			String source = time;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 这里的格式必须要和source一致
			try {date1 = sdf.parse(source);} catch (ParseException e) {e.printStackTrace();}
			return date1;
		}
	/**
	 * Builds the POST body from userData, so only committed values are sent. Missing keys fall
	 * back to the defaults given, mostly empty strings. Photo URLs are read from the bankPhoto and
	 * userPhoto keys and sent as bankUrl and idCardUrl.
	 */
	private void uploadData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("joinMemId", userData.getString("joinMemId", ""));
		params.addBodyParameter("joinMemName", userData.getString("joinMemName", ""));
		params.addBodyParameter("userName", userData.getString("userName", ""));
		params.addBodyParameter("certType", userData.getString("certType", ""));
		params.addBodyParameter("certId", userData.getString("certId", ""));
		params.addBodyParameter("bankName", userData.getString("bankName", ""));
		params.addBodyParameter("bankId", userData.getString("bankId", ""));
		params.addBodyParameter("phoneNum", userData.getString("phoneNum", ""));
		params.addBodyParameter("mailAddress", userData.getString("mailAddress", ""));
		params.addBodyParameter("userAddress", userData.getString("userAddress", ""));
		params.addBodyParameter("photoPositiveFile", userData.getString("photoPositiveFile", ""));
		params.addBodyParameter("photoBackFile", userData.getString("photoBackFile", ""));
		
		
		
		params.addBodyParameter("occupation", userData.getString("occupation", "123"));
		params.addBodyParameter("eduLevel", userData.getString("eduLevel", ""));
		params.addBodyParameter("nation", userData.getString("nation", "汉"));
		params.addBodyParameter("organ", userData.getString("organ", ""));
		params.addBodyParameter("startDate", userData.getString("startDate", ""));
		params.addBodyParameter("endDate", userData.getString("endDate", ""));
		
		params.addBodyParameter("bankUrl", userData.getString("bankPhoto", ""));
		params.addBodyParameter("idCardUrl", userData.getString("userPhoto", ""));
		
		params.addBodyParameter("examineFlag", userData.getString("user_examineFlag", "0"));
		
		params.addBodyParameter("safeKey",getSafeKey.safeKey());
		Log.e("tester", "jinglaile");
		HttpUtils http = new HttpUtils();
		// The callbacks run after the request completes. A failure only shows a toast and leaves
		// the user on this screen so Next can be tapped again.
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/App_Areas/App_One/SubmitPersonalInfo", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showShort(getApplicationContext(), "信息上传失败，请检查网络并重试");
				Log.e("tester", " dsafdfdsafdsa bds fdsafsafd d    :"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					Log.e("tester", arg0.result.toString());
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					// getString throws JSONException when a key is absent. A response lacking
					// status or promptInfor, or lacking message1 on success, therefore ends in the
					// catch branch with a data-error toast.
					String status = jsonObject.getString("status");
					String promptInfor = jsonObject.getString("promptInfor");
					if ("1".equals(status)) {
						Log.e("tester", "信息上传成功");
						Log.e("tester", promptInfor);
						String message = jsonObject.getString("message1");
						Intent intent = new Intent(CheckPerMesActivity.this,PreVideoActivity.class);
						Log.e("tester", message+",0");
						// The ID extra is message1 with ",0" appended: a message1 of 42 gives
						// "42,0".
						intent.putExtra("ID", message+",0");
						intent.putExtra("joinMemId", userData.getString("joinMemId", ""));
						intent.putExtra("userName", userData.getString("userName", "")+"(个人用户)");
						startActivity(intent);	
					
						// Clearing the scanned values after the next screen starts keeps a later
						// visit from being prefilled with this applicant's data.
						OCRUtil.paper.clear();
					}else {
						ToastUtil.showShort(getApplicationContext(), "信息上传失败，请检查网络并重试");
					}
				} catch (JSONException e) {
					e. printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
				}
				}
			
		});
	
	}
	//身份核验
	private void checkIdCard(String idCard) {
		// Asks the server to verify the ID number. Status 1 commits and uploads, status 0 reports
		// a wrong number and focuses the field, and any other status does nothing.
		RequestParams params = new RequestParams();
		params.addBodyParameter("IdCard", idCard);
		params.addBodyParameter("safeKey",getSafeKey.safeKey());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/App_Areas/App_One/CheckIdCard", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showShort(getApplicationContext(), "请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						userDataEdit.commit();
						uploadData();						
					}else if ("0".equals(status)) {
						jsonObject.getString("promptInfor");
						ToastUtil.showShort(getApplicationContext(),  "身份证号码不正确");
						idnum.requestFocus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
				}
			}
		});
	}

}
