// Stand-in for the common part of the Umeng share SDK's platform handlers (com.umeng.socialize.sso.*
// and the WeChat handler). The real SDK logs in to and shares through each platform's app; the
// stand-in keeps the app id and key set for each platform and which platforms were added.
package com.umeng.socialize.sso;

import java.util.EnumMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {
	private static final Map<SHARE_MEDIA, UMSsoHandler> added = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

	private final String appId;
	private final String appKey;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** The platform this handler shares to. */
	public abstract SHARE_MEDIA getPlatform();

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	/** Makes this platform available for sharing; a later handler for the same platform replaces it. */
	public void addToSocialSDK() {
		synchronized (added) {
			added.put(getPlatform(), this);
		}
	}

	/** The handler added for a platform, or null if none was added. */
	public static UMSsoHandler getAddedHandler(SHARE_MEDIA platform) {
		synchronized (added) {
			return added.get(platform);
		}
	}
}
