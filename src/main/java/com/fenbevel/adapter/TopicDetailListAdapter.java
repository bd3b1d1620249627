/*
 * Binds TopicDetailDto items to rows that show a name, a length, a play button and a download
 * indicator. Click handling comes from four listeners set from outside through the Set...Listener
 * methods. Each clickable view carries its row position as its tag, so one shared listener can
 * tell which item was clicked. getView reads the listener fields when it binds a row, so a
 * listener set later reaches only rows bound after that. removeItem edits the same list object
 * that was passed to the constructor.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenbevel.model.TopicDetailDto;
import com.fenbevel.xcapp.R;

import java.io.File;
import java.util.List;

public class TopicDetailListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TopicDetailDto> list;
	/**
	 * Holds the holder of the row bound most recently, because each getView call overwrites it.
	 */
	ViewHolder vh;
	private Context context;
	private class ViewHolder {  
		TextView tv;
		ImageView btn;
		TextView ItemTime;
		TextView ItemLoad;
		TextView Itemshare;
	}
	private ImageLoader imageLoader=null;
	
	private DisplayImageOptions options;
	ImageLoaderConfiguration config;
	File saveDir;
	  /**
	   * One listener of each kind is shared by every row. Each stays null until its setter is
	   * called, and a null listener leaves the view with no click handler.
	   */
	  View.OnClickListener playClick,loadClick,shareClick,titleClick;
	  
	  public TopicDetailListAdapter(Context context,List<TopicDetailDto>list) {
		this.context=context;
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	/**
	 * The list object is shared with the caller, so the removal shows up in the caller's list too.
	 * notifyDataSetChanged makes attached views rebind. After removing position 2 from five items,
	 * the item that was at 3 is bound and tagged as 2.
	 */
	public void removeItem(int position){
	        list.remove(position);
	        notifyDataSetChanged();
	    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.topicdetaillistitem, null);  
			vh=new ViewHolder();
			vh.tv=(TextView)convertView.findViewById(R.id.ItemTitle);
			vh.btn=(ImageView)convertView.findViewById(R.id.ItemBtn);
			vh.ItemTime=(TextView)convertView.findViewById(R.id.ItemTime);
			vh.ItemLoad=(TextView)convertView.findViewById(R.id.ItemLoad);
			vh.Itemshare=(TextView)convertView.findViewById(R.id.Itemshare); 
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag(); 
		} 
		TopicDetailDto sp =list.get(position);
		vh.tv.setText(sp.getName());		 
		// Listeners get the item back from these position tags, so the tags must be refreshed on
		// every bind, including for recycled rows.
		vh.btn.setTag(position);
		vh.tv.setTag(position);
		vh.Itemshare.setTag(position);
		vh.ItemTime.setText(sp.getLength());
		// A true play flag gives the red play background and a false one the gray background, and
		// a recycled row never keeps the old state.
		if(sp.getIsplay()) vh.btn.setBackgroundResource(R.drawable.play_red); else vh.btn.setBackgroundResource(R.drawable.playgray);
		// Only "no", "yes" and "pro" change ItemLoad's background; any other value leaves the
		// background of the previous item on a recycled row, and a null value throws.
		vh.ItemLoad.setText("");
		if(sp.getIsLoading().equalsIgnoreCase("no")) vh.ItemLoad.setBackgroundResource(R.drawable.downno);
		if(sp.getIsLoading().equalsIgnoreCase("yes")) vh.ItemLoad.setBackgroundResource(R.drawable.downyes);		 
		if(sp.getIsLoading().equalsIgnoreCase("pro")) {
			 vh.ItemLoad.setBackgroundResource(R.drawable.downpro);
			 // The progress text is shown only in the "pro" state; the other states clear it above.
			 vh.ItemLoad.setText(sp.getLoadPro());
		 }
		// The same listener objects go onto every row. They find out which row was clicked only
		// through the tags set above.
		vh.btn.setOnClickListener(playClick);
		vh.ItemLoad.setTag(position);
		vh.ItemLoad.setOnClickListener(loadClick); 
		vh.Itemshare.setOnClickListener(shareClick);			
		vh.tv.setOnClickListener(titleClick);  
		return convertView;
	}
	
	/**
	 * The four setters only store their listener, so the listener reaches rows only when getView
	 * binds them again.
	 */
	public void SetPlayListener(View.OnClickListener play){
		playClick=play;
	}
	public void SetLoadListener(View.OnClickListener load){
		loadClick=load;
	}
	public void SetShareListener(View.OnClickListener share){
		shareClick=share;
	}
	public void SetTitleListener(View.OnClickListener title){
		titleClick=title;
	}
}
