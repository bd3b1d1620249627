// Stand-in for the Umeng share SDK's image attachment (com.umeng.socialize.media.UMImage). The real
// SDK uploads the picture for sharing; the stand-in keeps which picture was meant (a drawable
// resource or a url) so it can be read back.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private int resId;
	private String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

	/** The drawable resource id, or 0 when the image is a url. */
	public int getResId() {
		return resId;
	}

	/** The image url, or null when the image is a drawable resource. */
	public String getUrl() {
		return url;
	}
}
