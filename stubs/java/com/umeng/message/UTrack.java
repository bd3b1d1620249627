// Stand-in for the Umeng push SDK's click/dismiss statistics (com.umeng.message.UTrack). The real
// SDK reports these to Umeng's servers, which do not exist here; the stand-in writes them to the log.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null)
			instance = new UTrack();
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "message clicked: " + msg.custom);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.d("UTrack", "message dismissed: " + msg.custom);
	}
}
