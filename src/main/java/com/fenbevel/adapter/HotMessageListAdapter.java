/*
 * Lists hot messages with sender, date and avatar, and shows each message body as
 * expression-converted text, an image or an audio button, depending on its type code. The
 * constructor creates the cache directory and configures the shared ImageLoader singleton, which
 * loads both avatars and message images. Taps on an image or audio button go to the HotListener
 * registered through SetHotListener, with the type name and the message URL.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.model.HotMessage;
import com.fenbevel.util.CircleImageView;
import com.fenbevel.util.FaceConversionUtil;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;

import java.io.File;
import java.util.List;

public class HotMessageListAdapter extends BaseAdapter {

	private Context context;

	private List<HotMessage> list;
	private ImageLoader imageLoader = null;
	private LayoutInflater inflater;
	/**
	 * Set only through SetHotListener; image and audio taps call it without a null check, so it
	 * must be set before such rows can be tapped.
	 */
	HotListener hotListener;
	File saveDir;

	public HotMessageListAdapter(Context context, List<HotMessage> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		saveDir = new File(PubUrl.CachePath);

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		// Here init is called on the process-wide loader that FocusListAdapter also initializes
		// with a similar configuration.
		imageLoader.init(config);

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

			convertView = inflater.inflate(R.layout.hotmessage_item, null);
			vh = new ViewHolder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.news_name);
			vh.tv_date = (TextView) convertView.findViewById(R.id.news_date);
			vh.tv_title = (TextView) convertView.findViewById(R.id.news_title);
			vh.iv_image = (CircleImageView) convertView
					.findViewById(R.id.news_photo);
			vh.iv_ele = (ImageView) convertView.findViewById(R.id.news_img);
			vh.btn_ele = (Button) convertView.findViewById(R.id.news_audio);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final HotMessage tb = list.get(position);

		vh.tv_name.setText(tb.getExt_mes_uid());
		vh.tv_date.setText(tb.getExt_mes_date());
		// Each of the three branches sets the visibility of all three body views, because a
		// recycled row may still show the views of another message type.
		if (tb.getMes_type().trim().equalsIgnoreCase("1")) {
			vh.iv_ele.setVisibility(View.GONE);
			vh.btn_ele.setVisibility(View.GONE);
			vh.tv_title.setVisibility(View.VISIBLE);
			// Type 1 text goes through FaceConversionUtil, which returns a SpannableString built
			// from the title for display.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, tb.getMes_title());
			vh.tv_title.setText(spannableString);

		} else if (tb.getMes_type().trim().equalsIgnoreCase("2")) {
			vh.iv_ele.setVisibility(View.VISIBLE);
			vh.tv_title.setVisibility(View.GONE);
			vh.btn_ele.setVisibility(View.GONE);
			// The URL is stored as the tag and is also passed to the loader, which fetches and
			// shows the picture asynchronously.
			vh.iv_ele.setTag(tb.getMes_url());
			imageLoader.displayImage(tb.getMes_url(), vh.iv_ele);
			vh.iv_ele.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The listener receives the type name Image and the message URL, and it
					// decides how to show them.
					hotListener.OnChange("Image",tb.getMes_url());
				}
			});
		} else if (tb.getMes_type().trim().equalsIgnoreCase("3")) {
			vh.btn_ele.setVisibility(View.VISIBLE);
			vh.tv_title.setVisibility(View.GONE);
			vh.iv_ele.setVisibility(View.GONE);
			vh.btn_ele.setTag(tb.getMes_url());
			String strLength = "";
			Long length = tb.getMes_length();
			try {
				// The stored length is split by 1000 into whole and remaining parts; for example,
				// 12345 gives 12 and 345 and the label 12'345''.
				int se = (int) (length / 1000);
				int mi = (int) (length % 1000);
				strLength = String.valueOf(se) + "'" + String.valueOf(mi) + "''";
			} catch (Exception e) {

			}
			// strLength stays empty if the length is null and unboxing throws.
			vh.btn_ele.setText(strLength);
			vh.btn_ele.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hotListener.OnChange("Audio",tb.getMes_url());
				}
			});
		}
		// The avatar is loaded for every row, whatever its message type.
		imageLoader.displayImage(tb.getExt_mes_pic(), vh.iv_image);

		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_date;
		TextView tv_title;
		CircleImageView iv_image;
		ImageView iv_ele;
		Button btn_ele;
	}

	public interface HotListener {
		void OnChange(String type,String url);
	}

	public void SetHotListener(HotListener hotListener) {
		this.hotListener = hotListener;
	}

}
