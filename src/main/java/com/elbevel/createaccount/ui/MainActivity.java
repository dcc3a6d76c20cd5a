/*
 * Entry screen that routes to company selection, QualificationActivity or login, and shows the app
 * version. An instance launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes in onCreate without
 * setting up its layout or editors. onResume starts the push SDK and empties the PublicData path
 * maps on each visit. onDestroy wipes the applyInfo, userData and companyData preferences, so
 * drafts such as those InputPerMesActivity saves last only while this screen lives.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.PublicData;
import com.lidroid.xutils.util.LogUtils;

/**
 * 软件主界面
 * */
public class MainActivity extends Activity implements View.OnClickListener {
	TextView intoMyCenter, copyRight;
	RelativeLayout selectMetals;
	RelativeLayout selectJoin;
	SharedPreferences applyInfo, spPerson, spCompany;
	SharedPreferences.Editor infoEditor, etPerson, etCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prints the launch flags and the masked FLAG_ACTIVITY_BROUGHT_TO_FRONT bit to standard
		// output.
		int intentFals = this.getIntent().getFlags();
		System.out.println("getFlags---"
				+ this.getIntent().getFlags()
				+ "------"
				+ (intentFals & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		// 被带到前台启动时直接关闭本实例
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// This path leaves the preferences and editors null, which is why onDestroy checks
			// infoEditor first.
			finish();
		} else {
			setContentView(R.layout.activity_main);
			applyInfo = getSharedPreferences("applyInfo", MODE_PRIVATE);
			spPerson = getSharedPreferences("userData", MODE_PRIVATE);
			spCompany = getSharedPreferences("companyData", MODE_PRIVATE);
			infoEditor = applyInfo.edit();
			etPerson = spPerson.edit();
			etCompany = spCompany.edit();
			init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only the first launch, together with the
		// clearing of the path maps below.
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 清空图片Path缓存
		PublicData.IDPath_maps.clear();
		PublicData.LicensePath_maps.clear();
		PublicData.LicensePath_map.clear();
		PublicData.IDPath_map.clear();
		PublicData.IDandBank_Path_maps.clear();
	}

	/**
	 * 初始化控件参数
	 * */
	private void init() {
		TextView tvVersion = (TextView) findViewById(R.id.tv_ma_version);
		tvVersion.setText(getVersion());
		selectMetals = (RelativeLayout) findViewById(R.id.ma_rl_select_metals);
		selectJoin = (RelativeLayout) findViewById(R.id.ma_rl_select_join);
		intoMyCenter = (TextView) findViewById(R.id.tt_into_mycenter);
		selectMetals.setOnClickListener(this);
		selectJoin.setOnClickListener(this);
		intoMyCenter.setOnClickListener(this);
		Log.d("Tag", getVersion());
	}

	// 显示版本号
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// A versionName of "1.2" is shown as "V1.2"; if the lookup throws, the fallback text
			// is shown instead.
			return "V" + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "不能找到版本号";
		}
	}

	/** 控件单击事件处理 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ma_rl_select_metals:
			intent = new Intent(MainActivity.this,
					ActivitySelectCompany.class);
			startActivity(intent);
			break;
		case R.id.ma_rl_select_join:
			intent = new Intent(MainActivity.this,
					QualificationActivity.class);
			startActivity(intent);
			break;
		case R.id.tt_into_mycenter:
			intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		}
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This compares with ==, not a bit test, so the flags must be exactly
		// FLAG_ACTIVITY_CLEAR_TOP. An intent that also carries FLAG_ACTIVITY_SINGLE_TOP skips the
		// whole block.
		if (Intent.FLAG_ACTIVITY_CLEAR_TOP == intent.getFlags()) {
			String action = intent.getAction();
			if ("finish".equals(action)) {
				// The push service is stopped only when the action is "finish", just before the
				// activity closes.
				PushManager.getInstance().stopService(getApplicationContext());
				finish();
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void clearn() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提前关闭的实例未初始化编辑器
		if (infoEditor == null) {
			return;
		}
		// Clears every key in all three preference files and commits each one, so the next launch
		// starts with empty forms.
		infoEditor.clear();
		etCompany.clear();
		etPerson.clear();
		infoEditor.commit();
		etCompany.commit();
		etPerson.commit();
		LogUtils.e("destroydestroydestroydestroydestroy");
	}
}
