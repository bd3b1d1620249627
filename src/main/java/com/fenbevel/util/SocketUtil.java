/*
 * Sends a POST form and downloads images over HttpURLConnection with shared timeouts. The form is
 * URL-encoded when no files map is given and multipart when one is. Each request body is built
 * fully in memory first, so its exact length can be set with fixed-length streaming before
 * anything is written. Both network methods open and disconnect their own connection and throw
 * IOException on any status other than 200. Response bodies are read through readAll, which post
 * also uses to copy each file into the multipart body.
 */
package com.fenbevel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：表单提交（可带文件）和图片下载
 */
public class SocketUtil {

	/**
	 * Used both to encode the request and to decode the response text in post.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Multipart needs CRLF between boundaries, part headers and contents.
	 */
	private static final String LINE_END = "\r\n";
	/**
	 * Milliseconds: up to 10 s to connect and up to 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 以POST方式提交参数，返回服务器返回的文本。
	 * 没有文件时以 application/x-www-form-urlencoded 提交；
	 * 有文件时以 multipart/form-data 提交，文件域的名称就是 files 的键。
	 * 值为null的参数不提交。
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", CHARSET);

			byte[] data;
			// Any non-null files map selects multipart, even an empty one; that body then holds
			// the text parts and the closing boundary.
			if (files == null) {
				// 普通表单
				StringBuilder sb = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Entries with a null key or value are skipped, so an all-null map posts a
						// body of length 0.
						if (entry.getKey() == null || entry.getValue() == null)
							continue;
						// The separator goes before every pair after the first, so entries a=1 and
						// b="x y" give a=1&b=x+y.
						if (sb.length() > 0)
							sb.append('&');
						sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
						sb.append('=');
						sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
					}
				}
				data = sb.toString().getBytes(CHARSET);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
			} else {
				// 带文件的表单
				String boundary = "----xcapp" + System.currentTimeMillis();
				// The boundary comes from the current time in milliseconds, and the header and the
				// body must use the same string.
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (entry.getKey() == null || entry.getValue() == null)
							continue;
						// Each text part is made of --boundary, a Content-Disposition naming the
						// field, a text/plain type, a blank line, then the raw value and CRLF.
						StringBuilder sb = new StringBuilder();
						sb.append("--").append(boundary).append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"")
								.append(entry.getKey()).append("\"").append(LINE_END);
						sb.append("Content-Type: text/plain; charset=").append(CHARSET)
								.append(LINE_END);
						sb.append(LINE_END);
						sb.append(entry.getValue()).append(LINE_END);
						body.write(sb.toString().getBytes(CHARSET));
					}
				}
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					if (entry.getKey() == null || file == null)
						continue;
					// The type is guessed from the file name's extension, with
					// application/octet-stream when it is unknown.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					if (type == null)
						type = "application/octet-stream";
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(entry.getKey()).append("\"; filename=\"")
							.append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(type).append(LINE_END);
					sb.append(LINE_END);
					body.write(sb.toString().getBytes(CHARSET));
					// The whole file is read into memory, so the body grows with file size; the
					// stream is closed even if the read fails.
					InputStream is = new FileInputStream(file);
					try {
						body.write(readAll(is));
					} finally {
						is.close();
					}
					body.write(LINE_END.getBytes(CHARSET));
				}
				// The boundary with two trailing dashes closes the multipart body.
				body.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
				data = body.toByteArray();
			}
			// This must be set before getOutputStream, and it must equal the number of bytes
			// written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();

			// getResponseCode sends the request and waits for the status; any other 2xx code also
			// becomes an IOException.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				// The text is always decoded as UTF-8, whatever charset the server declares.
				return new String(readAll(is), CHARSET);
			} finally {
				is.close();
			}
		} finally {
			// Runs on every path, including an exception while building the body.
			conn.disconnect();
		}
	}

	/**
	 * 下载网络图片，返回解码后的Bitmap（无法解码时为null）
	 */
	public static Bitmap returnBitMap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				byte[] data = readAll(is);
				// A body that is not a decodable image gives null rather than an exception, so
				// callers must check for both.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads to the end of the stream in 4 KB chunks; it does not close the stream, which callers
	 * do in their finally blocks.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}
}
