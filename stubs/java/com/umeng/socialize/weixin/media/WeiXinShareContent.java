// Stand-in for the Umeng share SDK's WeChat chat share content (com.umeng.socialize.weixin.media.WeiXinShareContent);
// it keeps what the app sets (see BaseShareContent).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.WEIXIN;
	}
}
