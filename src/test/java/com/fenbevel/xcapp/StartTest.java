package com.fenbevel.xcapp;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** From the launcher the splash leads to Loading's five tabs, Find first, with its columns from the server. */
	@Test
	public void startReachesLoadingWithFiveTabsAndFindShowsItsColumns() {
		Loading loading = AppHost.start();
		TabHost tabs = (TabHost) loading.findViewById(R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals("tab1", tabs.getCurrentTabTag());
		Find find = (Find) loading.groupActivity.getCurrentActivity();
		final LinearLayout columns = (LinearLayout) find.findViewById(R.id.gz_kind1);
		AppHost.waitFor("Find's columns", () -> columns.getChildCount() > 0);
	}
}
