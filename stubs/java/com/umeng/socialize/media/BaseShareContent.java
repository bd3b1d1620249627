// Stand-in for the common part of the Umeng share SDK's per-platform share contents
// (com.umeng.socialize.media.*ShareContent). The real SDK sends the content to the chosen
// platform; the stand-in keeps text, title, target url and image so they can be read back.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;

	/** The platform this content is meant for. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String text) {
		shareContent = text;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	public UMImage getShareMedia() {
		return shareImage;
	}
}
