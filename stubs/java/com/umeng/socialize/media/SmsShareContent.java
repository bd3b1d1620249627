// Stand-in for the Umeng share SDK's SMS share content (com.umeng.socialize.media.SmsShareContent);
// it keeps what the app sets (see BaseShareContent).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsShareContent extends BaseShareContent {
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.SMS;
	}
}
