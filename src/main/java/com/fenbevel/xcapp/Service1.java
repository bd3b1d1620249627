/*
 * Shows three touchable panels and the mini player; two panels open web addresses fetched at
 * startup and the third opens the ShiWu list. onCreate starts one worker thread that fills CarUrl
 * and WeatherUrl from PubUrl.Other, and the touch listener reads those fields on the UI thread.
 * Until a fetch stores an address, touching its panel only changes highlights. Analytics sessions
 * follow the activity through onResume and onPause.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class Service1 extends Activity {
	static String TAG = "Channel";
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	ToolUtil util = null;
	LinearLayout lay_carrule = null;
	LinearLayout lay_weather = null;
	LinearLayout lay_shiwu = null;
	String CarUrl = "";// 车信息内容
	String WeatherUrl = "";// 天气信息内容

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.service);
		util = new ToolUtil(this, this);

		RelativeLayout lay_root = (RelativeLayout) findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(lay_root, this);

		lay_carrule = (LinearLayout) findViewById(R.id.lay_carrule);
		lay_weather = (LinearLayout) findViewById(R.id.lay_weather);
		lay_shiwu = (LinearLayout) findViewById(R.id.lay_shiwu);

		lay_carrule.setOnTouchListener(new MyTouchListener());
		lay_weather.setOnTouchListener(new MyTouchListener());
		lay_shiwu.setOnTouchListener(new MyTouchListener());

		// The two fetches run one after the other on a worker thread, and each catches its own
		// exceptions, so a failed car fetch doesn't stop the weather fetch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetCarUrl();
				GetWeatherUrl();
			}
		}).start();

	}

	private void GetCarUrl() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("types", "4");
			String Result = SocketUtil.post(PubUrl.Other, params, null);
			if (Result.indexOf("http://") > -1) {
				CarUrl = Result;
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Same as GetCarUrl but posts types=5 and writes WeatherUrl.
	 */
	private void GetWeatherUrl() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("types", "5");
			String Result = SocketUtil.post(PubUrl.Other, params, null);
			if (Result.indexOf("http://") > -1) {
				WeatherUrl = Result;
			}
		} catch (Exception localException) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ToolUtil gets first look at each key; when it returns true the key counts as handled and
		// the default Activity handling is skipped.
		if (util.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class MyTouchListener implements View.OnTouchListener {
		@SuppressWarnings("deprecation")
		@SuppressLint({ "ResourceAsColor", "NewApi" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN sets the highlight; the id checks below run for each touch event
			// delivered, not just the press.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg1));
			}

			if (v.getId() == R.id.lay_carrule) {
				lay_weather.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg));
				lay_shiwu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg));

				// An empty CarUrl means no address has been stored yet, so no viewer is started.
				if (!CarUrl.equalsIgnoreCase("")) {
					Uri uri = Uri.parse(CarUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}

			if (v.getId() == R.id.lay_weather) {
				lay_carrule.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg));
				lay_shiwu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg));

				if (!WeatherUrl.equalsIgnoreCase("")) {
					Uri uri = Uri.parse(WeatherUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}

			if (v.getId() == R.id.lay_shiwu) {
				lay_weather.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg));
				lay_carrule.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_bg));

				// This panel needs no fetched address and opens ShiWu directly.
				Intent localIntent = new Intent(Service1.this, ShiWu.class);
				startActivity(localIntent);
			}

			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	}

}
