/*
 * Lists a user's followed topics, each with a title, a description and a logo fetched from the
 * server's file path, and lets the user delete a follow or open its topic. The constructor creates
 * the image cache directory and configures the process-wide ImageLoader singleton with disk
 * caching, exact scaling, 16-bit bitmaps and a weak memory cache. Tapping a row's delete button
 * posts the follow to the delete endpoint on a worker thread, whose result returns through the
 * handler to the UI thread; tapping elsewhere on the row opens the topic detail screen.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.model.Focus;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.xcapp.R;
import com.fenbevel.xcapp.TopicDetail;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FocusListAdapter extends BaseAdapter {

	private Context context;

	private List<Focus> list;

	private LayoutInflater inflater;
	ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;
	/**
	 * Last row holder bound by getView; only its button id is read, and that id is shared by every
	 * row of the layout.
	 */
	ViewHolder vh;
	File saveDir;
	/**
	 * Runs on the thread that created the adapter; what 1 removes the follow in msg.obj, what 2
	 * shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				list.remove(msg.obj);
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	public FocusListAdapter(Context context, List<Focus> list) {

		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		saveDir = new File(PubUrl.CachePath);

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns one shared loader, so this is the same instance that
		// HotMessageListAdapter also configures with init.
		imageLoader.init(config);
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	
	public void removeItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.focuslistitem, null);
			vh = new ViewHolder();
			vh.tv = (TextView) convertView.findViewById(R.id.ItemTitle);
			vh.cv = (TextView) convertView.findViewById(R.id.ItemContent);
			vh.iv = (ImageView) convertView.findViewById(R.id.ItemImage);
			vh.btn = (Button) convertView.findViewById(R.id.ItemDel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Focus tb = list.get(position);
		vh.tv.setText(tb.getExt_uf_topid());
		vh.tv.setTag(tb.getUf_id());
		vh.cv.setText(tb.getExt_top_desc());
		vh.btn.setTag(tb.getUf_id());
		// The follow's logo name is appended to the server base URL under /File/; for example, a
		// logo a.png gives BaseUrl + /File/a.png.
		String picUrl = PubUrl.BaseUrl + "/File/" + tb.getExt_top_logo();
		imageLoader.displayImage(picUrl, vh.iv);
		// Each bind attaches new listeners holding the current position, so recycled rows act on
		// the follow they show now.
		vh.btn.setOnClickListener(new lvButtonListener(position));
		convertView.setOnClickListener(new lvButtonListener(position));
		return convertView;
	}

	private class ViewHolder {
		TextView cv;

		ImageView iv;

		TextView tv;

		Button btn;

	}

	class lvButtonListener implements View.OnClickListener {

		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		/**
		 * The tapped view's id is compared with the delete button's id to tell a delete apart from
		 * a tap on the row.
		 */
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == vh.btn.getId()) {
				// The follow is taken here, on the UI thread, as the row shows it now; position
				// modulo size divides by zero on an empty list.
				final Focus focus = list.get(position % list.size());
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Map<String, String> params = new HashMap<String, String>();

							// The request sends both the follow id and the topic id.
							params.put("id", focus.getUf_id());
							params.put("top_id", focus.getUf_topid());
							String Result = SocketUtil.post(
									PubUrl.DelUserFocus, params, null);
							// An unparseable reply or a missing code field throws into the catch
							// and reports failure like a non-200 code.
							JSONObject json = new JSONObject(Result);
							String code = json.getString("code");
							Log.i("Main","id="+focus.getUf_id()+"|top_id="+focus.getExt_uf_topid());
							if (code.equalsIgnoreCase("200")) {

								Message msg = new Message();
								msg.what = 1;
								msg.obj = focus;
								handler.sendMessage(msg);

							} else {

								handler.sendEmptyMessage(2);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}

					}
				}).start();

			} else {
			// Any tap other than on the delete button opens the topic only when its id is present,
			// non-empty and not "#"; the null test comes last, but the equals calls on the
			// literals already tolerate null.
			if(!"#".equals(list.get(position % list.size()).getUf_topid())&&!"".equals(list.get(position % list.size()).getUf_topid())&&list.get(position % list.size()).getUf_topid()!=null)
			{	Intent intent = new Intent(context, TopicDetail.class);
				Bundle bundle = new Bundle();
				// The topic id reaches TopicDetail under the key id in the intent extras.
				bundle.putString("id", list.get(position % list.size())
						.getUf_topid());
				intent.putExtras(bundle);
				context.startActivity(intent);}
			}
		}

	}

}
