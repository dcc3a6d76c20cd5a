/*
 * Helpers for gallery picks. geturi turns a file Uri into the media store's content Uri when it
 * can. getpath reads the file path from a query cursor and closes the cursor either way.
 */
package com.elbevel.createaccount.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册返回结果中取图片的 content Uri
 */
public class GetContentUrl {

	public static Uri geturi(Intent data, Context context) {
		Uri uri = data.getData();
		// Non-file Uris, and file paths with no media store row, come back unchanged. A null Uri
		// comes back as null.
		if (uri != null && "file".equals(uri.getScheme())) {
			// file:// 转成媒体库的 content://
			String path = uri.getPath();
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=?",
					new String[] { path }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						long id = cursor.getLong(0);
						return ContentUris.withAppendedId(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uri;
	}

	/**
	 * 从相册查询结果的第一行取图片路径并关闭游标；没有游标、没有结果或没有路径列时提示并返回 null
	 */
	public static String getpath(Cursor cursor, Context context) {
		String path = null;
		if (cursor != null) {
			try {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
			} finally {
				cursor.close();
			}
		}
		if (path == null) {
			// The toast is shown in every failure case, so callers only need to check for null.
			ToastUtil.showShort(context, "无法读取所选图片");
		}
		return path;
	}
}
