/*
 * Fetches and shows risk-disclosure text each time a network broadcast arrives while NetWorkUtil
 * reports the network available. onCreate registers MyReceiver through NetWorkUtil and onDestroy
 * unregisters it. getText posts the request; its callback shows messager1 when status is "1", or
 * shows promptInfor in a toast when status is "0".
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.NetWorkUtil;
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

public class RiskContentActivity extends Activity{

	TextView textView;
	BroadcastReceiver receiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riskcontent);
		textView = (TextView) findViewById(R.id.tv_showrisk1);
		receiver = new MyReceiver();
		// The text is requested only from MyReceiver.onReceive, so nothing loads until a broadcast
		// reaches it.
		NetWorkUtil.registerNetChange(receiver, this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the registration done in onCreate.
		unregisterReceiver(receiver);
	}
	private void getText(){
		
		// Each call creates its own dialog, so every broadcast that reaches getText shows a dialog
		// and sends a separate request.
		final ProgressDialog pd = ProgressDialog.show(this, "", "正在获取风险揭示书内容");
		RequestParams params = new RequestParams();
		// Sends cKind 0, while the other document screens send 1, 2 and 3 to the same endpoint.
		params.addBodyParameter("cKind","0");
		params.addBodyParameter("safeKey",getSafeKey.safeKey());
		
		HttpUtils utils = new HttpUtils();
		
		utils.send(HttpRequest.HttpMethod.POST, "https://portal.example/App_Areas/App_One/GetDetails", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
					String status = jsonObject.getString("status");
					String info = jsonObject.getString("promptInfor");
					// All three keys are read before status is checked, so a response missing any
					// of them goes to the catch, even when status is "0".
					String mess = jsonObject.getString("messager1");
					
					pd.dismiss();
					// Any status other than "0" or "1" only closes the dialog and leaves the text
					// unchanged.
					if ("0".equals(status)) {
						
						ToastUtil.showShort(getApplicationContext(), info);
						Log.e("devtag", info);
					}else if ("1".equals(status)) {
						
						textView.setText(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				pd.dismiss();
				ToastUtil.showShort(getApplicationContext(), "获取失败，请检查网络连接");
			}
		});
	}
	
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Checked on every broadcast, so losing the connection shows a toast and regaining it
			// fetches the text again.
			if (NetWorkUtil.netIsAviliable(context)) {
				getText();
			}else {
				
				ToastUtil.showShort(getApplicationContext(), "请连接网络");
			}
		}
		
	}
}
