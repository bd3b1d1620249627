/*
 * Shows ZLDto items as a title with an image button, and loads the images through the ImageLoader
 * singleton with the same configuration as the other adapters. A click on the row or on its image
 * runs an openClick for that position, and openClick chooses the screen from the item's type text.
 * "新闻" opens BBS_Detail and "专辑" opens TopicDetail, both with the item's ID under "id". "频道" opens
 * ChannelDetail with the item's channel object as a serializable extra under "channel". Any other
 * type does nothing.
 */
package com.fenbevel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.model.ZLDto;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.BBS_Detail;
import com.fenbevel.xcapp.ChannelDetail;
import com.fenbevel.xcapp.R;
import com.fenbevel.xcapp.TopicDetail;

import java.io.File;
import java.util.List;

public class TypeListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ZLDto> list;
	private Context context;

	private class ViewHolder {  
		TextView zl_title;
		ImageButton zl_photo;
	}
	private ImageLoader imageLoader=null;
	ViewHolder viewHolder;
	final Activity act;
	File saveDir;
	public TypeListAdapter(final Activity act,List<ZLDto > list) {
		// The context and the activity are the same object, so the intents and the inflater both
		// work from the activity.
		this.context=act;	
		this.act=act;	
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Makes sure the cache directory exists before the loader is configured, creating missing
		// parents too.
		saveDir=new File(PubUrl.CachePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder=new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache());   		 
		ImageLoaderConfiguration config = builder.build();
		// A singleton that has already been initialised ignores init, so the settings here take
		// effect only if this is the first adapter to configure the loader.
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.typelistitem, null);  
			vh=new ViewHolder();
			vh.zl_photo=(ImageButton)convertView.findViewById(R.id.zl_photo);
			vh.zl_title=(TextView)convertView.findViewById(R.id.zl_title);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag(); 
		}	
		ZLDto ch=list.get(position);
		vh.zl_title.setText(ch.getName());
		String url=ch.getImg();
		 imageLoader.displayImage(url, vh.zl_photo);
		// The button and the row each get their own listener with the same index, and both are
		// replaced on every bind, so a recycled row points at its current position.
		vh.zl_photo.setOnClickListener(new openClick(position% list.size()));
		convertView.setOnClickListener(new openClick(position% list.size()));
		
		return convertView;
	}
	
	/**
	 * Stores the index it was given when the row was bound and reads the list only at click time.
	 * If the list changes in between, the click opens whatever item is at that index then.
	 */
	class openClick implements View.OnClickListener{
		int index=0;
		openClick(int i){ index=i;	}
		@Override
		public void onClick(View v) {
			// An exception from any step, such as a null type, an index beyond a shrunken list or
			// a failed activity start, is swallowed, and nothing opens.
			try{
				ZLDto ch=list.get(index);
				// The three checks are separate ifs, but the strings differ, so at most one of
				// them matches. The case-insensitive comparison does not change these characters.
				if(ch.getTypes().equalsIgnoreCase("新闻")){
					Intent intent = new Intent(context, BBS_Detail.class); 
					Bundle bundle = new Bundle();
					bundle.putString("id", ch.getId());
					intent.putExtras(bundle);	
					 act.startActivity(intent);
				}
				if(ch.getTypes().equalsIgnoreCase("专辑")){
					Intent intent = new Intent(context, TopicDetail.class); 
					Bundle bundle = new Bundle();
					bundle.putString("id", ch.getId());
					intent.putExtras(bundle);	
					 act.startActivity(intent);
				}
				if(ch.getTypes().equalsIgnoreCase("频道")){
					Intent intent = new Intent(context, ChannelDetail.class); 
					Bundle bundle = new Bundle();
					// ChannelDetail gets the whole channel object instead of an ID, so the object
					// has to pass through the Bundle.
					bundle.putSerializable("channel", ch.getCh());
					intent.putExtras(bundle);	
					 act.startActivity(intent);
				}
			 
				
			}catch(Exception ex){}
		}
	}
	
}
