/*
 * Shows a paged grid of member companies fetched by POST from the server and lets the user pick
 * one before moving on to the question screen. downLoadData requests a page, and its success
 * callback appends the parsed entries to mList and calls initData to bind or refresh the adapter.
 * The grid asks for further pages through onLoadNext, and the network receiver re-requests a page
 * that has not loaded yet; these paths share pageindex, pageCount and loadedindex. A chosen
 * company is saved to both the companyData and userData preferences, and the next button proceeds
 * only when PublicData.maps holds exactly one entry.
 */
package com.elbevel.createaccount.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.adapter.VipInfoGridAdapter;
import com.elbevel.createaccount.bean.VipInforBean;
import com.elbevel.createaccount.utils.NetWorkUtil;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.elbevel.createaccount.view.AutoLoadGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectCompany extends Activity implements
		View.OnClickListener, AutoLoadGridView.OnLoadNextListener {
	private AutoLoadGridView mGridView;
	private List<VipInforBean> mList;
	private VipInfoGridAdapter mAdapter;
	private RelativeLayout rlNext;
	private ProgressDialog pd;
	/**
	 * Total page count reported by the server in messager1; starting at 1 means onLoadNext
	 * requests nothing more until a page has answered with a larger count.
	 */
	private int pageCount = 1;
	/**
	 * Page currently being requested; onLoadNext moves it forward before the request is sent, so
	 * it can run ahead of loadedindex.
	 */
	private int pageindex = 1;
	/**
	 * Last page that parsed successfully. Starting at 0, below pageindex 1, is what lets the
	 * network receiver issue the first request, because onCreate itself never calls downLoadData.
	 */
	private int loadedindex = 0;
	MyReceiver myReceiver;
	SharedPreferences.Editor etCompany;
	SharedPreferences.Editor etPerson;
	SharedPreferences spCompany;
	SharedPreferences spPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_company);
		pd = new ProgressDialog(this);
		myReceiver=new MyReceiver();
		// The receiver registered here is unregistered in onDestroy; it drives both the first page
		// load and later retries.
		NetWorkUtil.registerNetChange(myReceiver, this);
		mList = new ArrayList<VipInforBean>();
		init();
	}

	private void init() {
		spCompany = getSharedPreferences("companyData", MODE_PRIVATE);
		etCompany = spCompany.edit();
		spPerson = getSharedPreferences("userData", MODE_PRIVATE);
		etPerson = spPerson.edit();
		mGridView = (AutoLoadGridView) findViewById(R.id.id_gridview);
		mGridView.setOnLoadNextListener(this);
		rlNext = (RelativeLayout) findViewById(R.id.rl_click_next);
		rlNext.setOnClickListener(this);
	}

	private void initData() {

		// The adapter is created and bound only on the first successful page; later pages hand the
		// grown mList to the existing adapter instead.
		if (mAdapter == null) {
			mAdapter = new VipInfoGridAdapter(ActivitySelectCompany.this, mList);
			mGridView.setAdapter(mAdapter);
		} else {
			mAdapter.onDateChange(mList);
		}
		// The listener is set again on every call, replacing the previous one with an identical
		// handler.
		mAdapter.setOnCompanySelectedListener(new VipInfoGridAdapter.OnCompanySelectedListener() {

			@Override
			public void onCompanyClick(String id, String name) {
				Log.e("sam", "onCompanyClick-------" + id);
				Log.e("sam", "onCompanyClick-------" + name);
				// The same id and name go under the same keys into both preference files, and
				// commit writes them synchronously before the grid is refreshed to show the
				// selection.
				etCompany.putString("joinMemId", id);
				etPerson.putString("joinMemId", id);
				etCompany.putString("joinMemName", name);
				etPerson.putString("joinMemName", name);
				etCompany.commit();
				etPerson.commit();
				mAdapter.onDateChange(mList);
			}

		});

	}

	@Override
	public void onLoadNext() {
		// Advances only while pages remain: with pageCount 3 the index goes from 1 to 2 to 3, and
		// further calls do nothing.
		if (pageindex < pageCount) {
			pageindex = pageindex + 1;
			downLoadData();
		}
	}

	private void downLoadData() {
		// The progress dialog is shown and dismissed only for page 1, so later pages load without
		// it.
		if (pageindex == 1) {
			pd.setMessage("正在加载~");
			pd.show();
		}
		Log.e("tag", "pageindex " + pageindex);
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageindex", "" + pageindex);
		params.addBodyParameter("safeKey", getSafeKey.safeKey());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.company.example/App_Areas/App_One/GetVipInfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showShort(getApplicationContext(), "请检查网络是否通畅");
						Log.d("Tag", "onfailure----------" + arg1);
						if (pageindex == 1) {
							pd.dismiss();
						}

					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (pageindex == 1) {
							pd.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result
									.toString());
							Log.d("Tag", "onSuccess----------result:"
									+ arg0.result.toString());
							String status = jsonObject.getString("status");
							// Only status "1" is treated as data; any other status shows the
							// server's promptInfor and leaves loadedindex unchanged, so a network
							// change requests the page again.
							if ("1".equals(status)) {
								pageCount = Integer.parseInt(jsonObject
										.getString("messager1"));
								JSONArray jsonArray = new JSONArray(jsonObject
										.getString("entityList"));
								for (int i = 0; i < jsonArray.length(); i++) {
									// 数据转换类
									VipInforBean vipInforBean = new VipInforBean();
									JSONObject vipInfoObject = jsonArray
											.getJSONObject(i);
									vipInforBean.setId(vipInfoObject
											.getString("id"));
									vipInforBean.setComName(vipInfoObject
											.getString("shortName"));
									vipInforBean.setComPhotoUrl(vipInfoObject
											.getString("comPhotoUrl"));
									// Every entry starts white.
									vipInforBean.setColor(Color.WHITE);
									mList.add(vipInforBean);
								}
								// Recording the page as loaded stops the receiver from fetching it
								// again.
								loadedindex = pageindex;
								initData();
							} else {
								String errorInfo = jsonObject
										.getString("promptInfor");
								ToastUtil.showShort(getApplicationContext(),
										errorInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_click_next:
			// Proceeds only when PublicData.maps holds exactly one entry; zero or several entries
			// show the prompt instead.
			if (PublicData.maps.size() == 1) {
				Intent intent = new Intent(this, QuestionActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.showShort(getApplicationContext(), "请选择一个会员单位");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared selection map here means a later instance of this screen starts with
		// no company chosen.
		PublicData.maps.clear();
		unregisterReceiver(myReceiver);
	}
	//网络广播处理
		private class MyReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// On reconnect a page is fetched again only if it was requested but never parsed;
				// for example, after a failed request for page 2, pageindex is 2 and loadedindex
				// is 1, so page 2 is requested again.
				if (NetWorkUtil.netIsAviliable(context)) {
					// 已加载的页不再重复加载
					if (loadedindex < pageindex) {
						downLoadData();
					}
				} else {
					ToastUtil.showShort(getApplicationContext(), "网络连接断开");
				}
			}

		}
}
