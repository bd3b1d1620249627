/*
 * Shows one news article. onCreate reads the article id from the launching intent, queues the
 * loading dialog, configures the image loader and fetches the article on a worker thread. The
 * worker fills the news field and signals the main-thread handler. The handler sets the title and
 * date views and hands the HTML body to ShowHtmlContent. That method appends one ImageView or
 * TextView per piece of the body to news_main and then queues dismissal of the dialog.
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

public class BBS_Detail extends Activity{

	ProgressDialog progressDialog;
	static String TAG = "Main";
	/**
	 * Built as a field while the activity is constructed, so it handles messages on the main
	 * thread; codes: 1 article loaded, 2 fetch or parse failed, 4 dismiss the dialog, 5 show it.
	 */
	final Handler handler = new Handler() {
		 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The worker thread assigns news before it sends 1, so a non-null value here
				// already holds the parsed fields.
				if(news!=null){
					main_title.setText(news.getTitle());
					new_title .setText(news.getTitle());
					new_date.setText(news.getCreatedate());
					ShowHtmlContent(news.getContent());
				}
				break;
			case 2:
				// After the alert, message 4 dismisses the dialog, and the title, date and body
				// stay unset.
				util.Alert("添加失败，请检查网络并重试。");
			DispLoadingDialog();
				break;
			case 4:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
	            break;  
			case 5:
				// ShowLoadingDialog creates progressDialog before it sends 5, so it is not null
				// here.
				progressDialog.show();
				break;
			default:
				break;
			}
		}

	};
	 
	ToolUtil util = null;
	ImageLoader imageLoader = null;
	NewsDto news = null;
	DisplayImageOptions options;
    ImageLoaderConfiguration config;
    LinearLayout news_main;
    TextView main_title ;
    TextView new_title ;
    TextView new_date ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		util = new ToolUtil(this, BBS_Detail.this);
		RelativeLayout layMain = (RelativeLayout) this.findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(layMain,this);
		ImageButton iv_detailback = (ImageButton) findViewById(R.id.iv_detailback);
		iv_detailback.setOnClickListener(new View.OnClickListener() {
 				@Override
				public void onClick(View v) {
					finish();
				}
			});
		this.ShowLoadingDialog();
		
		
		
		main_title = (TextView) findViewById(R.id.main_title); 
		new_title = (TextView) findViewById(R.id.new_title); 
		new_date = (TextView) findViewById(R.id.new_date); 
		news_main = (LinearLayout) findViewById(R.id.news_main);
		Intent intent = getIntent();
		// The launcher must supply an "id" extra; the push click handler in MyApplication does
		// this for "News" messages.
		final String id = intent.getExtras().getString("id");
		
		File saveDir = new File(PubUrl.CachePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// Images are cached on disk, scaled with ImageScaleType.EXACTLY and decoded as RGB_565,
		// which uses two bytes per pixel instead of four.
		DisplayImageOptions defaultOptions =new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoaderConfiguration.Builder builder =new ImageLoaderConfiguration.Builder(
		this)
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		new Thread(new Runnable(){
			 public void run(){
				 try {
					Map<String, String> params = new HashMap<String, String>();
	        	    params.put("news_id", id);
	        	    
	        	    // Posts news_id to the detail endpoint; any network or JSON error, including a
	        	    // missing key, lands in the catch and sends message 2.
	        	    String Result= SocketUtil.post(PubUrl.NewsDet, params, null);
	        	    JSONObject obj =new JSONObject(Result);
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
				 }catch(Exception e) {
					handler.sendEmptyMessage(2);
				 }
			 }
           }).start();
	}
	
	
	/**
	 * Renders the body as a column of views in document order. Example: "A-#-p/1.jpg-#-B" splits
	 * into ["A", "p/1.jpg", "B"]; index 1 is odd and contains .jpg, so it becomes an ImageView,
	 * while A and B become TextViews.
	 */
	private void ShowHtmlContent(String content){

		// Each img src is wrapped in "-#-" markers so the split below separates image URLs (at
		// odd indexes) from the surrounding HTML.
		String urlStr = HtmlRegexpUtil.replaceHtmlTag(content,"img", "src","-#-","-#-"); 
		
		String[] arr = urlStr.split("-#-"); 
		
		for(int i = 0; i < arr.length; i++) { 
			String part = arr[i];
			// Lowercased so the extension and prefix checks match regardless of case; the URL
			// that is loaded keeps the case of part.
			String tmpUrl = part.toLowerCase();
			// Empty pieces appear when two markers are adjacent. They are skipped, but i still
			// advances, so image URLs keep their odd indexes.
			if (tmpUrl.equalsIgnoreCase("") || tmpUrl == null) {
				continue;
			}
			
			// An odd-index piece without one of these extensions falls through to the text branch
			// and is shown as text.
			if (i % 2 == 1 && (tmpUrl.lastIndexOf(".jpg") > -1 
					|| tmpUrl.lastIndexOf(".jpeg") > -1
					|| tmpUrl.lastIndexOf(".bmp") > -1
					|| tmpUrl.lastIndexOf(".icon") > -1
					|| tmpUrl.lastIndexOf(".png") > -1)) {
				// Relative paths are made absolute; for example "File/a.jpg" becomes BaseUrl +
				// "/File/a.jpg".
				if (tmpUrl.startsWith("file/")) {
					tmpUrl = PubUrl.BaseUrl + "/" + part;
				}else if (tmpUrl.startsWith("fileews_")) {
					// "fileews_" is 8 characters, so "fileews_7.png" becomes "file/news_7.png"
					// before BaseUrl is prefixed; the rest keeps the case of part.
					tmpUrl = "file/news_" + part.substring(8);
					tmpUrl = PubUrl.BaseUrl + "/" + tmpUrl;
				}else if(tmpUrl.startsWith("http:/") && !tmpUrl.startsWith("http://")) {
					tmpUrl = "http://" + part.substring(6);
				}else {
					tmpUrl = part;
				}
				ImageView image = new ImageView(this);
				image.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				// The loader fetches asynchronously, so the view is added empty and filled in when
				// the image arrives.
				imageLoader.displayImage(tmpUrl, image);
				news_main.addView(image);
				
			}else  {
				
				TextView txtContent = new TextView(this);
				txtContent.setTextColor(Color.BLACK);
				txtContent.setTextSize(16);
				txtContent.setMovementMethod(LinkMovementMethod.getInstance());
				ViewGroup.LayoutParams tableParams = new ViewGroup.LayoutParams(
			    		  ViewGroup.LayoutParams.MATCH_PARENT,
			    		  ViewGroup.LayoutParams.WRAP_CONTENT);
		          txtContent.setLayoutParams(tableParams);
			      txtContent.setMovementMethod(LinkMovementMethod.getInstance());
			      txtContent.setText(Html.fromHtml(part));
			      news_main.addView(txtContent);
			}
		}
		
		this.DispLoadingDialog();
	}

	/**
	 * Builds the dialog once and reuses it; touching outside it does not close it.
	 */
	private void ShowLoadingDialog() {
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(BBS_Detail.this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);

		}
		handler.sendEmptyMessage(5);
	}

	/**
	 * Queues message 4, which dismisses only if the dialog exists and is showing.
	 */
	private void DispLoadingDialog()
	 {
	 	handler.sendEmptyMessage(4); 
	 }
}
