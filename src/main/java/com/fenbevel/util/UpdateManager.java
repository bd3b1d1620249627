/*
 * Compares a server version string with the installed versionName and asks the user when the
 * server's version is newer. If the user agrees, the package downloads on a worker thread while a
 * dialog shows progress. The worker and the UI thread share progress, apkFile and interceptFlag.
 * The worker reports only through mHandler messages on the main looper, which move the bar, start
 * installation or show a failure toast. setApkUrl must be called before the download starts,
 * because the URL is built from it when the thread runs.
 */
package com.fenbevel.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenbevel.xcapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序升级：服务器版本比当前安装的版本新时，询问后下载安装包（PubUrl.BaseUrl + apkUrl）到
 * PubUrl.LoadPath，显示下载进度，下载完成后打开安装界面
 */
public class UpdateManager {

	/**
	 * Message codes for mHandler: progress changed, download finished, download failed.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	// 安装包地址，相对于PubUrl.BaseUrl，如 "/File/xcapp.apk"
	private String apkUrl = "";
	private File apkFile;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Percent from 0 to 100, written by the download thread and read by mHandler when DOWN_UPDATE
	 * arrives.
	 */
	private int progress;
	// 取消下载
	private volatile boolean interceptFlag = false;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even though the messages
	 * come from the download thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/**
	 * 服务器版本version比当前版本新时提示升级
	 */
	public void checkUpdateInfo(String version) {
		// An unreadable installed version becomes "", which compares as 0, so any server version
		// with a nonzero part counts as newer.
		if (compareVersion(version, getVersionName()) > 0) {
			showNoticeDialog();
		}
	}

	private String getVersionName() {
		try {
			// versionName itself may be null, which compareVersion treats like "".
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 按"."分段比较数字版本号，如 2.0 > 1.9.9，1.10 > 1.9
	 */
	private static int compareVersion(String v1, String v2) {
		if (v1 == null) v1 = "";
		if (v2 == null) v2 = "";
		// Missing trailing parts count as 0, so 1.0 equals 1, and non-digits are stripped, so
		// 1.2beta compares as 1.2.
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			// The first part that differs decides: for 2.0.1 against 2.0 the third parts are 1 and
			// 0, giving 1.
			if (x != y)
				return x > y ? 1 : -1;
		}
		return 0;
	}

	private static int toInt(String s) {
		String digits = s.replaceAll("[^0-9]", "");
		if (digits.length() == 0)
			return 0;
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			// A digit run too long for an int counts as the largest possible part instead of
			// failing.
			return Integer.MAX_VALUE;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，是否下载更新？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.updateprogress, null);
		// mProgress must be set before downloadApk starts, because DOWN_UPDATE messages write to
		// it.
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag stops the read loop after its current read; the partial file is then
				// deleted and no message is sent.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String url = PubUrl.BaseUrl + apkUrl;
					// The file is named after the URL's last path segment and overwrites any
					// earlier file of that name.
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					File dir = new File(PubUrl.LoadPath);
					if (!dir.exists())
						dir.mkdirs();
					apkFile = new File(dir, fileName);

					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						mHandler.sendEmptyMessage(DOWN_FAIL);
						return;
					}
					// getContentLength is -1 when the server sends no length, and then progress is
					// never reported.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(apkFile);
					try {
						int count = 0;
						byte[] buf = new byte[4096];
						int numread;
						while (!interceptFlag && (numread = is.read(buf)) != -1) {
							os.write(buf, 0, numread);
							count += numread;
							if (length > 0) {
								// Multiplying in long keeps large files from overflowing:
								// 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000
								// = 50.
								progress = (int) (count * 100L / length);
								// One message is sent per chunk read, and the handler shows
								// whatever progress holds when it runs.
								mHandler.sendEmptyMessage(DOWN_UPDATE);
							}
						}
					} finally {
						os.close();
						is.close();
					}
					if (interceptFlag) {
						apkFile.delete();
					} else {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (Exception e) {
					// Any exception here ends in the failure toast, including a failed file write.
					mHandler.sendEmptyMessage(DOWN_FAIL);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	/**
	 * 打开安装界面
	 */
	private void installApk() {
		// Does nothing if the download never set the file or the file is gone.
		if (apkFile == null || !apkFile.exists())
			return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a Context that is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(i);
		} catch (Exception e) {
			// If no app handles the intent, the user is shown the file path to install it by hand.
			Toast.makeText(mContext, "请手动安装：" + apkFile.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
