/*
 * Shows a form of company registration details, prefilled from OCRUtil.map, and lets the user
 * correct them and pick dates. It then validates the form and posts it, together with personal
 * details, to a server. Values flow through one SharedPreferences file, "companyData": init
 * rewrites scanned dates into yyyy年MM月dd日 form, the date pickers overwrite them, confirmation
 * stores the text fields, and uploadData reads everything back into the POST body. Next does
 * anything only when PublicData.CID is non-empty, and confirmation must pass before uploadData
 * runs. A reply with status "1" opens PreVideoActivity.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.GetDate;
import com.elbevel.createaccount.utils.OCRUtil;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckComMesActivity extends Activity implements View.OnClickListener{
	RelativeLayout rlNext;
	EditText name,type,address,capital,authority;
	TextView starttime,enddate,startdate;
	SharedPreferences userData;
	/**
	 * One editor is kept for the whole activity. Puts made in init, in the pickers and in
	 * confirmation all collect on it, and whichever commit runs next writes every pending put.
	 */
	SharedPreferences.Editor userDataEdit;
	GetDate data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkcompany_mes);
		init();
	}
	private void init() {
		data = GetDate.getInstance();
		userData = getSharedPreferences("companyData", Context.MODE_PRIVATE);
		userDataEdit = userData.edit();

		rlNext = (RelativeLayout) findViewById(R.id.rl_ccm_next);
		name = (EditText) findViewById(R.id.ccm_et_name);
		// Each field is filled only when the map holds a non-empty value for its key, so otherwise
		// it keeps the text from the layout.
		String sTemp = OCRUtil.map.get("name");//从外部获取值
		if(sTemp!=null && !"".equals(sTemp)) name.setText(sTemp);
		type = (EditText) findViewById(R.id.ccm_et_type);
		String sTemp1 = OCRUtil.map.get("type");//从外部获取值
		if(sTemp1!=null && !"".equals(sTemp1)) type.setText(sTemp1);
		address = (EditText) findViewById(R.id.ccm_et_address);
		String sTemp2 = OCRUtil.map.get("address");//从外部获取值
		if(sTemp2!=null && !"".equals(sTemp2)) address.setText(sTemp2);
		capital = (EditText) findViewById(R.id.ccm_et_capital);
		String sTemp3 = OCRUtil.map.get("capital");//从外部获取值
		if(sTemp3!=null && !"".equals(sTemp3)) capital.setText(sTemp3);
		starttime = (TextView) findViewById(R.id.ccm_tv_starttime);
		String sTemp4 = userData.getString("starttime", "");
		sTemp4 = OCRUtil.map.get("starttime");//从外部获取值
		if(sTemp4!=null && !"".equals(sTemp4)) starttime.setText(sTemp4);
		authority = (EditText) findViewById(R.id.ccm_et_authority);
		String sTemp5 = OCRUtil.map.get("authority");//从外部获取值
		if(sTemp5!=null && !"".equals(sTemp5)) authority.setText(sTemp5);
		startdate = (TextView) findViewById(R.id.ccm_tv_startdate);
		String sTemp6 = userData.getString("startdate", "");
		sTemp6 = OCRUtil.map.get("starttime");//从外部获取值
		if(sTemp6!=null && !"".equals(sTemp6)) startdate.setText(sTemp6);
		enddate = (TextView) findViewById(R.id.ccm_tv_enddate);
		String sTemp7 = userData.getString("enddate", "");
		sTemp7 = OCRUtil.map.get("endtime");//从外部获取值
		enddate.setText(sTemp7);

		//		把 yyyy-MM-dd 格式的日期转成 yyyy年MM月dd日 后保存
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
		Log.e("tag", starttime.getText().toString());
		try {
			// This ParsePosition overload returns null instead of throwing. An unparseable start
			// date therefore only skips the two puts, while "2015-03-07" is stored as
			// "2015年03月07日" under both starttime and startdate.
			Date sTime = dFormat.parse(starttime.getText().toString(), new ParsePosition(0));
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			if (sTime != null) {
				Log.e("tag", "dfasdfdfdf  " + dateFormat.format(sTime));
				userDataEdit.putString("starttime", dateFormat.format(sTime));
				userDataEdit.putString("startdate", dateFormat.format(sTime));
			}else{
				Log.e("tag", "dsfdddddddddddddddddddddd");
			}
			// Unlike the call above, this overload throws ParseException on an empty or
			// unparseable end date. That jumps to the catch and skips the commit inside the try.
			Date endTime = dFormat.parse(enddate.getText().toString());
			if(endTime!=null){
				userDataEdit.putString("enddate", dateFormat.format(endTime));
			}
			userDataEdit.commit();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// This commit still writes the start-date puts when the end-date parse threw.
		userDataEdit.commit();
		// The toast appears only when every one of the eight fields is empty, so a partly filled
		// form shows nothing.
		if("".equals(name.getText().toString()) &&
				"".equals(type.getText().toString()) && 
				"".equals(address.getText().toString()) && 
				"".equals(capital.getText().toString()) && 
				"".equals(starttime.getText().toString()) && 
				"".equals(authority.getText().toString()) && 
				"".equals(startdate.getText().toString()) && 
				"".equals(enddate.getText().toString())){
			ToastUtil.showShort(getApplicationContext(), "信息扫描失败，请手动填写");
		}

		rlNext.setOnClickListener(this);
		starttime.setOnClickListener(this);
		startdate.setOnClickListener(this);
		enddate.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ccm_tv_starttime:
			// All three pickers open at the static GetDate.year, GetDate.month and GetDate.day,
			// not at the date already shown in the field.
			DatePickerDialog stat = new DatePickerDialog(CheckComMesActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// monthOfYear is zero-based, so March arrives as 2 and is shown and stored as
					// 3.
					int i = (monthOfYear + 1);

					starttime.setText(year + "-" + i + "-" +
							dayOfMonth);
					// Picker dates are stored padded ("2015年03月07日"), like the form written in
					// init. The field shows "2015-3-7", which stringToDate still accepts.
					userDataEdit.putString("starttime", String.format("%d年%02d月%02d日", year, i, dayOfMonth));
					userDataEdit.commit();
				}
			}, GetDate.year, GetDate.month, GetDate.day);
			stat.show();
			break;
		case R.id.ccm_tv_startdate:
			DatePickerDialog start = new DatePickerDialog(CheckComMesActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					int i = (monthOfYear + 1);

					startdate.setText(year + "-" + i + "-" +
							dayOfMonth);
					userDataEdit.putString("startdate", String.format("%d年%02d月%02d日", year, i, dayOfMonth));
					userDataEdit.commit();
				}
			}, GetDate.year, GetDate.month, GetDate.day);
			start.show();
			break;
		case R.id.ccm_tv_enddate:
			DatePickerDialog end = new DatePickerDialog(CheckComMesActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					int i = (monthOfYear + 1);
					enddate.setText(year + "-" + i + "-" +
							dayOfMonth);
					userDataEdit.putString("enddate", String.format("%d年%02d月%02d日", year, i, dayOfMonth));
					userDataEdit.commit();
				}
			}, GetDate.year, GetDate.month, GetDate.day);
			end.show();
			break;

		case R.id.rl_ccm_next:
			// Without a CID the upload is skipped and the push client is initialized again. The
			// user has to tap Next once more.
			if(PublicData.CID == null || "".equals(PublicData.CID)){
				ToastUtil.showShort(CheckComMesActivity.this,"当前网络状态差,请切换网络并重试");
				PushManager.getInstance().initialize(this.getApplicationContext());
				break;
			}
			if(confirmation()){ 
				uploadData();
			}
			break;
		}
	}
	/**
	 * Checks the fields in screen order and returns false at the first failure, showing a toast
	 * and, for text fields, requesting focus. Each text field that passes is put on the shared
	 * editor at once. The final commit runs only when all checks pass, but puts from a failed run
	 * stay pending and are written by the next commit anywhere in the activity.
	 */
	private boolean confirmation(){
		String temporaryVar = null;
		//公司名称
		temporaryVar = name.getText().toString();
		if(!"".equals(temporaryVar) && temporaryVar != null){
			userDataEdit.putString("comName", temporaryVar);
		}else{
			ToastUtil.showShort(getApplicationContext(), "请填写公司名称");
			name.requestFocus();
			return false;
		}
		//公司类型
		temporaryVar = type.getText().toString();
		if(!"".equals(temporaryVar) && temporaryVar != null){
			userDataEdit.putString("comType", temporaryVar);
		}else{
			ToastUtil.showShort(getApplicationContext(), "请填写公司类型");
			type.requestFocus();
			return false;
		}
		//公司住所
		temporaryVar = address.getText().toString();
		if(!"".equals(temporaryVar) && temporaryVar != null){
			userDataEdit.putString("comAddress", temporaryVar);
		}else{
			ToastUtil.showShort(getApplicationContext(), "请填写公司住所");
			address.requestFocus();
			return false;
		}
		//注册资金
		temporaryVar = capital.getText().toString();
		if(!"".equals(temporaryVar) && temporaryVar != null){
			userDataEdit.putString("regCapital", temporaryVar);
		}else{
			ToastUtil.showShort(getApplicationContext(), "请填写公司注册资金");
			capital.requestFocus();
			return false;
		}

		//公司成立日期
		temporaryVar = starttime.getText().toString();
		if(!"".equals(temporaryVar) && temporaryVar != null){
			if(stringToDate(temporaryVar) == null){
				ToastUtil.showShort(getApplicationContext(), "公司成立日期不正确");
				return false;	
			}
		}else{
			ToastUtil.showShort(getApplicationContext(), "请填写公司成立日期");
			return false;
		}
		//登记机关
		temporaryVar = authority.getText().toString();
		if(!"".equals(temporaryVar) && temporaryVar != null){
			userDataEdit.putString("organ", temporaryVar);
		}else{
			ToastUtil.showShort(getApplicationContext(), "请填写登记机关");
			authority.requestFocus();
			return false;
		}

		// Both ends of the business period must be non-empty before they are parsed and compared
		// below.
		temporaryVar = enddate.getText().toString();
		if("".equals(temporaryVar)){
			ToastUtil.showShort(getApplicationContext(), "请填写完整营业期限");
			return false;
		}else{
			temporaryVar = startdate.getText().toString();
			if("".equals(temporaryVar) || temporaryVar == null){
				ToastUtil.showShort(getApplicationContext(), "请填写完整营业期限");
				return false;
			}
		}
		if(enddate.getText().toString() == null || startdate.getText().toString() == null){
			ToastUtil.showShort(getApplicationContext(), "请填写完整营业期限");
			return false;
		}else{
			// after is strict, so equal dates pass: a start and end of "2015-3-7" both parse to
			// the same Date, after returns false, and validation succeeds.
			Date d1 = stringToDate(startdate.getText().toString());
			Date d2 = stringToDate(enddate.getText().toString());
			if(d1 == null || d2 == null){
				ToastUtil.showShort(getApplicationContext(), "营业期限格式不正确");
				return false;
			}else if(d1.after(d2)){
				ToastUtil.showShort(getApplicationContext(), "营业期限填写有误");
				return false;
			}
		}
		userDataEdit.commit();
		return true;
	}
	private void uploadData(){
		Log.d("Tag", "userData:"+userData.toString());
		RequestParams params = new RequestParams();
		//把数据传过去
		params.addBodyParameter("joinMemId", userData.getString("joinMemId", ""));
		params.addBodyParameter("joinMemName", userData.getString("joinMemName", ""));
		params.addBodyParameter("userName",userData.getString("userName", ""));
		params.addBodyParameter("certId", userData.getString("certId", ""));
		params.addBodyParameter("bankName", userData.getString("bankName", ""));
		params.addBodyParameter("bankId", userData.getString("bankId", ""));
		params.addBodyParameter("phoneNum", userData.getString("phoneNum", ""));
		params.addBodyParameter("mailAddress", userData.getString("mailAddress", ""));
		params.addBodyParameter("userAddress", userData.getString("userAddress", ""));
		params.addBodyParameter("certPhotoUrl", userData.getString("certPhotoUrl", ""));

		params.addBodyParameter("comName",userData.getString("comName", ""));
		params.addBodyParameter("comType", userData.getString("comType", ""));
		params.addBodyParameter("comAddress", userData.getString("comAddress", ""));
		params.addBodyParameter("regCapital", userData.getString("regCapital", ""));
		// startDate is the founding date stored under "starttime". endDate joins the
		// business-period start and end with a dash, e.g. "2015年03月07日-2035年03月06日".
		params.addBodyParameter("startDate", userData.getString("starttime", ""));
		params.addBodyParameter("organ", userData.getString("organ", ""));
		params.addBodyParameter("endDate", userData.getString("startdate", "") + "-" + userData.getString("enddate", ""));
		// examine is sent as "0" when nothing was stored under it.
		params.addBodyParameter("examine", userData.getString("examine", "0"));
		params.addBodyParameter("safeKey", getSafeKey.safeKey());
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, 
				"https://www.server.example/App_Areas/App_One/SubmitCompanyInfo", 
				params,
				new RequestCallBack<String>() {
					//访问成功后调用
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						//解析JSON数据
						try {
							Log.d("Tag", "uploadData---result:"+arg0.result.toString());
							JSONObject jsonObject = new JSONObject(arg0.result.toString());
							// getString throws when a key is absent, including "promptInfor"
							// below. Any missing key ends in the catch, which shows a toast.
							String status = jsonObject.getString("status");
							jsonObject.getString("promptInfor");
							// Only status "1" counts as success; any other value shows a retry
							// toast.
							if("1".equals(status)){
								String message1 = jsonObject.getString("message1");

								Intent intent = new Intent(CheckComMesActivity.this,PreVideoActivity.class);
								/**
								 * 将ID、joinMemId、userName这几个属性传递到下一个页面。
								 */
								String ID = message1 + "," + "1";
								intent.putExtra("ID", ID);
								intent.putExtra("joinMemId", userData.getString("joinMemId", ""));
								// The "(企业用户)" suffix is appended to the stored user name before
								// it is passed on.
								intent.putExtra("userName", userData.getString("userName", "") + "(企业用户)");
								startActivity(intent);
							}else{
								ToastUtil.showShort(getApplicationContext(), "上传失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
						}

					}
					//访问失败后调用
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The toast covers every transport failure; arg1, the failure message,
						// goes only to the log.
						ToastUtil.showShort(getApplicationContext(), "请先检查网络连接");
						Log.e("Tag",arg1);
					}
				});
	}
	/**
	 * Parses yyyy-MM-dd and, after printing the stack trace, returns null when parsing fails.
	 * SimpleDateFormat is lenient by default and accepts one-digit months and days, so the
	 * picker's "2015-3-7" parses. An out-of-range value such as "2015-13-01" rolls over to
	 * 2016-01-01 rather than failing, and text after a valid date is ignored.
	 */
	private Date stringToDate(String time){
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
