// Stand-in for the Umeng share SDK's e-mail handler (com.umeng.socialize.sso.EmailHandler); it needs
// no keys and only makes e-mail available (see UMSsoHandler).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {
	public EmailHandler() {
		super(null, null);
	}

	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.EMAIL;
	}
}
