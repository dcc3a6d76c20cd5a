/*
 * Uploads one image per call to a fixed endpoint and keeps the returned URL in SharedPreferences
 * under the caller's key. The image goes as a Base64 body field, alongside a randomly chosen safe
 * key. The static counters i_running and i_over are shared by every call, so concurrent uploads
 * form one batch. When the count of successful uploads reaches imgMaps.size(), the code broadcasts
 * receiver_action. A failure or a non-"1" status only shows a toast and adds nothing to i_over.
 */
package com.elbevel.createaccount.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadImg {
	/**
	 * Successful uploads in the current batch. For example, with 3 entries in imgMaps it goes
	 * 0→1→2→3, and the third success fires the broadcast.
	 */
	public static int i_over = 0;
	// 正在上传的图片数
	private static int i_running = 0;

	public static void UpLoadOnePic(String picPath,
			final SharedPreferences.Editor editor, final Context context,
			final String key, final Map<Integer, String> imgMaps,
			final String receiver_action) {

		// 没有上传在进行时开始的是新的一批，上一批失败留下的计数作废
		if (i_running++ == 0) {
			i_over = 0;
		}
		// Each call shows its own dialog, and both callbacks dismiss it.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在上传图片...");
		pd.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("filestr", FileToBase64.bitmapToString(picPath));
		params.addBodyParameter("safeKey", getSafeKey.safeKey());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.upload-host.example/App_Areas/App_One/ImageUpload", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
						i_running--;
						ToastUtil.showShort(context, "上传失败，请先检查网络连接");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pd.dismiss();
						i_running--;
						try {
							JSONObject jsonObject = new JSONObject(arg0.result
									.toString());
							Log.e("Tag", "------------img:"
									+ arg0.result.toString());
							String status = jsonObject.getString("status");

							// Only status "1" counts as success; the response must then also carry
							// a "url" field, or the JSONException branch runs.
							if ("1".equals(status)) {
								String url = jsonObject.getString("url");
								editor.putString(key, url);
								// commit writes synchronously, so the URL is stored before any
								// receiver is told the batch is done.
								editor.commit();
								i_over++;
								Log.d("Tag", "i_over:" + i_over);
								Log.d("Tag", "imgMaps.size():" + imgMaps.size());
								// all images uploaded: notify the receiver
								if (i_over == imgMaps.size()) {
									if (pd != null && pd.isShowing()) {
										pd.cancel();
									}
									Log.d("Tag", "i_over == imgMaps.size()");
									// Reset here so that a later batch starts from zero, even if
									// other uploads are still running.
									i_over = 0;
									Intent intent = new Intent();
									intent.setAction(receiver_action);
									context.sendBroadcast(intent);
								}
							} else {
								ToastUtil.showShort(context, "上传失败，请重新选择图片");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(context, "服务器返回数据有误");
						}
					}
				});

	}

}
