/*
 * A LinearLayout subclass with only the inflation constructor, so it can be declared in layout
 * XML.
 */
package com.fenbevel.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 标签列表视图。Channel 只声明了这个类型的字段，没有用到任何成员。
 */
public class TagListView extends LinearLayout {

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
