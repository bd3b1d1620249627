// Stand-in for Vitamio's logging helper io.vov.vitamio.utils.Log (a format string plus arguments).
// It formats the message and hands it to android.util.Log under the tag "Vitamio".
package io.vov.vitamio.utils;

public class Log {
	private static final String TAG = "Vitamio";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, format(msg, args));
	}

	public static void i(String msg, Object... args) {
		android.util.Log.i(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		if (msg == null)
			return "";
		if (args == null || args.length == 0)
			return msg;
		try {
			return String.format(msg, args);
		} catch (Exception e) {
			return msg;
		}
	}
}
