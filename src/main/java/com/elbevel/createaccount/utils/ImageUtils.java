/*
 * Decodes an image file downsampled by a power of two, keeping both sides at or above the
 * requested size.
 */
package com.elbevel.createaccount.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的尺寸压缩读取图片
 */
public class ImageUtils {

	public static Bitmap getBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只读尺寸
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				// Example: 3000×2000 against 800×800 still leaves 1500×1000 at the next step, so
				// sample becomes 2. The step after that gives 750, which is too small, so the
				// image loads at 1500×1000.
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
