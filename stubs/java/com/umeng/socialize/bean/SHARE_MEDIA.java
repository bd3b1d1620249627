// Stand-in for the Umeng share SDK's list of share targets (com.umeng.socialize.bean.SHARE_MEDIA):
// the platforms the app registers a handler or sets content for.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, TENCENT, SINA, EMAIL, SMS
}
