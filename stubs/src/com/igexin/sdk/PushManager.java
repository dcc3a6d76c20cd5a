/*
 * Stand-in for the Getui push SDK: a plain push service. initialize() makes the
 * client id once per install (kept in the stand-in's preferences) and hands it to
 * the app by the broadcast "com.igexin.sdk.action.<package>".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class PushManager {
	private static PushManager instance;

	// id of this process, null until initialize
	private String clientId;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
		String id = sp.getString("clientid", null);
		if (id == null) {
			id = newId();
			sp.edit().putString("clientid", id).commit();
		}
		clientId = id;
		Log.d("PushManager", "initialize clientid=" + id);

		String pkg = context.getPackageName();
		Intent intent = new Intent("com.igexin.sdk.action." + pkg);
		intent.setPackage(pkg);
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", id);
		context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return clientId;
	}

	public void stopService(Context context) {
		Log.d("PushManager", "stopService");
		clientId = null;
	}

	// 32 hex digits
	private static String newId() {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
