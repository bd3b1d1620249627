/*
 * Binds ChannelDto entries to channel_item cells, each showing the channel name and its logo
 * loaded through the shared image loader. The logo string is handed to the loader unchanged, with
 * no base URL in front. Cells are recycled through a ViewHolder kept in the view tag.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.xcapp.R;

import java.util.List;

/**
 * Adapter for the channel strip of Channelbak; each cell shows the channel logo (already a full
 * URL) and its name.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Held by reference; getCount and getView read it on every call, so it must not change size
	 * without notifyDataSetChanged.
	 */
	private List<ChannelDto> list;
	private ImageLoader imageLoader = null;

	public HorizontalListViewAdapter(Context context, List<ChannelDto> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		// Shared singleton; it is initialised with the default configuration only if nothing has
		// initialised it yet, because displayImage needs an initialised loader.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.channel_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.menu_img);
			holder.name = (TextView) convertView.findViewById(R.id.menu_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelDto tb = list.get(position);
		holder.name.setText(tb.getName());
		// No prefix is added here, so the stored logo must already be a complete URL for the
		// loader to fetch it.
		imageLoader.displayImage(tb.getLogo(), holder.img);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img;
		private TextView name;
	}

}
