/*
 * Deletes the file at the given path if it exists. A null path is ignored.
 */
package com.elbevel.createaccount.utils;

import java.io.File;

public class DeleteImage {
	// 删除图片文件
	public static void delete(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
