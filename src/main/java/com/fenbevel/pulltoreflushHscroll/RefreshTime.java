package com.fenbevel.pulltoreflushHscroll;

import android.content.Context;

/** Keeps the time of the last successful list refresh, as text, in SharedPreferences. */
public class RefreshTime {

	private static final String PREFS = "refresh_time";
	private static final String KEY = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, time).commit();
	}
}
