/*
 * Handles broadcasts from the push SDK. A client-id event stores the id in PublicData.CID. A
 * pass-through message carrying both ip and port is relayed as a broadcast inside this app for the
 * video screen.
 */
package com.elbevel.createaccount.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.PushConsts;
import com.elbevel.createaccount.utils.PublicData;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送：保存cid；视频服务器地址转发给视频准备页面
 * */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing action extra yields -1, which matches no case and is ignored.
		int cmd = intent.getIntExtra(PushConsts.CMD_ACTION, -1);
		switch (cmd) {
		case PushConsts.GET_CLIENTID:
			// 获取cid
			PublicData.CID = intent.getStringExtra("clientid");
			Log.d("Tag", "PushReceiver cid----------" + PublicData.CID);
			break;
		case PushConsts.GET_MSG_DATA:
			// 透传消息：{"ip":"..","port":N}
			byte[] payload = intent.getByteArrayExtra("payload");
			if (payload == null) {
				break;
			}
			try {
				String data = new String(payload, "UTF-8");
				Log.d("Tag", "PushReceiver payload----------" + data);
				JSONObject json = new JSONObject(data);
				// Messages lacking either key are dropped silently, and bad encoding or bad JSON
				// is only logged.
				if (json.has("ip") && json.has("port")) {
					Intent video = new Intent("com.jutton.video.Activity");
					// Setting the package keeps the relayed broadcast inside this app.
					video.setPackage(context.getPackageName());
					video.putExtra("ip", json.getString("ip"));
					video.putExtra("port", json.getInt("port"));
					context.sendBroadcast(video);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
