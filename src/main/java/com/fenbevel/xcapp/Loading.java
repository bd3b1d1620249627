/*
 * Starts the app: ToolUtil.InitLoad prepares local folders, and the activity then hosts five tabs,
 * each running its own activity inside a LocalActivityManager. onCreate must create the manager
 * and pass it to tabHost.setup before addSpec runs. initIntent must also run before addSpec,
 * because buildTagSpec calls addFlags on each intent. Activity results and key presses reach this
 * parent and are routed from here.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TabHost;

import com.fenbevel.util.OnTabActivityResultListener;
import com.fenbevel.util.ToolUtil;

public class Loading extends Activity {
	static String TAG = "Main";
	/**
	 * Handles no message codes; every message is ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		};
	};
	ToolUtil util = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		util = new ToolUtil(this, Loading.this);
		// 初始化文件夹等
		util.InitLoad();
		// 初始化底部栏框架
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// singleMode true keeps at most one embedded activity resumed at a time, and
		// dispatchCreate hands it the saved state before any tab is added.
		groupActivity = new LocalActivityManager(this, true);
		groupActivity.dispatchCreate(savedInstanceState);
		tabHost.setup(groupActivity);
		// 初始化IntentActivity
		initIntent();
		addSpec();
	}

	/**
	 * 初始化IntentActivity
	 */
	private void initIntent() {
		FindIntent = new Intent(this, Find.class);
		ChannelIntent = new Intent(this, Channel.class);
		UserIntent = new Intent(this, User.class);
		ServiceIntent = new Intent(this, Service.class);
		BBSIntent = new Intent(this, BBS.class);
	}

	/**
	 * 添加页签
	 */
	private void addSpec() {
		// Tabs appear in the order of these calls (Find, BBS, Channel, Service, User), not in the
		// order initIntent builds the intents.
		tabHost.addTab(buildTagSpec("tab1", R.string.nav_find, R.drawable.menu_bg, FindIntent));
		tabHost.addTab(buildTagSpec("tab2", R.string.nav_bbs, R.drawable.menu_bg, BBSIntent));
		tabHost.addTab(buildTagSpec("tab3", R.string.nav_channel, R.drawable.menu_bg,
				ChannelIntent));
		tabHost.addTab(buildTagSpec("tab4", R.string.nav_service, R.drawable.menu_bg,
				ServiceIntent));
		tabHost.addTab(buildTagSpec("tab5", R.string.nav_user, R.drawable.menu_bg, UserIntent));
	}

	/**
	 * 生成一个页签
	 */
	private TabHost.TabSpec buildTagSpec(String tagName, int tagLable, int icon, final Intent content) {
		// addFlags changes the passed intent itself, so the stored intent field carries
		// FLAG_ACTIVITY_CLEAR_TOP from here on.
		return tabHost.newTabSpec(tagName)
				.setIndicator(getResources().getString(tagLable), getResources().getDrawable(icon))
				.setContent(content.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private Intent FindIntent;// 找活动
	private Intent ChannelIntent;// 车友圈
	private Intent UserIntent;// 个人
	private Intent ServiceIntent;// 服务
	private Intent BBSIntent;// 话题
	private TabHost tabHost;
	LocalActivityManager groupActivity;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arrive at this parent, so they are passed to the current tab activity if it
		// implements OnTabActivityResultListener, before the default handling runs.
		Activity subActivity = groupActivity.getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.welcome, menu);
		return true;
	}

	// 重载退出按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true result from util.onKeyDown means it consumed the key; otherwise the default
		// Activity behaviour applies.
		if (!util.onKeyDown(keyCode, event))
			return super.onKeyDown(keyCode, event);
		else
			return true;
	}
}
