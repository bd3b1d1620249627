/*
 * Shows TopicDto items as rows with a name, a note and an image that Universal Image Loader loads
 * asynchronously. The constructor configures the loader's process-wide singleton with disk
 * caching, exact scaling, RGB_565 bitmaps and a weak memory cache. The list is not passed to the
 * constructor, so setList must be called before the adapter is asked for its count or its rows. A
 * click on a row whose ID is usable opens TopicDetail from the parent of the supplied activity
 * with request code 5, so the result is delivered to that parent.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.model.TopicDto;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;
import com.fenbevel.xcapp.TopicDetail;

import java.io.File;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TopicDto> list;
	private Context context;
	private class ViewHolder {  
		TextView tv;		
		TextView cv;		
		ImageView iv;
	}
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options;
	ImageLoaderConfiguration config;
	
	final Activity act;
	/**
	 * Only the reference is replaced and notifyDataSetChanged is not called, so an attached list
	 * view shows the new items only after it is told to refresh or rebinds on its own.
	 */
	public void setList(List<TopicDto> list) {
		this.list = list;
	}
	File saveDir;
	public TopicListAdapter(final Activity act,Context context) {
		this.act=act;
		this.context=context;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Creates the cache directory, parents included, when it is missing, and ignores the
		// result of mkdirs.
		saveDir=new File(PubUrl.CachePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// The local options and config are used only to build the loader configuration. The fields
		// of the same names are not set here.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); 		 
		
			 ImageLoaderConfiguration.Builder builder=new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache());			 
			 ImageLoaderConfiguration config = builder.build();
			 // ImageLoader is a singleton. Once it has been initialised, a later init with a new
			 // configuration is ignored, so whichever adapter constructor runs first sets the
			 // configuration.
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
			convertView = inflater.inflate(R.layout.autolistitem, null);  
			vh=new ViewHolder();
			vh.tv=(TextView)convertView.findViewById(R.id.ItemTitle);
			vh.cv=(TextView)convertView.findViewById(R.id.ItemContent);
			vh.iv=(ImageView)convertView.findViewById(R.id.ItemImage);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag(); 
		} 
		TopicDto sp =list.get(position);
		vh.tv.setText(sp.getName());
		vh.tv.setTag(sp.getId());
		vh.cv.setText(sp.getNote());
		String url=sp.getImg();
		// The image view's tag holds the creation time, while the title's tag holds the ID.
		vh.iv.setTag(sp.getCreatetime());
		 // The loader links each request to its view, so on a recycled row the image for the
		 // current URL takes the place of the earlier one.
		 imageLoader.displayImage(url, vh.iv);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				// The list is read at click time. For a position within range the modulo returns
				// the same index, and the ID must not be null, empty or "#".
				if(!"#".equals(list.get(position % list.size()).getId())
					&&!"".equals(list.get(position % list.size()).getId())
					&&list.get(position % list.size()).getId()!=null){
					    Intent intent=new Intent(context,TopicDetail.class);
					    Bundle bundle=new Bundle();
						bundle.putString("id", list.get(position % list.size()).getId());
						intent.putExtras(bundle);
						// getParent returns null unless act is embedded in a parent activity, so
						// this call requires act to be such a child.
						act.getParent().startActivityForResult(intent,5);
			    }				
			}
		});
	 
		return convertView;
	}
}
