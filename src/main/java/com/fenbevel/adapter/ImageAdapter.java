/*
 * Feeds an endlessly repeating image strip of activity items. The constructor prepares a cache
 * directory and configures the shared ImageLoader singleton. getView maps each position back into
 * the list, loads that item's image and caption, and installs a click handler. The handler
 * branches on the item's type and state strings. It opens a forum detail screen, an in-app web
 * page for logged-in users, or an external link.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.model.Activiy;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.BBS_Detail;
import com.fenbevel.xcapp.R;
import com.fenbevel.xcapp.WebViewActivity;

import java.io.File;
import java.util.List;

/**
 * Adapter for a looping image strip: each position maps onto the list by position % data.size(),
 * so the strip wraps around the data.
 */
public class ImageAdapter extends BaseAdapter {
	
    private List<Activiy> data; 
    private LayoutInflater mInflater;
    private int sourceid;
    File saveDir;
    ViewHolder viewHolder;
    private ImageLoader imageLoader = null;
    
    private Context mContext;
     


    public ImageAdapter(List<Activiy> data, Context mContext,int sourceid) {
        this.data = data;
        this.sourceid = sourceid;
        this.mContext = mContext;
        mInflater = (LayoutInflater)mContext.getSystemService( 
                Context.LAYOUT_INFLATER_SERVICE);
        saveDir = new File(PubUrl.CachePath);
        if (!saveDir.exists()) {
			saveDir.mkdirs();
		} 
        
   		// These defaults apply to every displayImage call: disc caching is on, images are scaled
   		// exactly to the view, and the 16-bit RGB_565 format is used. A WeakMemoryCache lets the
   		// garbage collector reclaim bitmaps that nothing else references.
   		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
   		
   		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext)
   			.defaultDisplayImageOptions(defaultOptions)
   			.memoryCache(new WeakMemoryCache());

   		ImageLoaderConfiguration config = builder.build();
   		// getInstance returns a process-wide singleton; NewsListAdapter calls displayImage on the
   		// same instance without initializing it itself.
   		imageLoader = ImageLoader.getInstance();
   		imageLoader.init(config);
    }

    @Override 
    public int getCount() {
        //设置成最大值,使图片可以循环滚动效果,或者设置成data.size()图片到第N张就不能再移动
        return Integer.MAX_VALUE; 
    }
 
    /**
     * Returns null, so callers must read items from the list by position % data.size() instead.
     */
    @Override
    public Object getItem(int position) { 
        return null;
    }
 
    @Override 
    public long getItemId(int position) {
        return position;
    } 
    
  
 
    @Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder lives in a field shared across calls; for a recycled view it is replaced by
        // the holder kept in the view's tag.
        viewHolder = new ViewHolder(); 
        if (convertView == null) { 
            convertView = mInflater.inflate(sourceid, null);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imgView);
            viewHolder.txt = (TextView)convertView.findViewById(R.id.pictext);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty list would make position % data.size() divide by zero, so binding is skipped
        // and the row keeps its old content.
        if(data.size()!=0){
        	// Example: with three items, positions 1, 4 and 7 all show the caption of the item at
        	// index 1.
        	viewHolder.txt.setText(data.get(position % data.size()).getExt_pic_joinid());
        }

        viewHolder.spinner = (ProgressBar)convertView.findViewById(R.id.loading);
        viewHolder.spinner.setVisibility(View.GONE);
        if(data.size()!=0){
        	String uri = data.get(position % data.size()).getImage();
        	imageLoader.displayImage(uri, viewHolder.imageView);
        // A new listener replaces the old one on each bind. It captures position and re-reads the
        // list at click time, so it acts on whatever item is at that index then.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activiy act =data.get(position % data.size()); 
					// For type "2", getIsdelete values "1" through "4" all open BBS_Detail with
					// the item's id in the "id" extra, and "5" opens the voting page. Any other
					// value does nothing, and so does any type other than "2" or "3".
					if(act.getTypes().equalsIgnoreCase("2"))
					{
						if(act.getIsdelete().equalsIgnoreCase("1")){
							Intent intent = new Intent(mContext,
							BBS_Detail.class);
       						Bundle b = new Bundle();
       						b.putString("id", act.getId());
       						intent.putExtras(b);
       						mContext.startActivity(intent);
						}else if(act.getIsdelete().equalsIgnoreCase("2")){
							Intent intent = new Intent(mContext,
							BBS_Detail.class);
       						Bundle b = new Bundle();
       						b.putString("id", act.getId());
       						intent.putExtras(b);
       						mContext.startActivity(intent);
						} else if(act.getIsdelete().equalsIgnoreCase("3")){
							Intent intent = new Intent(mContext,
							BBS_Detail.class);
       						Bundle b = new Bundle();
       						b.putString("id", act.getId());
       						intent.putExtras(b);
       						mContext.startActivity(intent);
						} else if(act.getIsdelete().equalsIgnoreCase("4")){
							Intent intent = new Intent(mContext,
							BBS_Detail.class);
       						Bundle b = new Bundle();
       						b.putString("id", act.getId());
       						intent.putExtras(b);
       						mContext.startActivity(intent);
						}else if(act.getIsdelete().equalsIgnoreCase("5")){
							if(PubUrl.IsLogin)
							{
								 
		       					// This is reached only when PubUrl.IsLogin is set, because it
		       					// reads PubUrl.user. Example: item id 42 and user id 7 give
		       					// BaseUrl + /Wap/Activitys.aspx?a=42&uid=7.
		       					String site = PubUrl.BaseUrl+"/Wap/Activitys.aspx?a="+act.getId()+"&uid="+PubUrl.user.getUser_id();
		       		   		  Intent in = new Intent();
		       					  in.putExtra("url", site);
		       					  in.setClass(mContext, WebViewActivity.class);
		       					  mContext.startActivity(in);
							}else{
				               	 Toast.makeText(mContext, "请先登录，再进行投票。", 2).show();
							}
						}
					}else if(act.getTypes().equalsIgnoreCase("3")){
						// For type "3", the id field holds a link, which is handed to any app that
						// answers ACTION_VIEW for it.
						Uri uri = Uri.parse(act.getId());
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						mContext.startActivity(it);
					}
			}
        });
        }
        return convertView;
    } 
    
    private static class ViewHolder{ 
        ImageView imageView;
        TextView txt;
        ProgressBar spinner;
    } 

    
}
