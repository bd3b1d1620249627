/*
 * Shows emails as rows of creation time and content with a delete button, and deletes one on the
 * server when its button is tapped. The click listener takes the row's email on the UI thread,
 * posts its id to the delete endpoint on a new thread, and reads the code field of the JSON reply.
 * The worker reports back through the handler, which runs on the adapter's creating thread; there
 * it removes the email from the shared list and refreshes the rows, or shows a failure toast.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenbevel.model.EmailDto;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.xcapp.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EmailListAdapter extends BaseAdapter {

	private Context context;

	private List<EmailDto> list;

	private LayoutInflater inflater;
	ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;
	/**
	 * Holds whichever row holder getView bound last; the click listener reads only its button id,
	 * which is the same for every row inflated from this layout.
	 */
	ViewHolder vh;
	File saveDir;
	/**
	 * Created on the thread that builds the adapter, so removal and toasts run there; what 1
	 * carries the email to remove, what 2 means failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The email deleted on the server is removed as itself, since an earlier
				// removal may have moved it (and a reload may have dropped it).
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

	public EmailListAdapter(Context context, List<EmailDto> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	
	/**
	 * Removes by index from the list the caller passed to the constructor, so the caller's list
	 * shrinks too.
	 */
	public void removeItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.emaillistitem, null);
			vh = new ViewHolder();
			vh.tv = (TextView) convertView.findViewById(R.id.ItemTitle);
			vh.cv = (TextView) convertView.findViewById(R.id.ItemContent);
			vh.btn = (Button) convertView.findViewById(R.id.ItemDel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		EmailDto tb = list.get(position);
		
		vh.tv.setText(tb.getCreatetime());
		vh.tv.setTag(tb.getId());
		vh.cv.setText(tb.getContent());
		vh.btn.setTag(tb.getId());
		// A fresh listener on each bind captures the current position, so a recycled button acts
		// on the row it now shows.
		vh.btn.setOnClickListener(new lvButtonListener(position));
		convertView.setOnClickListener(new lvButtonListener(position));
		return convertView;
	}

	private class ViewHolder {
		TextView cv;

		TextView tv;

		Button btn;

	}

	class lvButtonListener implements View.OnClickListener {

		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			int vid = v.getId();
			// A tap on the row itself also reaches here but fails this check, so it does nothing.
			if (vid == vh.btn.getId()) {
				// Modulo keeps the index within the list; the email is taken here, on the UI
				// thread, as the row shows it now.
				final EmailDto email = list.get(position % list.size());
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Map<String, String> params = new HashMap<String, String>();

							params.put("id", email.getId());
							String Result = SocketUtil.post(PubUrl.DelEmail,
									params, null);
							// A reply that is not JSON or lacks a code field throws and lands in
							// the catch, which reports failure the same way as a non-200 code.
							JSONObject json = new JSONObject(Result);
							String code = json.getString("code");
							if (code.equalsIgnoreCase("200")) {

								Message msg = new Message();
								msg.what = 1;
								msg.obj = email;
								handler.sendMessage(msg);

							} else {

								handler.sendEmptyMessage(2);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}

					}
				}).start();

			}
		}

	}

}
