/*
 * Public mutable video settings read directly by callers. The defaults include 320×240 at 10 fps
 * with a bitrate of 150000, and configMode 0.
 */
package com.elbevel.createaccount.utils;

/**
 * 视频参数配置
 */
public class ConfigEntity {
	public int configMode = 0; // 0 服务器配置, 1 自定义
	public int videoBitrate = 150000;
	public int videoQuality = 3;
	public int videoFps = 10;
	public int resolution_width = 320;
	public int resolution_height = 240;
	public int videoPreset = 3;
	public int enableP2P = 1;
	public int videoOverlay = 1;
	public int enableAEC = 1;
	public int useHWCodec = 0;
	public int videorotatemode = 0;
	public int fixcolordeviation = 0;
	public int videoShowGPURender = 0;
	public int videoAutoRotation = 0;
}
