/*
 * Draws a centred row of filled dots, one per item of the attached ViewFlow, with the current
 * item's dot orange and the rest grey. After setViewFlow, the flow feeds onScrolled and
 * onSwitched, and each of them only stores a value and redraws. getActiveIndex prefers the
 * horizontal scroll offset divided by the flow's width. Before the flow has a width, it falls back
 * to the last switched position. Measuring and drawing both size the row from the dot count, so
 * attaching a flow requests a new layout.
 */
package com.fenbevel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每个实际项一个圆点，当前项的圆点高亮。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private float radius;
	private float circleSeparation;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int currentPosition = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Radius 4dp and gap 6dp, scaled by density; on a density of 2 that is 8px and 12px.
		radius = 4 * density;
		circleSeparation = 6 * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(0xFFFF8800);
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(0xFFCCCCCC);
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	/** 当前高亮的圆点 */
	int getActiveIndex() {
		int count = getCount();
		if (count <= 0) {
			return -1;
		}
		int position;
		if (viewFlow.getWidth() > 0) {
			// Rounding moves the highlight once the scroll passes half a page: width 400 and
			// scroll 900 give 2.25, which rounds to 2.
			position = Math.round(currentScroll / (float) viewFlow.getWidth());
		} else {
			position = currentPosition;
		}
		// The correction keeps the index in 0..count-1 for negative positions: -1 % 3 is -1, which
		// becomes 2.
		int active = position % count;
		return active < 0 ? active + count : active;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		// The row is count diameters plus count-1 gaps wide, and left centres it in the padded
		// width; 3 dots of radius 8 with gap 12 span 72px.
		float total = count * 2 * radius + (count - 1) * circleSeparation;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float step = 2 * radius + circleSeparation;
		int active = getActiveIndex();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + radius + i * step, cy, radius,
					i == active ? mPaintActive : mPaintInactive);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * circleSeparation + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}
}
