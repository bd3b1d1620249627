// Stand-in for the Umeng push SDK's notification-click handler
// (com.umeng.message.UmengNotificationClickHandler), which the app subclasses. PushAgent.clickNotification
// hands a clicked message to handleMessage: "go_custom" goes to dealWithCustomAction, anything else
// to launchApp, which opens the app's launch screen.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void handleMessage(Context context, UMessage msg) {
		if ("go_custom".equals(msg.after_open))
			dealWithCustomAction(context, msg);
		else
			launchApp(context, msg);
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
