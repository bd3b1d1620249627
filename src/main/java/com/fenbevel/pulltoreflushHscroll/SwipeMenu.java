package com.fenbevel.pulltoreflushHscroll;

import java.util.ArrayList;
import java.util.List;

/** The items a SwipeMenuCreator puts in the menu that one list row shows when swiped. */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
