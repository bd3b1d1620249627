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
		    		 	// The title is read from the JSON key "活动 详情". A missing key throws, and
		    		 	// the catch turns that into message 2.
		    		 	news.setTitle(obj.getString("活动 详情"));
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
		 // is split at the whole marker into alternating text and image pieces.
		 String[] arr = HtmlRegexpUtil.replaceHtmlTag(content,"img", "src", "[#]", "[#]").split("\\[#\\]");
		 
		 for (String a: arr){
			 // Leftover brackets are stripped and the piece is lowercased before the extension
			 // test, so ".JPG" and ".jpg" both count as images.
			 String tmp = a.replace("[", "").replace("]", "").toLowerCase();
			 // The null check comes after equalsIgnoreCase has already been called on tmp, so it
			 // can never be reached with a null value.
			 if (!tmp.equalsIgnoreCase("") && tmp != null){
				 
				 // Any piece containing an image extension anywhere is treated as an image URL.
				 // Text that merely mentions "x.png" becomes an ImageView instead of a TextView.
				 if (tmp.lastIndexOf(".jpg") > -1 || tmp.lastIndexOf(".jpeg") > -1
							|| tmp.lastIndexOf(".bmp") > -1 || tmp.lastIndexOf(".icon") > -1
							|| tmp.lastIndexOf(".png") > -1){
					 if(tmp.startsWith("file/")){
			        		tmp = PubUrl.BaseUrl + "/" + tmp; 
			        	 }else if(tmp.startsWith("fileews_")){
			        		tmp = PubUrl.BaseUrl + "/" + tmp.replace("fileews_", "file/news_");
			        	 }else if(tmp.startsWith("http:/") && !tmp.startsWith("http://")){
			        		tmp = tmp.replace("http:/", "http://");
			        	 }
					 ImageView image = new ImageView(Active_Detail.this);  		
					 image.setMaxWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
					 imageLoader.displayImage(tmp, image);
					 news_main.addView(image);
				 }else{
					 TextView txtContent =new TextView(Active_Detail.this);
					 txtContent.setTextColor(Color.BLACK);
					 txtContent.setTextSize(16f);
					 txtContent.setLayoutParams(new ViewGroup.LayoutParams(-1
							 , ViewGroup.LayoutParams.WRAP_CONTENT));
			         // The text branch renders the original piece a, not tmp, so its case and its
			         // markup survive into Html.fromHtml.
			         txtContent.setText(Html.fromHtml(a)); 
			         news_main.addView(txtContent);
				 }
			 }
		 }	
		 
		 // The dialog is dismissed only on this success path. When the load fails, message 2 shows
		 // an alert but leaves the spinner open.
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
