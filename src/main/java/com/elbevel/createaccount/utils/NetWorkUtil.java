/*
 * Connectivity checks built on the active network, plus registration of a receiver for
 * connectivity changes.
 */
package com.elbevel.createaccount.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetWorkUtil {

	// 注册网络变化广播，由界面自己注销
	public static void registerNetChange(BroadcastReceiver receiver,
			Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}

	// 网络是否可用
	public static boolean netIsAviliable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// Having no active network, or one that is not yet connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	// 是否为WiFi或4G网络
	public static boolean netIsWiFiOr4G(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		// Mobile data counts only with the LTE subtype. Other mobile subtypes return false, as do
		// network types other than WiFi and mobile.
		return info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no network.
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
