/*
 * Wraps Toast.makeText so that one call shows a message briefly.
 */
package com.elbevel.createaccount.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	// 短时间提示
	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
