/*
 * Stand-in for the xUtils 2 library's log helper.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg) {
		Log.e("LogUtils", msg);
	}
}
