// Stand-in for the Umeng share SDK's share controller (com.umeng.socialize.controller.UMSocialService).
// The real one opens a panel of platforms and sends the content to the one picked. This stand-in
// keeps the content set for each platform and records each openShare request (the activity it came
// from), so the share can be read back; it sends nothing anywhere.
package com.umeng.socialize.controller;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private Activity shareActivity;
	private int openShareCount;

	UMSocialService() {
	}

	/** Sets the content for the platform it is meant for, replacing what was set before. */
	public synchronized void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	/** The content last set for a platform, or null. */
	public synchronized BaseShareContent getShareContent(SHARE_MEDIA platform) {
		return contents.get(platform);
	}

	public synchronized void openShare(Activity activity, boolean forceLogin) {
		shareActivity = activity;
		openShareCount++;
	}

	/** How many times openShare was asked for. */
	public synchronized int getOpenShareCount() {
		return openShareCount;
	}

	/** The activity of the last openShare request, or null. */
	public synchronized Activity getShareActivity() {
		return shareActivity;
	}
}
