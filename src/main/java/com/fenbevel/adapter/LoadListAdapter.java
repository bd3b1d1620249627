/*
 * Binds TopicDto entries to loadlistitem rows showing the name, the note and a picture loaded
 * through the shared image loader with the img string used as given. Each row keeps its three
 * views in a ViewHolder tag, so lookups happen only on first inflation.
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
import com.fenbevel.model.TopicDto;
import com.fenbevel.xcapp.R;

import java.util.List;

/**
 * Adapter for the downloaded topics of LoadList: picture (a full URL), name and note. Clicks and
 * deletes are handled by the list itself.
 */
public class LoadListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Held by reference; removing an entry from this same list and calling notifyDataSetChanged is
	 * enough to drop its row, since getCount reads the list size each time.
	 */
	private List<TopicDto> list;
	private ImageLoader imageLoader = null;

	public LoadListAdapter(Context context, List<TopicDto> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		// Initialised once per process with the default configuration if no other code has done
		// so, because displayImage requires an initialised loader.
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// All three views are found once here and reused on every later bind of this row.
			convertView = inflater.inflate(R.layout.loadlistitem, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.load_photo);
			vh.tv = (TextView) convertView.findViewById(R.id.load_title);
			vh.cv = (TextView) convertView.findViewById(R.id.load_desc);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TopicDto tb = list.get(position);
		vh.tv.setText(tb.getName());
		vh.cv.setText(tb.getNote());
		// img is passed to the loader without any prefix.
		imageLoader.displayImage(tb.getImg(), vh.iv);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tv;
		TextView cv;
	}

}
