/*
 * Sends an image for recognition and fills a static map later. The call returns at once, and the
 * callback writes the results into map when kind is BUSINESSLINSENCE and into paper for any other
 * kind. Readers must wait for the response. A failure, or a status other than "1", leaves both
 * maps untouched and is only logged.
 */
package com.elbevel.createaccount.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证件/营业执照识别：结果放入 map（营业执照）或 paper（证件）
 */
public class OCRUtil {
	// 营业执照: name,type,address,capital,starttime,authority,endtime
	public static Map<String, String> map = new HashMap<String, String>();
	// 证件: name,papernum,people,authority,address,starttime,endtime
	public static Map<String, String> paper = new HashMap<String, String>();

	public static void OCR(String path, final int kind, Context context) {
		RequestParams params = new RequestParams();
		// The image is sent as Base64 JPEG, and an unreadable path sends an empty string.
		params.addBodyParameter("filestr", FileToBase64.bitmapToString(path));
		params.addBodyParameter("kind", String.valueOf(kind));
		params.addBodyParameter("safeKey", getSafeKey.safeKey());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.ocr-service.example/ocr/recognize", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("Tag", "OCR failed:" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status");
							if (!"1".equals(status)) {
								Log.e("Tag", "OCR status:" + status);
								return;
							}
							JSONObject fields = jsonObject.getJSONObject("fields");
							// Neither map is cleared here, so keys from an earlier response stay
							// until the same key is written again.
							Map<String, String> target = kind == PublicData.BUSINESSLINSENCE ? map
									: paper;
							Iterator<String> keys = fields.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// Every field is stored as a string, whatever its JSON type.
								target.put(key, fields.getString(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
