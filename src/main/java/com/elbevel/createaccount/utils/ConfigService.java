/*
 * Returns a new ConfigEntity holding its default values on every call.
 */
package com.elbevel.createaccount.utils;

import android.content.Context;

/**
 * 视频配置：应用中没有保存视频参数的设置界面，使用默认配置（服务器配置）
 */
public class ConfigService {

	public static ConfigEntity LoadConfig(Context context) {
		return new ConfigEntity();
	}
}
