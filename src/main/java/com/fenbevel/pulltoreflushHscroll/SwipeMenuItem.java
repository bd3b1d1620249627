/*
 * Holds one swipe-menu action's width in pixels plus its background and icon drawables, each
 * stored as a plain field and read back by a getter. The icon is resolved from a resource id
 * through the Context kept at construction.
 */
package com.fenbevel.pulltoreflushHscroll;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One action in a SwipeMenu: its width in pixels, background and icon. */
public class SwipeMenuItem {

	private final Context context;
	private Drawable background, icon;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * The drawable is loaded at once from the id, so this needs the constructor's Context to reach
	 * valid resources.
	 */
	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
