/*
 * Binds a list of NewsDto items to list rows that each show a date, a title and a photo, reusing
 * row views through a ViewHolder kept in each row's tag. The photo is fetched by SocketUtil from a
 * URL built from PubUrl.BaseUrl, "/File/" and the item's photo field. A click on a row whose ID is
 * usable opens ShiWu_Detail with that ID under the "id" extra.
 */
package com.fenbevel.adapter;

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

import com.fenbevel.model.NewsDto;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.xcapp.R;
import com.fenbevel.xcapp.ShiWu_Detail;

import java.util.List;

public class ShiWuListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NewsDto> list;
	private Context context;
	/**
	 * Holds the row's three child views so that a recycled row can skip the findViewById lookups.
	 */
	private class ViewHolder {  
		TextView tv_date;
		TextView tv_title;
		ImageButton ib_photo;
	}
	public ShiWuListAdapter(Context context,List<NewsDto> list) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		// A null convertView means there is no row to recycle, so a new row is inflated and tagged
		// with a new holder; otherwise the holder comes back from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.shiwulistitem, null);  
			vh=new ViewHolder();
			vh.tv_date=(TextView)convertView.findViewById(R.id.news_date);
			vh.tv_title=(TextView)convertView.findViewById(R.id.news_title);
			vh.ib_photo=(ImageButton)convertView.findViewById(R.id.news_photo);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag(); 
		} 
		NewsDto sp =list.get(position);
		Bitmap bm=null;
		// Any exception thrown while fetching leaves bm null.
		try {
			bm = SocketUtil.returnBitMap(PubUrl.BaseUrl+"/File/"+sp.getExt_photo());
		} catch (Exception e) { 
		}
		// When no bitmap comes back, the photo is cleared, so a recycled row does not keep the
		// image of whatever item it showed before.
		vh.ib_photo.setImageBitmap(bm);
		vh.ib_photo.setTag(sp.getUid());
		vh.tv_date.setText(sp.getCreatedate());
		vh.tv_title.setText(sp.getTitle());
		vh.tv_title.setTag(sp.getID());

		// A new listener is set on every bind and replaces the one from the row's earlier
		// position, so a recycled row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				// The list is read at click time, and for a position from 0 to size-1 the modulo
				// leaves it unchanged (3 % 10 = 3). The ID must not be null, empty or "#" for the
				// detail screen to open.
				if(!"#".equals(list.get(position % list.size()).getID())
					&&!"".equals(list.get(position % list.size()).getID())
					&&list.get(position % list.size()).getID()!=null){
					    Intent intent=new Intent(context,ShiWu_Detail.class);
					    Bundle bundle=new Bundle();
					    bundle.putString("id", list.get(position % list.size()).getID());
					    intent.putExtras(bundle);
					    context.startActivity(intent);
			    }				
			}
		});
		return convertView;
	}
}
