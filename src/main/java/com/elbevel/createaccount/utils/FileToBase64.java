/*
 * Encodes an image file as Base64 JPEG text.
 */
package com.elbevel.createaccount.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转Base64字符串（JPEG）
 */
public class FileToBase64 {

	public static String bitmapToString(String path) {
		// The image is loaded downsampled against 800×800 and then compressed as JPEG at quality
		// 80. An unreadable file gives an empty string.
		Bitmap bitmap = ImageUtils.getBitmap(path, 800, 800);
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		byte[] bytes = out.toByteArray();
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
