/*
 * Offers page helpers built on a Context and an Activity: toasts posted to the UI thread, a
 * back-key exit prompt and creation of the app's working folders. Static helpers parse and format
 * dates. The Activity is used for runOnUiThread and as the starting point of the parent chain when
 * exiting.
 */
package com.fenbevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 页面公用的小工具：提示、返回键退出、初始化文件夹、时间转换
 */
public class ToolUtil {

	Context context;
	Activity activity;

	public ToolUtil(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * 短提示（Toast），在页面关闭后也能显示，可以在任意线程调用
	 */
	public void Alert(final String msg) {
		// runOnUiThread runs the toast at once on the UI thread and posts it from other threads;
		// the application context lets the toast outlive the page.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 初始化文件夹
	 */
	public void InitLoad() {
		// The log path names a file, so only its parent folder is created.
		String[] paths = { PubUrl.BasePath, PubUrl.CachePath, PubUrl.LoadPath, PubUrl.AppPath,
				new File(PubUrl.LogPath).getParent() };
		for (String path : paths) {
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
		}
	}

	/**
	 * 返回键：询问是否退出程序，返回true表示已处理该按键；其他按键返回false
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; held-key repeats and other keys return false so
		// the caller can pass them on.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0)
			return false;
		// 标签页里的页面由Loading承载，退出时关闭最外层的页面
		Activity root = activity;
		// Walks up getParent to the outermost Activity, which both hosts the dialog and is
		// finished when the user confirms.
		while (root.getParent() != null)
			root = root.getParent();
		final Activity exitActivity = root;
		AlertDialog.Builder builder = new AlertDialog.Builder(root);
		builder.setTitle("提示").setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitActivity.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		return true;
	}

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"（或"yyyy-MM-dd HH:mm"）转换成时间
	 */
	public static Date GetDate(String str) throws ParseException {
		// The form with seconds is tried first and the form without seconds is the fallback; if
		// both fail, the second ParseException reaches the caller.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(str);
		}
	}

	/**
	 * 取时间的时分秒"HH:mm:ss"
	 */
	public static String GetTimes(Date date) {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
	}
}
