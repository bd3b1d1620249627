/*
 * Binds topic detail items to rows showing a name, a length and a play button whose background
 * reflects the item's play state. Click behaviour comes from the owner, which registers play and
 * delete listeners through SetPlayListener and SetLoadListener. Each bind tags both views with the
 * row position, so one shared listener can tell which row was tapped. removeItem edits the
 * caller's list in place and then refreshes.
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

public class LoadItemListAdapter extends BaseAdapter {
	private Context context = null;//上下文
    private List<TopicDetailDto> list;
 
    private LayoutInflater inflater = null;
    /**
     * This stays null until SetPlayListener is called, so rows bound before that get a null click
     * listener until they are rebound.
     */
    View.OnClickListener playClick;
    View.OnClickListener loadClick;
    File saveDir;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions options;
    ImageLoaderConfiguration config;
    private class ViewHolder {
    	
        TextView tv;		//显示每个栏目文本域
        ImageView btn;
        TextView ItemTime;
        TextView ItemDelete;
    }
     
    ViewHolder vh;
 
    public LoadItemListAdapter(Context context, List<TopicDetailDto> list){
        this.context = context;
        this.list = list; 
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * The item is removed from the list passed to the constructor, so the caller's list shrinks
     * too. Later items shift down by one, and the rebind triggered by notifyDataSetChanged
     * refreshes their position tags.
     */
    public void removeItem(int position){
        list.remove(position);
        this.notifyDataSetChanged();
    }
    
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //通过ViewHolder显示数据
        if(convertView == null){
            convertView = inflater.inflate(R.layout.loaditemlistitem, null);
            vh = new ViewHolder();
            vh.tv = (TextView)convertView.findViewById(R.id.ItemTitle);
            vh.btn = (ImageView) convertView.findViewById(R.id.ItemBtn);
            vh.ItemTime = (TextView) convertView.findViewById(R.id.ItemTime);
            vh.ItemDelete  = (TextView) convertView.findViewById(R.id.ItemDelete);
            convertView.setTag(vh);//关联
        }else{
            vh = (ViewHolder)convertView.getTag();
        }
        final TopicDetailDto tb = list.get(position);
        vh.tv.setText(tb.getName());
        // The shared play listener reads this tag, a boxed Integer, to find the tapped row; the
        // delete text gets the same tag below.
        vh.btn.setTag(position);
        vh.ItemTime.setText(tb.getLength());
        // getIsplay selects the red icon for an item marked as playing and the grey one otherwise.
        if(tb.getIsplay())
        {
        	vh.btn.setBackgroundResource(R.drawable.play_red);
        }else{
        	vh.btn.setBackgroundResource(R.drawable.playgray);
        }
        vh.btn.setOnClickListener(playClick);
        vh.ItemDelete.setTag(position);
        vh.ItemDelete.setOnClickListener(loadClick);
 
        return convertView;
    }
    public void SetPlayListener(View.OnClickListener play)
    {
    	playClick = play;
    }
    
    public void SetLoadListener(View.OnClickListener load)
    {
    	loadClick = load;
    }

}
