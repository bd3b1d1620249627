// Stand-in for the Umeng share SDK's SMS handler (com.umeng.socialize.sso.SmsHandler); it needs no
// keys and only makes SMS available (see UMSsoHandler).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
	public SmsHandler() {
		super(null, null);
	}

	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SMS;
	}
}
