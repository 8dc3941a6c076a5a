/*
 * Reads and overwrites whole files as UTF-8 text, closing each stream even when an exception is
 * thrown.
 */
package com.qihoo.mifi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IO {

	/** 整个文件按UTF-8读出，空文件得到"" */
	public static String readAsString(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked, so it loops; -1 means the file ended early,
			// and only the bytes read are decoded.
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, Constants.UTF8);
		} finally {
			in.close();
		}
	}

	/** 覆盖写入整个文件 */
	public static void write(String data, File file) throws IOException {
		OutputStream out = new FileOutputStream(file, false);
		try {
			// Encoded as UTF-8, matching readAsString.
			out.write(data.getBytes(Constants.UTF8));
		} finally {
			out.close();
		}
	}
}
