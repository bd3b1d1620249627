// Stand-in for the Umeng share SDK's QQ share content (com.umeng.socialize.media.QQShareContent);
// it keeps what the app sets (see BaseShareContent).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QQ;
	}
}
