// Stand-in for the Umeng share SDK's e-mail share content
// (com.umeng.socialize.media.MailShareContent); it keeps what the app sets (see BaseShareContent).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {
	public MailShareContent() {
	}

	public MailShareContent(UMImage image) {
		setShareMedia(image);
	}

	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.EMAIL;
	}
}
