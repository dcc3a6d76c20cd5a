/*
 * Collects company registration details for an account application. Every field is prefilled from
 * the private "applyInfo" preferences in init and written back in onDestroy. The province, city
 * and district labels open a CityPicker dialog. The company type and business range labels fetch
 * option lists over HTTP in getListItem and hand them to ShowDialog. The next button runs
 * confirmation, which checks the fields in a fixed order, puts each accepted value into the shared
 * editor, commits only once all pass, and then starts UploadIDcActivity. Placeholder label texts
 * such as 省 or 企业类型 also serve as the not-chosen markers that confirmation tests for.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.elbevel.createaccount.view.ShowDialog;
import com.elbevel.createaccount.view.city.CityPicker;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请表单类
 */
public class ActivityApplicationForm extends Activity implements
		View.OnClickListener {
	/**
	 * Shown just before each list request and dismissed from the request callbacks.
	 */
	private ProgressDialog pd;
	private static final int REQUESTCODE_CHANGECITY = 111;
	private EditText et_shortName;// 公司简称
	private EditText et_agentCode;// 会员编号
	private EditText legalName;// 法定代表人
	private EditText phoneNum;// 法定代表人电话
	private EditText address;// 详细地址
	private EditText postcode;// 公司邮编
	private EditText capital;// 注册资本
	private EditText principalName;// 委托人
	private EditText principalPhone;// 委托人电话
	private EditText companyName;// 公司名称
	RelativeLayout rlNext;
	private TextView tv_province;// 公司所在省
	private TextView tv_city;// 公司所在市
	private TextView tv_district;// 公司所在区
	private TextView tv_companyType;// 企业类型
	private TextView tv_businessRange;// 经营范围
	private ImageView iv_show_com_type;
	private ImageView iv_show_business;
	private ImageView iv_city;
	private ImageView iv_province;
	private ImageView iv_district;
	ListView listView;
	List<String> list;
	AlertDialog alertDialog;
	// 记录上次输入信息
	SharedPreferences applyInfo;
	/**
	 * One editor shared by confirmation and onDestroy; its puts reach storage only when commit is
	 * called.
	 */
	SharedPreferences.Editor infoEditor;

	/**
	 * Reused across the postcode and phone checks; the principal phone check depends on pattern
	 * still holding the phone expression compiled before it.
	 */
	Pattern pattern;
	Matcher matcher;
	boolean isMatcher; // 正则匹配

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_form);
		init();
	}

	private void init() {
		pd = new ProgressDialog(this);
		// MODE_PRIVATE keeps the saved draft to this app; each getString default below is what the
		// form shows when nothing has been saved yet.
		applyInfo = getSharedPreferences("applyInfo", MODE_PRIVATE);
		infoEditor = applyInfo.edit();

		rlNext = (RelativeLayout) findViewById(R.id.rl_af_next);
		companyName = (EditText) findViewById(R.id.et_af_companyname);
		companyName.setText(applyInfo.getString("comName", ""));
		et_shortName = (EditText) findViewById(R.id.et_shortname);
		et_shortName.setText(applyInfo.getString("comShortName", ""));
		et_agentCode = (EditText) findViewById(R.id.et_agentcode);
		et_agentCode.setText(applyInfo.getString("agentCode", ""));
		address = (EditText) findViewById(R.id.et_af_address);
		address.setText(applyInfo.getString("userAddress", ""));
		postcode = (EditText) findViewById(R.id.et_af_postcode);
		postcode.setText(applyInfo.getString("zipCode", ""));
		capital = (EditText) findViewById(R.id.ap_et_registered_capital);
		capital.setText(applyInfo.getString("regCapital", ""));

		legalName = (EditText) findViewById(R.id.af_et_corporate_name);
		legalName.setText(applyInfo.getString("coeName", ""));
		phoneNum = (EditText) findViewById(R.id.af_et_corporate_phone);
		phoneNum.setText(applyInfo.getString("corPhone", ""));

		principalName = (EditText) findViewById(R.id.af_et_principal_name);
		principalName.setText(applyInfo.getString("clientName", ""));
		principalPhone = (EditText) findViewById(R.id.af_et_principal_phone);
		principalPhone.setText(applyInfo.getString("clientPhone", ""));
		tv_province = (TextView) findViewById(R.id.tv_province);
		// The defaults 省, 市 and 区 are placeholders, and confirmation rejects the form while any of
		// them is still shown.
		tv_province.setText(applyInfo.getString("province", "省"));
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setText(applyInfo.getString("city", "市"));
		tv_district = (TextView) findViewById(R.id.tv_district);
		tv_district.setText(applyInfo.getString("district", "区"));

		tv_companyType = (TextView) findViewById(R.id.tv_company_type);
		// These two defaults are likewise placeholders that confirmation compares against to
		// decide whether a choice was made.
		tv_companyType.setText(applyInfo.getString("comType", "企业类型"));
		tv_businessRange = (TextView) findViewById(R.id.tv_business);
		tv_businessRange.setText(applyInfo.getString("rangeBusiness", "经营范围"));
		// All six clickable views route to onClick below, which dispatches on the view id.
		rlNext.setOnClickListener(this);
		tv_companyType.setOnClickListener(this);
		tv_businessRange.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_district.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_province:
		case R.id.tv_city:
		case R.id.tv_district:
			// 打开城市选择器
			showDialog();
			break;
		case R.id.tv_company_type:// 选择公司类型
			// The progress dialog is shown before the request starts, because each handled outcome
			// of the request callback dismisses it.
			pd.setMessage("正在获取请稍等");
			pd.show();
			// Type "1" requests company types and "2" below requests business ranges; getListItem
			// uses the same value to pick which label is passed on.
			getListItem("1");
			break;
		case R.id.tv_business:
			pd.setMessage("正在获取请稍等");
			pd.show();
			getListItem("2");
			break; // 选择经营范围
		case R.id.rl_af_next:// 跳转下一页
			// confirmation shows its own toast and focus on failure, so nothing else happens here
			// when it returns false.
			if (confirmation()) {
				Intent intent = new Intent(this, UploadIDcActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	// 点击选择城市弹出对话框的事件
	private void showDialog() {
		View outerView = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_city, null);
		final CityPicker cityPicker = (CityPicker) outerView
				.findViewById(R.id.citypicker);

		// Only the positive button copies the picker's three values into the labels; cancelling or
		// touching outside leaves the previous selection or placeholders unchanged.
		Dialog dialog = new AlertDialog.Builder(ActivityApplicationForm.this)
				.setView(outerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_province.setText(cityPicker.getProvince());
						tv_city.setText(cityPicker.getCity());
						tv_district.setText(cityPicker.getDistrict());
						cityPicker.saveSelectedId(); // 保存ID
					}
				}).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 销毁activity之前保存当前页面已输入内容
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PublicData.mListCityId.clear();
		// Every field is saved as currently shown, including unchecked text and placeholder
		// labels, so the next launch restores exactly this draft.
		infoEditor.putString("comName", companyName.getText().toString());
		infoEditor.putString("comShortName", et_shortName.getText().toString());
		infoEditor.putString("province", tv_province.getText().toString());
		infoEditor.putString("city", tv_city.getText().toString());
		infoEditor.putString("district", tv_district.getText().toString());
		infoEditor.putString("agentCode", et_agentCode.getText().toString());
		infoEditor.putString("userAddress", address.getText().toString());
		infoEditor.putString("zipCode", postcode.getText().toString());
		infoEditor.putString("comType", tv_companyType.getText().toString());
		infoEditor.putString("rangeBusiness", tv_businessRange.getText()
				.toString());
		infoEditor.putString("regCapital", capital.getText().toString());
		infoEditor.putString("coeName", legalName.getText().toString());
		infoEditor.putString("corPhone", phoneNum.getText().toString());
		infoEditor.putString("clientName", principalName.getText().toString());
		infoEditor.putString("clientPhone", principalPhone.getText().toString());
		// commit writes synchronously; any puts left pending by a failed confirmation are
		// overwritten by the values put above before this write.
		infoEditor.commit();
	}

	// 输入验证
	private boolean confirmation() {
		// Checks run in form order and stop at the first failure, which shows a toast, focuses the
		// field when it is an EditText and returns false.
		String temp = companyName.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入公司名称");
			companyName.requestFocus();
			return false;
		} else {
			// Accepted values are only put here, not committed; if a later check fails they stay
			// pending in the editor.
			infoEditor.putString("comName", temp);
		}
		temp = et_shortName.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入公司简称");
			et_shortName.requestFocus();
			return false;
		} else {
			infoEditor.putString("comShortName", temp);
		}

		String pro = tv_province.getText().toString();
		String ci = tv_city.getText().toString();
		String dis = tv_district.getText().toString();

		// Any one label still showing its placeholder fails the whole location check; no field is
		// focused because these are TextViews.
		if ("省".equals(pro) || "市".equals(ci) || "区".equals(dis)) {
			ToastUtil.showShort(getApplicationContext(), "请选择省市区");
			return false;
		} else {
			infoEditor.putString("province", pro);
			infoEditor.putString("city", ci);
			infoEditor.putString("district", dis);
		}
		temp = et_agentCode.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入会员编号");
			et_agentCode.requestFocus();
			return false;
		} else {
			infoEditor.putString("agentCode", temp);
		}
		temp = address.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入详细地址");
			address.requestFocus();
			return false;
		} else {
			infoEditor.putString("userAddress", temp);
		}
		temp = postcode.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入邮编");
			postcode.requestFocus();
			return false;
		} else {
			// Six digits with a non-zero first digit: "100080" passes, while "012345" and "10008"
			// fail.
			pattern = Pattern.compile("^[1-9]\\d{5}$");
			matcher = pattern.matcher(temp);
			isMatcher = matcher.find();
			if (!isMatcher) {
				ToastUtil.showShort(getApplicationContext(), "邮编输入错误");
				postcode.requestFocus();
				return false;
			} else {
				infoEditor.putString("zipCode", temp);
			}
		}

		temp = tv_companyType.getText().toString();
		// The company type counts as chosen once its label differs from the 企业类型 placeholder,
		// which only a selection through ShowDialog or a restored draft changes.
		if ("企业类型".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请选择企业类型");
			return false;
		} else {
			infoEditor.putString("comType", temp);
		}
		String business = tv_businessRange.getText().toString();
		if ("经营范围".equals(business) || business == null) {
			ToastUtil.showShort(getApplicationContext(), "请选择经营范围");
			return false;
		} else {
			infoEditor.putString("rangeBusiness", business);
		}
		temp = capital.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入注册资本");
			capital.requestFocus();
			return false;
		} else {
			infoEditor.putString("regCapital", temp);
		}
		temp = legalName.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入法人姓名");
			legalName.requestFocus();
			return false;
		} else {
			infoEditor.putString("coeName", temp);
		}

		temp = phoneNum.getText().toString();
		if (temp.equals("") || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入法人电话");
			phoneNum.requestFocus();
			return false;
		} else {
			// find accepts text containing 2 to 5 digits, a hyphen and 7 to 8 digits, as in
			// "010-12345678", or exactly 11 digits starting with 1, as in "13800000000".
			pattern = Pattern.compile("(\\d{2,5}-\\d{7,8})|(^(1)\\d{10}$)");
			matcher = pattern.matcher(temp);
			isMatcher = matcher.find();
			if (!isMatcher) {
				ToastUtil.showShort(getApplicationContext(), "法人电话号码错误");
				phoneNum.requestFocus();
				return false;
			} else {
				infoEditor.putString("corPhone", temp);
			}
		}
		temp = principalName.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入委托人姓名");
			principalName.requestFocus();
			return false;
		} else {
			infoEditor.putString("clientName", temp);
		}
		temp = principalPhone.getText().toString();
		if ("".equals(temp) || temp == null) {
			ToastUtil.showShort(getApplicationContext(), "请输入委托人电话");
			principalPhone.requestFocus();
			return false;
		} else {
			// Reuses the phone pattern compiled for the legal representative's number, so both
			// numbers follow the same rule; this relies on that check running first.
			matcher = pattern.matcher(temp);
			isMatcher = matcher.find();
			if (!isMatcher) {
				ToastUtil.showShort(getApplicationContext(), "委托人电话号码错误");
				principalPhone.requestFocus();
				return false;
			} else {
				infoEditor.putString("clientPhone", temp);
			}
		}

		// Reached only when every check passed, so this commit stores a fully checked set of
		// values.
		infoEditor.commit();
		return true;
	}

	/**
	 * Posts the list type t and a key from getSafeKey, parses the reply in the callback and shows
	 * the options for the matching label.
	 */
	private void getListItem(final String t) {
		// A fresh list on each call, so options from the other list type never mix in.
		list = new ArrayList<String>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", t);
		params.addBodyParameter("safeKey", getSafeKey.safeKey());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"https://www.service.example/App_Areas/App_One/GetCommonMessage", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("AppForm", arg1);
						// Dismisses the progress dialog before telling the user to check the
						// network.
						pd.dismiss();
						ToastUtil.showShort(getApplicationContext(),
								"请检查网络连接并重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonObject = null;
						try {
							// A reply is used only with status "1"; each element of its messager1
							// array adds its contents string in order, and any other status or a
							// JSON parsing error shows the same data error toast.
							jsonObject = new JSONObject(arg0.result.toString());
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								JSONArray array = jsonObject
										.getJSONArray("messager1");
								Log.e("AppForm", arg0.result.toString());
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									list.add(object.getString("contents"));
								}
								for (int i = 0; i < list.size(); i++) {
									Log.e("AppForm", list.get(i));
								}
								View dialog = View.inflate(
										ActivityApplicationForm.this,
										R.layout.alerttypelist, null);
								listView = (ListView) (dialog
										.findViewById(R.id.lv_list));
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										ActivityApplicationForm.this,
										R.layout.alertlistitem, list);
								listView.setAdapter(adapter);

								// ShowDialog.list is a static field assigned here rather than
								// passed in, so it must be set before showAlertDialog is called.
								ShowDialog.list = list;
								pd.dismiss();
								// The same t that chose the request picks the label: "1" passes
								// tv_companyType, any other value tv_businessRange.
								if(t.equals("1")){
									ShowDialog.showAlertDialog(
											ActivityApplicationForm.this, null,
											tv_companyType, null);
								}else{
									ShowDialog.showAlertDialog(
											ActivityApplicationForm.this, null,
											tv_businessRange, null);
								}
							} else {
								pd.dismiss();
								ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pd.dismiss();
							ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
						}
					}

				});
	}

}
