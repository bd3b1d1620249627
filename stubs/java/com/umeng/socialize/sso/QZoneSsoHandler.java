// Stand-in for the Umeng share SDK's QZone handler (com.umeng.socialize.sso.QZoneSsoHandler); it
// keeps the QQ app id and key (see UMSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(appId, appKey);
	}

	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QZONE;
	}
}
