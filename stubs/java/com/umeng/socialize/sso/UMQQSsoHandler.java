// Stand-in for the Umeng share SDK's QQ handler (com.umeng.socialize.sso.UMQQSsoHandler); it keeps
// the QQ app id and key (see UMSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(appId, appKey);
	}

	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QQ;
	}
}
