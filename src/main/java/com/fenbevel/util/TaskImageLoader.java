/*
 * Loads one image into an ImageView from an AsyncTask. The image is cached on disk under cacheDir,
 * named by the URL's last path segment. doInBackground downloads only when that file is missing or
 * empty, writing a .tmp file and renaming it into place, then decodes the cached file.
 * onPostExecute sets the bitmap on the UI thread; a null result from any failure leaves the view
 * unchanged.
 */
package com.fenbevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片到ImageView，图片按文件名缓存在cacheDir中。
 * 用法：new TaskImageLoader(cacheDir, context).execute(imageView, url)，每次加载都要新建一个。
 */
public class TaskImageLoader extends AsyncTask<Object, Void, Bitmap> {

	static String TAG = "TaskImageLoader";
	String cacheDir;
	Context context;
	ImageView imageView;

	public TaskImageLoader(String cacheDir, Context context) {
		this.cacheDir = cacheDir;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Params are read in order, the ImageView first and then the URL; the view is kept for
		// onPostExecute.
		imageView = (ImageView) params[0];
		String url = (String) params[1];
		try {
			// URLs with the same last segment share one cache file: .../a/p.jpg and .../b/p.jpg
			// both map to p.jpg.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File dir = new File(cacheDir);
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, fileName);
			// 缓存中没有时下载
			if (!file.exists() || file.length() == 0) {
				// Writing under a temporary name means a partly downloaded file is never taken as
				// a cached one.
				File tmp = new File(dir, fileName + ".tmp");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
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
				if (!tmp.renameTo(file)) {
					tmp.delete();
					return null;
				}
			}
			// decodeFile gives null for a file that is not an image, so the view is then left as
			// it was.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			Log.e(TAG, "load " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null && imageView != null)
			imageView.setImageBitmap(result);
	}
}
