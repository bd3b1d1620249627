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

public class Active_Detail extends Activity {
	static String TAG = "Main";
	//缓存初始化
	ImageLoaderConfiguration config;
	
	//进度对话框
	ProgressDialog progressDialog;
	//进度处理
	final Handler handler = new Handler() {  
        public void handleMessage(Message msg) {    
        	// Message codes: 1 means the detail has loaded and should be rendered, 2 means the
        	// load failed, 4 dismisses the progress dialog and 5 shows it. All the view work runs
        	// here, on the thread that created the handler.
        	switch(msg.what){
        	case 1:
        		if(news != null){
        			//标题
            		Active_Detail.this.main_title.setText(news.getTitle());
		    		 //新闻正文部分
		    		 Active_Detail.this.ShowHtmlContent(news.getContent());
        		}
        	  break;
        	case 2:
        		util.Alert("添加失败，请检查网络并重试。");
        		DispLoadingDialog();
        	  break;
        	case 4:
        		//加载对话框
        		if(progressDialog != null && progressDialog.isShowing()){
        			progressDialog.dismiss();
        		}
        	  break;
        	case 5:
        		progressDialog.show();
          	  break;
        	}
        }  
    }; 
    
    //基本工具对象
	ToolUtil util = null;
	ImageLoader imageLoader = null;

    TextView main_title;
    //正文部分
    LinearLayout news_main;
    //标题
    TextView new_title;
    //日期
    TextView new_date;
    //模块数据
    NewsDto news = null;
    //显示选项
 	DisplayImageOptions options; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		util = new ToolUtil(Active_Detail.this, Active_Detail.this);	

	      //界面顶部播放器
		  xMediaPlayer.ShowMiniPlayer((RelativeLayout)findViewById(R.id.lay_root), this);
	     
		ImageButton iv_detailback = (ImageButton) findViewById(R.id.iv_detailback);
        iv_detailback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭本页
				Active_Detail.this.finish();
			}
		});
				
		// This runs before main_title and news_main are looked up. That order is only possible
		// because showing the dialog is posted through the handler rather than done directly.
		ShowLoadingDialog();
		
		main_title = (TextView) findViewById(R.id.main_title);
		
		//正文部分
		news_main = (LinearLayout) findViewById(R.id.news_main);
		
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // This throws if the Intent carries no extras, so callers must pass an "id" string.
        final String id = bundle.getString("id");	
        	
        //设置图片缓存目录
        File saveDir = new File(PubUrl.CachePath);
        if (!saveDir.exists())
        {
        	saveDir.mkdirs();
        }
        //图片缓存到磁盘
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
 	    .cacheOnDisc(true)
 		.imageScaleType(ImageScaleType.EXACTLY)
 		.bitmapConfig(Bitmap.Config.RGB_565)
 		.build();
         
         
 		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache()); 
		
		// This local variable shadows the field of the same name, so the field stays null.
		ImageLoaderConfiguration config = builder.build();
		//Initialize ImageLoader with configuration.
		imageLoader= ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so every page that calls init shares one
		// loader.
		imageLoader.init(config);

		//后台加载活动详情
		new Thread(new Runnable(){
	    	public void run() {
				    try  {	
				    	//显示文章内容
				    	Map<String,String> params = new HashMap<String,String>();
				   	 	params.put("chid", id);
				        String Result= SocketUtil.post(PubUrl.ActiveDet, params,null);
				        JSONObject obj = new JSONObject(Result);
			    	 
		    		 	// news is written on the worker thread and read in handleMessage. Message
		    		 	// 1 is sent only after every setter has run, so the UI never sees a
		    		 	// half-filled object.
		    		 	news = new NewsDto();
		    		 	news.setID(obj.getString("set_id"));
		    		 	// A missing key throws, and the catch turns that into message 2.
		    		 	news.setTitle(obj.getString("set_title"));
		    		 	news.setContent(obj.getString("set_content1"));
		    		 	handler.sendEmptyMessage(1);
			    	 } catch (Exception e) {
			    		 handler.sendEmptyMessage(2);
			         } 
	    	}
		 }).start();

	}

	private void ShowHtmlContent(String content) {
		 // Image tags are rewritten so each src value sits between "[#]" markers, and the result
		 // is split at the whole marker into alternating text and image pieces (images at odd
		 // indexes).
		 String[] arr = HtmlRegexpUtil.replaceHtmlTag(content,"img", "src", "[#]", "[#]").split("\\[#\\]");
		 
		 for (int i = 0; i < arr.length; i++){
			 String part = arr[i];
			 // Leftover brackets are stripped and a lowercased copy is used for the extension and
			 // prefix tests, so ".JPG" and ".jpg" both count as images; the URL keeps its case.
			 String src = part.replace("[", "").replace("]", ""), tmp = src.toLowerCase();
			 // The null check comes after equalsIgnoreCase has already been called on tmp, so it
			 // can never be reached with a null value.
			 if (!tmp.equalsIgnoreCase("") && tmp != null){
				 
				 // Only a src piece with an image extension is an image URL; text that merely
				 // mentions "x.png" stays text.
				 if (i % 2 == 1 && (tmp.lastIndexOf(".jpg") > -1 || tmp.lastIndexOf(".jpeg") > -1
							|| tmp.lastIndexOf(".bmp") > -1 || tmp.lastIndexOf(".icon") > -1
							|| tmp.lastIndexOf(".png") > -1)){
					 if(tmp.startsWith("file/")){
			        		tmp = PubUrl.BaseUrl + "/" + src; 
			        	 }else if(tmp.startsWith("fileews_")){
			        		tmp = PubUrl.BaseUrl + "/file/news_" + src.substring(8);
			        	 }else if(tmp.startsWith("http:/") && !tmp.startsWith("http://")){
			        		tmp = "http://" + src.substring(6);
			        	 }else{
			        		tmp = src;
			        	 }
					 ImageView image = new ImageView(Active_Detail.this);  		
					 image.setMaxWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
					 imageLoader.displayImage(tmp, image);
					 news_main.addView(image);
				 }else{
					 TextView txtContent =new TextView(Active_Detail.this);
					 txtContent.setTextColor(Color.BLACK);
					 txtContent.setTextSize(16f);
					 txtContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
							 , ViewGroup.LayoutParams.WRAP_CONTENT));
			         // The text branch renders part as it came, not tmp, so its case and its
			         // markup survive into Html.fromHtml.
			         txtContent.setText(Html.fromHtml(part)); 
			         news_main.addView(txtContent);
				 }
			 }
		 }	
		 
		 // On success the dialog is dismissed here; when the load fails, message 2 dismisses it.
		 DispLoadingDialog();
	}
	
	private void ShowLoadingDialog() {
		if(progressDialog == null){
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
