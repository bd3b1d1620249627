/*
 * Downloads one URL over HTTP into a folder, naming the file after the URL's last path segment.
 * The body is written to a .tmp sibling, which is renamed into place only after it has been copied
 * completely.
 */
package com.fenbevel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载
 */
public class ImageService {

	/**
	 * 下载图片保存到文件夹dir中，文件名与网址中的文件名相同（如 .../File/welcome.jpg 保存为 dir/welcome.jpg）。
	 * 先写临时文件，下载完整后再改名，中途失败不会留下半张图片。
	 */
	public static void loadImage(String url, String dir) throws IOException {
		// The name is the text after the last slash with any query dropped: .../img/b.jpg?v=2
		// gives b.jpg.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		int q = fileName.indexOf('?');
		if (q > -1)
			fileName = fileName.substring(0, q);
		File folder = new File(dir);
		if (!folder.exists())
			folder.mkdirs();
		File file = new File(folder, fileName);
		File tmp = new File(folder, fileName + ".tmp");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			// Any status other than 200 throws before the temp file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
		} finally {
			conn.disconnect();
		}
		// An existing copy is deleted so the rename can replace it; if the rename fails, the temp
		// file is removed and an IOException is thrown.
		if (file.exists())
			file.delete();
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("rename failed: " + file);
		}
	}
}
