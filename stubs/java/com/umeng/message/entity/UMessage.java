// Stand-in for the Umeng push SDK's message object (com.umeng.message.entity.UMessage). The real
// SDK fills it from a message its servers send; here whoever delivers a message through PushAgent
// (see PushAgent.deliverCustomMessage / clickNotification) fills the fields the app reads.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
	/** Free text of a custom message. */
	public String custom;
	/** Key/value pairs sent with the message. */
	public Map<String, String> extra = new HashMap<String, String>();
	/** Which notification style the sender asked for. */
	public int builder_id;
	/** What a click on the notification does: "go_custom" hands it to dealWithCustomAction, anything else opens the app. */
	public String after_open;
}
