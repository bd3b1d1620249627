// Stand-in for the Umeng share SDK's Sina Weibo share content (com.umeng.socialize.media.SinaShareContent);
// it keeps what the app sets (see BaseShareContent).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.SINA;
	}
}
