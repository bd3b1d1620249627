// Stand-in for the Umeng push SDK's message handler (com.umeng.message.UmengMessageHandler), which
// the app subclasses. PushAgent.deliverCustomMessage hands a custom message to dealWithCustomMessage.
// The stand-in shows no notifications itself, so the default getNotification builds none (null).
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
