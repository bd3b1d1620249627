/*
 * Fills a grid with GetUser entries, each getitem cell showing the user entry's name and an icon
 * fetched asynchronously by the Universal Image Loader. Icon URLs are PubUrl.BaseUrl, then
 * "/File/", then the stored file name. Cells are recycled through a ViewHolder kept in the view
 * tag.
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
import com.fenbevel.model.GetUser;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;

import java.util.List;

/**
 * Grid adapter for the service links of Service: icon and name. The activity opens the link on
 * click.
 */
public class GetUserGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<GetUser> list;
	private ImageLoader imageLoader = null;

	public GetUserGridAdapter(Context context, List<GetUser> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		// ImageLoader is a process-wide singleton that must be initialised before displayImage;
		// the first adapter built initialises it with the default configuration, and later ones
		// keep whatever configuration is already set.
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.getitem, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.ItemImage);
			vh.tv = (TextView) convertView.findViewById(R.id.ItemTitle);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// For ue_img "a.png" the icon is requested from PubUrl.BaseUrl + "/File/a.png"; the same
		// ImageView is passed on every bind, so a recycled cell gets the new request.
		GetUser tb = list.get(position);
		vh.tv.setText(tb.getUe_name());
		// 图片只存文件名，从服务器的File目录取
		imageLoader.displayImage(PubUrl.BaseUrl + "/File/" + tb.getUe_img(), vh.iv);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tv;
	}

}
