package com.elbevel.createaccount.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 从 SharedPreferences 读取视频配置
 */
public class ConfigService {

	public static ConfigEntity LoadConfig(Context context) {
		ConfigEntity config = new ConfigEntity();
		SharedPreferences sp = context.getSharedPreferences("videoConfig",
				Context.MODE_PRIVATE);
		config.configMode = sp.getInt("configMode", config.configMode);
		config.videoBitrate = sp.getInt("videoBitrate", config.videoBitrate);
		config.videoQuality = sp.getInt("videoQuality", config.videoQuality);
		config.videoFps = sp.getInt("videoFps", config.videoFps);
		config.resolution_width = sp.getInt("resolution_width",
				config.resolution_width);
		config.resolution_height = sp.getInt("resolution_height",
				config.resolution_height);
		config.videoPreset = sp.getInt("videoPreset", config.videoPreset);
		config.enableP2P = sp.getInt("enableP2P", config.enableP2P);
		config.videoOverlay = sp.getInt("videoOverlay", config.videoOverlay);
		config.enableAEC = sp.getInt("enableAEC", config.enableAEC);
		config.useHWCodec = sp.getInt("useHWCodec", config.useHWCodec);
		config.videorotatemode = sp.getInt("videorotatemode",
				config.videorotatemode);
		config.fixcolordeviation = sp.getInt("fixcolordeviation",
				config.fixcolordeviation);
		config.videoShowGPURender = sp.getInt("videoShowGPURender",
				config.videoShowGPURender);
		config.videoAutoRotation = sp.getInt("videoAutoRotation",
				config.videoAutoRotation);
		return config;
	}
}
