// Stand-in for the Umeng share SDK's QZone share content (com.umeng.socialize.media.QZoneShareContent);
// it keeps what the app sets (see BaseShareContent).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QZONE;
	}
}
