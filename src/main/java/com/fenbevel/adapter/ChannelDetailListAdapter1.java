/*
 * Binds a list of MenuDto entries to rows of channellist1_item, in list order, with the time span
 * in one TextView and the title, plus the anchor when there is one, in the other. Each row keeps a
 * ViewHolder in its tag, so findViewById runs only when a row is first inflated and later binds
 * reuse the looked-up views.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbevel.model.MenuDto;
import com.fenbevel.xcapp.R;

import java.util.List;

/**
 * Adapter for the programme list of one day; each row shows the time span and the programme
 * name with its anchor.
 */
public class ChannelDetailListAdapter1 extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Held by reference, not copied, so changes the caller makes to this list show after
	 * notifyDataSetChanged.
	 */
	private List<MenuDto> list;

	public ChannelDetailListAdapter1(Context context, List<MenuDto> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when entries are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.channellist1_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.menu_date);
			holder.title = (TextView) convertView.findViewById(R.id.menu_title);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was set as its tag when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		MenuDto tb = list.get(position);
		holder.time.setText(tb.getTimes());
		// 有主持人时显示在节目名后
		if (tb.getAnchor() != null && !tb.getAnchor().equals(""))
			holder.title.setText(tb.getTitle() + "  主持人：" + tb.getAnchor());
		else
			holder.title.setText(tb.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		private TextView time;
		private TextView title;
	}

}
