// Stand-in for the Umeng push SDK's entry point (com.umeng.message.PushAgent). The real SDK ships
// native libraries and receives messages from Umeng's servers, neither of which exists here. The
// stand-in keeps the handlers the app registers and delivers messages to them on request:
// deliverCustomMessage hands a custom message to the message handler's dealWithCustomMessage, and
// clickNotification hands a clicked notification to the click handler (dealWithCustomAction when
// msg.after_open is "go_custom", launchApp otherwise).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
	private static PushAgent instance;
	private Context context;
	private boolean debugMode;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;

	/** One agent per process; it follows the application of the latest caller. */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		Context app = context.getApplicationContext();
		instance.context = app != null ? app : context;
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** There is no push server to hand out a device token, so registration reports failure. */
	public void register(IUmengRegisterCallback callback) {
		if (callback != null)
			callback.onFailure("-1", "no push service on this device");
	}

	/** The real SDK reports the app start to its servers; there is none here. */
	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public void deliverCustomMessage(UMessage msg) {
		if (messageHandler != null)
			messageHandler.dealWithCustomMessage(context, msg);
	}

	public void clickNotification(UMessage msg) {
		if (clickHandler != null)
			clickHandler.handleMessage(context, msg);
	}
}
