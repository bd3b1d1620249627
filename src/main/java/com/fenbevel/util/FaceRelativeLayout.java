/*
 * An emoji panel that shows one page of the shared emoji pages at a time in a GridView, with one
 * tappable dot per page. After inflation it makes sure its child views exist, loads the pages
 * through FaceConversionUtil, builds the dots and shows page 0. Tapping a dot calls showPage,
 * which installs a new adapter for that page and marks the matching dot. Tapping a grid cell hands
 * that cell's ChatEmoji, delete entry included, to the listener. The page list is the utility's
 * own list, held by reference.
 */
package com.fenbevel.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbevel.model.ChatEmoji;
import com.fenbevel.xcapp.R;

/**
 * 表情面板：vp_contains 显示当前一页表情，iv_image 里的圆点切换页；
 * 点击表情（包括删除键）时回调 OnFaceClickListener。
 * 布局里没有写出 vp_contains 时，自己加载 custom_facerelativelayout。
 */
public class FaceRelativeLayout extends RelativeLayout {

	private Context context;

	/** 表情点击监听 */
	private OnFaceClickListener mListener;

	/** 表情网格 */
	private GridView vp_face;

	/** 页码圆点 */
	private LinearLayout layout_point;

	private List<ImageView> pointViews = new ArrayList<ImageView>();

	private List<List<ChatEmoji>> emojis = new ArrayList<List<ChatEmoji>>();

	private int current = 0;

	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void SetOnFaceClickListener(OnFaceClickListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Attaches the default content to this view, so the findViewById calls below work whether
		// the layout XML or this inflation supplied the views.
		if (findViewById(R.id.vp_contains) == null) {
			LayoutInflater.from(context).inflate(R.layout.custom_facerelativelayout, this, true);
		}
		// The load runs through the application context; because the utility is shared, panels
		// created later reuse pages that are already loaded.
		FaceConversionUtil.getInstace().getFileText(context.getApplicationContext());
		emojis = FaceConversionUtil.getInstace().emojiLists;
		vp_face = (GridView) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		vp_face.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter currently set, so it belongs to the page on
				// screen.
				ChatEmoji emoji = (ChatEmoji) parent.getAdapter().getItem(position);
				if (mListener != null) {
					mListener.OnClick(emoji);
				}
			}
		});
		// The dots must exist before showPage, because showPage sets their backgrounds.
		initPoint();
		showPage(0);
	}

	/** 每页一个圆点，点击切换页 */
	private void initPoint() {
		layout_point.removeAllViews();
		pointViews.clear();
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		// One dot per page; with no pages the row stays empty and showPage returns at once.
		for (int i = 0; i < emojis.size(); i++) {
			ImageView point = new ImageView(context);
			point.setBackgroundResource(R.drawable.image_point_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = margin;
			params.rightMargin = margin;
			// Copied into a final local so each dot's listener keeps its own page number.
			final int page = i;
			point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
				}
			});
			layout_point.addView(point, params);
			pointViews.add(point);
		}
	}

	/** 显示第 page 页表情 */
	private void showPage(int page) {
		// Guards emojis.get(page) when the table loaded nothing.
		if (emojis.isEmpty()) {
			return;
		}
		current = page;
		// A fresh adapter for each page makes the grid rebuild all cells from the new list.
		vp_face.setAdapter(new FaceAdapter(emojis.get(page)));
		for (int i = 0; i < pointViews.size(); i++) {
			pointViews.get(i).setBackgroundResource(i == current
					? R.drawable.image_point_pressed : R.drawable.image_point_normal);
		}
	}

	/** 一页表情的适配器 */
	class FaceAdapter extends BaseAdapter {

		private List<ChatEmoji> data;

		FaceAdapter(List<ChatEmoji> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, and only the image is rebound from the ChatEmoji's
				// drawable id.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_face, parent, false);
			}
			ImageView iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			iv_face.setImageResource(data.get(position).getId());
			return convertView;
		}
	}
}
