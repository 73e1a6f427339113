/*
 * Keeps small string values in app-private files, one file per key such as imei, email or msg,
 * read back whole; callers treat the string "0" as no value, both when a read fails and after they
 * save "0" to clear a key.
 */
package com.belrevo.lptools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	private Context context;

	public FileHelper(Context context) {
		this.context = context;
	}

	/**
	 * 读取数据
	 * 
	 * @param fileName
	 *            文件名
	 * @return 返回保存的值，读取失败时返回 "0"
	 */
	public String read(final String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// 获取每次读取到的数据
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return out.toString();
		} catch (IOException e) {
			return "0";
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param fileName
	 *            文件名
	 * @param content
	 *            保存的内容
	 * @return 保存成功返回 true
	 */
	public boolean save(final String fileName, final String content) {
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
