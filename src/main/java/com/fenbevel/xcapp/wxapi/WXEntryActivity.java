/*
 * WeChat callback entry activity; all behavior is inherited from WXCallbackActivity.
 */
package com.fenbevel.xcapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
	}
