/*
 * Lists DateDay entries as rows of a date label and a day label, reusing recycled row views
 * through a holder kept in each view's tag; the day label is red for an entry whose focus flag is
 * set and gray otherwise.
 */
package com.fenbevel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbevel.model.DateDay;
import com.fenbevel.xcapp.R;

import java.util.List;

public class ChannelDetailListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<DateDay> list;
	private Context mContext;

	public ChannelDetailListAdapter(Context context, List<DateDay> list) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its two labels are looked up and cached in the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.channellist_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.menu_date);
			holder.day = (TextView) convertView.findViewById(R.id.menu_day);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		DateDay tb = list.get(position);
		// Both branches set a color because a recycled row keeps the color of the entry it last
		// showed.
		if(tb.isFocus()){
			holder.day.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			holder.day.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		holder.date.setText(tb.getDate());
		holder.day.setText(tb.getDay());

		return convertView;
	}

	private static class ViewHolder {
		private TextView date;
		private TextView day;
		
	}

}
