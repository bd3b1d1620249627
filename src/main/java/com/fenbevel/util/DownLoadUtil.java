/*
 * Downloads a URL into a local directory on the calling thread, and reports errors and completion
 * as toasts and progress as a percentage in a TextView. down_file updates the byte counters that
 * the Handler later reads. Each message carries only a flag, so the Handler shows the counters as
 * they stand when it handles the message, not as they were when it was sent.
 */
package com.fenbevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {

	Context context;
	int fileSize;
	int downLoadFileSize;
	TextView tv;

	public DownLoadUtil(Context context) {
		this.context = context;
	}

	/**
	 * Built during construction, so it is tied to the Looper of the thread that creates this
	 * object. It handles the flags -1, 1 and 2 that down_file and sendMsg post.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					break;
				case 0:
				case 1:
					if (fileSize <= 0) break; // 长度未知时不显示进度
					// For example, 512 of 2048 bytes gives 512*100/2048 = 25, which shows as
					// "25%".
					int result = downLoadFileSize * 100 / fileSize;
					Log.i("Main","进度: "+String.valueOf(result));
					tv.setText(result + "%");
					break;
				case 2:
					Toast.makeText(context, "文件下载完成",Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	// 下载
	public void down_file(String url, String path, TextView tview) {
		tv = tview;
		downLoadFileSize = 0;
		// 取得文件名，d.jpg
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String filePath = path + fileName;
		try {
			File file = new File(filePath);
			// 已经下载，不再下载
			if (!file.exists()) {
				// 建立url并创建一个url的连接
				URL myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(filePath);
					// getContentLength returns -1 when the length is unknown, and the fileSize <=
					// 0 guard in the Handler then skips the progress update.
					fileSize = conn.getContentLength();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						downLoadFileSize += len;
						// 发送消息确认已经下载的多少
						sendMsg(1);
					}
					is.close();
					fos.close();
				} else throw new IOException("HTTP " + conn.getResponseCode());

				// Reached only after a new download; when the file already exists, no message is
				// sent at all.
				sendMsg(2);
			}
		} catch (Exception e) {
			// 记录异常信息
			Log.i("Main","错误信息="+e.getMessage());
			// 告诉用户，并删去下了一半的文件，免得下次当作已经下载
			new File(filePath).delete();
			Message msg = new Message();
			msg.what = -1;
			msg.getData().putString("error", "文件下载失败");
			handler.sendMessage(msg);
		}
	}

	// 发送消息
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

}
