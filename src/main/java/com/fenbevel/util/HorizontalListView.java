/*
 * A sideways scrolling AdapterView that creates a view for every adapter item at once, with no
 * recycling, and places them left to right at their measured widths. setAdapter and data changes
 * only set dataChanged and request a layout; onMeasure then rebuilds the children. A horizontal
 * drag moves scrollX between 0 and the end of the last child. A touch that never became a drag is
 * hit-tested in content coordinates, made the selection and reported, and then every view is bound
 * again.
 */
package com.fenbevel.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal strip that lays out all its adapter's views side by side and scrolls sideways. A
 * tapped item becomes the selection and is reported to both OnItemClickListener and
 * OnItemSelectedListener; the views are then bound again, so state the listener changed shows.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int selected = INVALID_POSITION;
	private boolean dataChanged;
	private float downX, lastX;
	private boolean dragging;
	private final int touchSlop;
	/**
	 * Registered only on the current adapter; invalidation is treated like a change, so either one
	 * rebuilds the children on the next measure.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// A new adapter clears the selection and scrolls back to the start, because positions from
		// the old adapter mean nothing for it.
		selected = INVALID_POSITION;
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Child index equals adapter position, because a child is built for every item.
		return selected == INVALID_POSITION ? null : getChildAt(selected);
	}

	@Override
	public void setSelection(int position) {
		selected = position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are rebuilt here, so they exist before they are measured; getView gets null
		// each time, so old views are not reused.
		if (dataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				addChild(adapter.getView(i, null, this), i);
			dataChanged = false;
		}
		boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		int padding = getPaddingTop() + getPaddingBottom();
		// With an exact height every child gets exactly the inner height; otherwise each child
		// picks its own height and the tallest sets this view's height.
		int childHeight = exact ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - padding,
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is measured against an unbounded spec, so wrap and match widths take their
			// natural size while a fixed width in the params stays exact.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					child.getLayoutParams().width), childHeight);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + padding, heightMeasureSpec));
	}

	private void addChild(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, index, params, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Clamps the scroll after content changes, so it never points past the new end; if the
		// content shrinks to fit the view, maxScroll is 0 and the scroll resets to 0.
		scrollTo(Math.min(getScrollX(), maxScroll()), 0);
	}

	private int maxScroll() {
		// Content width is the last child's right edge plus right padding: 5 children of 100px
		// with 10px padding each side give 520, so in a 400px view maxScroll is 120.
		int width = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		return Math.max(0, width - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleDrag(ev);
		// Takes the gesture from the children only once it becomes a drag, so plain taps still
		// reach a child that handles them.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleDrag(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && !dragging)
			tap(ev.getX() + getScrollX(), ev.getY());
		// Always returns true so that after ACTION_DOWN the rest of the gesture, including
		// ACTION_UP for taps, reaches this view.
		return true;
	}

	private void handleDrag(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts once the finger is more than the touch slop from where it went down;
			// the parent is then told not to intercept, so an enclosing scroller does not take the
			// gesture.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging)
				scrollTo(Math.max(0, Math.min(maxScroll(), getScrollX() + (int) (lastX - ev.getX()))), 0);
			lastX = ev.getX();
			break;
		}
	}

	/**
	 * x is touch x plus scrollX, the same content coordinates as the child bounds set in onLayout.
	 */
	private void tap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// Index i doubles as the adapter position.
				long id = adapter.getItemId(i);
				selected = i;
				performItemClick(child, i, id);
				if (getOnItemSelectedListener() != null)
					getOnItemSelectedListener().onItemSelected(this, child, i, id);
				// binds every view again, so a change the listeners made to the items shows
				for (int j = 0; !dataChanged && j < getChildCount(); j++) {
					View old = getChildAt(j);
					// Passing the old view lets the adapter rebind it in place; a different
					// returned view replaces it at the same index. The loop stops once a listener
					// has changed the data, because onMeasure will then rebuild every child
					// anyway.
					View view = adapter.getView(j, old, this);
					if (view != old) {
						removeViewInLayout(old);
						addChild(view, j);
					}
				}
				requestLayout();
				invalidate();
				return;
			}
		}
	}
}
