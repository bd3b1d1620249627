/*
 * Binds AComment entries to topicdetaillistplitem rows showing the author (ext_com_uid), the date,
 * the comment text (com_title) and an avatar. The avatar is loaded from PubUrl.BaseUrl + "/File/"
 * plus the trimmed ext_photo, or the built-in unknown drawable when ext_photo is null or blank.
 * Rows are recycled through a ViewHolder tag holding the four views.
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
import com.fenbevel.model.AComment;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;

import java.util.List;

/**
 * Adapter for the comments (评论) of a topic: the author's avatar and name, the date and the text.
 */
public class TopicDetailListPLAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Held by reference; getView reads it on every bind.
	 */
	private List<AComment> list;
	private ImageLoader imageLoader = null;

	public TopicDetailListPLAdapter(Context context, List<AComment> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		// Shared singleton, initialised with the default configuration only when nothing has
		// initialised it yet.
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
			convertView = inflater.inflate(R.layout.topicdetaillistplitem, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.ItemImage);
			vh.name = (TextView) convertView.findViewById(R.id.ItemName);
			vh.date = (TextView) convertView.findViewById(R.id.ItemDate);
			vh.content = (TextView) convertView.findViewById(R.id.ItemContent);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// ext_photo " p.jpg " loads BaseUrl/File/p.jpg, while "   " or null shows the unknown
		// drawable.
		AComment tb = list.get(position);
		vh.name.setText(tb.getExt_com_uid());
		vh.date.setText(tb.getExt_com_date());
		// All four views are set on every bind, the avatar in both branches below, so a recycled
		// row never keeps the previous comment's picture or text.
		vh.content.setText(tb.getCom_title());
		// 头像只存文件名；没有头像时显示默认图
		if (tb.getExt_photo() != null && !tb.getExt_photo().trim().equals(""))
			imageLoader.displayImage(PubUrl.BaseUrl + "/File/" + tb.getExt_photo().trim(), vh.iv);
		else
			vh.iv.setImageResource(R.drawable.unknown);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView name;
		TextView date;
		TextView content;
	}

}
