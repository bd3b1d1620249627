/*
 * Loads one news entry by the id passed in the intent and shows its title, date and a body that
 * mixes text and pictures. onCreate shows a spinner, sets up the shared ImageLoader, and starts a
 * thread that posts news_id to PubUrl.NewsDet and fills the news field from the JSON reply. The
 * handler then sets the title and date and calls ShowHtmlContent, which adds a view for each piece
 * of the body and hides the spinner. A failed load raises an alert and hides the spinner instead.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.NewsDto;
import com.fenbevel.util.HtmlRegexpUtil;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShiWu_Detail extends Activity {
	static String TAG = "Main";
	/**
	 * Runs on the main thread; code 1 fills the views, 2 reports a load failure, 4 hides the
	 * dialog and 5 shows it. The worker writes news before it sends 1, so the handler reads a
	 * fully set object.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The title goes into both the top bar and the article header.
				if (news != null) {
					main_title.setText(news.getTitle());
					new_title.setText(news.getTitle());
					new_date.setText(news.getCreatedate());
					ShowHtmlContent(news.getContent());
				}
				break;
			case 2:
				util.Alert("添加失败，请检查网络并重试。");
				DispLoadingDialog();
				break;
			case 4: {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
				break;
			case 5:
				progressDialog.show();
				break;
			}
		}
	};
	ToolUtil util = null;
	ImageLoader imageLoader = null;
	/**
	 * Written by the worker thread and read only by the handler.
	 */
	NewsDto news = null;
	ImageLoaderConfiguration config;
	TextView main_title;
	TextView new_title;
	TextView new_date;
	ProgressDialog progressDialog;
	LinearLayout news_main;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiwu_detail);
		util = new ToolUtil(this, this);

		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);

		ImageButton iv_detailback = (ImageButton) findViewById(R.id.iv_detailback);

		iv_detailback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Message 4, sent at the end of ShowHtmlContent or after a failed load, hides this spinner.
		ShowLoadingDialog();
		main_title = (TextView) findViewById(R.id.main_title);
		new_title = (TextView) findViewById(R.id.new_title);
		new_date = (TextView) findViewById(R.id.new_date);
		news_main = (LinearLayout) findViewById(R.id.news_main);

		Intent intent = getIntent();
		// The launching intent must carry an "id" string extra.
		final String id = intent.getExtras().getString("id");

		// 图片存储位置
		File saveDir = new File(PubUrl.CachePath);
		if (!saveDir.exists())
			saveDir.mkdirs();
		// 设置ImageLoader
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Uses the options above: caching on disc, exact scaling, and RGB_565 decoding at 2 bytes
		// per pixel, plus a weak memory cache so bitmaps can be reclaimed.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		// ImageLoader is a process-wide singleton, so this init configures it for later screens
		// too.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("news_id", id);
					String Result = SocketUtil.post(PubUrl.NewsDet, params, null);
					JSONObject obj = new JSONObject(Result);
					// The keys map as given: News_up goes to setZanCcount, News_down to
					// setComCount, and Ext_News_date becomes the date shown.
					news = new NewsDto();
					news.setID(obj.getString("News_id"));
					news.setTitle(obj.getString("News_title"));
					news.setExt_photo(obj.getString("Ext_photo"));
					news.setExt_uid(obj.getString("Ext_uid"));
					news.setCreatedate(obj.getString("Ext_News_date"));
					news.setContent(obj.getString("News_content"));
					news.setZanCcount(obj.getString("News_up"));
					news.setComCount(obj.getString("News_down"));
					news.setUid(obj.getString("News_uid"));
					handler.sendEmptyMessage(1);
				} catch (Exception ex) {
					// Any network, JSON or missing-key error lands here; message 1 is not sent, so
					// nothing is drawn.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	/**
	 * Splits the HTML at img tags, where the src values are wrapped in "-#-" markers, so src
	 * pieces sit at odd indexes. Those with an image extension become ImageViews, and everything
	 * else is rendered as HTML text, keeping the original order.
	 */
	private void ShowHtmlContent(String val) {
		// Empty pieces are skipped but still counted, so the odd and even split holds. A body that
		// starts with an image splits to "", "file/a.jpg" and "text", so index 1 becomes a picture
		// and index 2 becomes text.
		String[] arr = HtmlRegexpUtil.replaceHtmlTag(val, "img", "src", "-#-", "-#-").split("-#-");
		String tmp = "";
		for (int i = 0; i < arr.length; i++) {
			String s = arr[i];
			tmp = s.toLowerCase();
			if (tmp.equalsIgnoreCase("") || tmp == null)
				continue;
			// The extension tests use the lowercase copy and match anywhere in the string; an odd
			// piece with none of them is shown as text.
			if (i % 2 == 1 && (tmp.lastIndexOf(".jpg") > -1 || tmp.lastIndexOf(".jpeg") > -1
					|| tmp.lastIndexOf(".bmp") > -1 || tmp.lastIndexOf(".icon") > -1
					|| tmp.lastIndexOf(".png") > -1)) {
				if (tmp.startsWith("file/"))
					tmp = PubUrl.BaseUrl + "/" + s;
				else if (tmp.startsWith("fileews_"))
					tmp = PubUrl.BaseUrl + "/file/news_" + s.substring(8);
				else if (tmp.startsWith("http:/") && !tmp.startsWith("http://"))
					tmp = "http://" + s.substring(6);
				else
					tmp = s;
				ImageView image = new ImageView(this);
				image.setMaxWidth(ViewGroup.LayoutParams.FILL_PARENT);
				// Loads the picture asynchronously, so the view is added empty and filled when the
				// picture arrives.
				imageLoader.displayImage(tmp, image);
				news_main.addView(image);
			} else {
				TextView txtContent = new TextView(this);
				txtContent.setTextColor(Color.BLACK);
				txtContent.setTextSize(16);
				// Makes links in the rendered HTML respond to taps.
				txtContent.setMovementMethod(LinkMovementMethod.getInstance());
				txtContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				txtContent.setText(Html.fromHtml(s));
				news_main.addView(txtContent);
			}
		}
		// Runs after every piece is added and hides the spinner shown in onCreate.
		DispLoadingDialog();
	}

	/**
	 * Creates the dialog once and shows it through message 5.
	 */
	private void ShowLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(5);
	}

	private void DispLoadingDialog() {
		handler.sendEmptyMessage(4);
	}
}
