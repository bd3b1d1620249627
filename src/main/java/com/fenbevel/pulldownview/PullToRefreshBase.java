/*
 * Lays out a header, the subclass's scrollable view and a footer vertically, with header and
 * footer starting at zero height. checkPull, run from onInterceptTouchEvent, takes over a gesture
 * once the finger passes the touch slop downward while the inner view cannot scroll up, or upward
 * while it cannot scroll down. onTouchEvent then grows the header or footer by half the finger
 * travel and, when released past the threshold, holds it at threshold height, shows progress,
 * records refreshType and calls the listener. No new pull starts until onRefreshComplete collapses
 * both and restores the pull labels.
 */
package com.fenbevel.pulldownview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevel.xcapp.R;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. Pulled down at
 * the top (refresh type 1) or up at the end (refresh type 2), it shows the header or footer
 * as refreshing and calls the OnRefreshListener until onRefreshComplete() is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	private static final int MODE_PULL_UP_TO_REFRESH = 2;

	private final T refreshableView;
	private final View header, footer;
	/**
	 * threshold is 60dp in pixels, e.g. 120 px at density 2.0.
	 */
	private final int threshold, touchSlop;
	private OnRefreshListener listener;
	private float startY;
	private int pulling; // direction of the pull in progress, 0 when none
	/**
	 * Stays at the last refresh's mode after onRefreshComplete, and is 0 before the first refresh.
	 */
	private int refreshType;
	/**
	 * While true, checkPull refuses every gesture so the inner view scrolls normally.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// Header and footer come from the same layout; only showState's arrow and labels tell them
		// apart.
		footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Weight 1 gives the inner view all the height the zero-height header and footer do not
		// use.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		showState(header, MODE_PULL_DOWN_TO_REFRESH, false);
		showState(footer, MODE_PULL_UP_TO_REFRESH, false);
	}

	/**
	 * Called from the constructor, so subclass instance fields are not yet initialised when it
	 * runs.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 1 when the running refresh was pulled down from the top, 2 when pulled up from the end. */
	public int getRefreshType() {
		return refreshType;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeight(header, 0);
		setHeight(footer, 0);
		showState(header, MODE_PULL_DOWN_TO_REFRESH, false);
		showState(footer, MODE_PULL_UP_TO_REFRESH, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture away from the inner view and sends it to
		// onTouchEvent.
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pull active, events still go to checkPull and true is returned so this layout
		// keeps receiving the gesture.
		if (pulling == 0) {
			checkPull(ev);
			return true;
		}
		View view = pulling == MODE_PULL_DOWN_TO_REFRESH ? header : footer;
		float moved = pulling == MODE_PULL_DOWN_TO_REFRESH ? ev.getY() - startY : startY - ev.getY();
		// Half the travel, never negative: a 300 px move gives 150, past a 120 px threshold.
		int distance = Math.max(0, (int) moved / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeight(view, distance);
			showState(view, pulling, distance >= threshold);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (distance >= threshold) {
				refreshing = true;
				// Set before onRefresh so the listener can ask getRefreshType which end was
				// pulled.
				refreshType = pulling;
				setHeight(view, threshold);
				((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(pulling == MODE_PULL_DOWN_TO_REFRESH
						? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_footer_refreshing_label);
				view.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
				view.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
				pulling = 0;
				if (listener != null)
					listener.onRefresh();
			} else {
				setHeight(view, 0);
				pulling = 0;
			}
			break;
		}
		return true;
	}

	/** Starts a pull when the finger moves down at the top or up at the end of the view. */
	private boolean checkPull(MotionEvent ev) {
		// Returning false while refreshing leaves the gesture to the inner view.
		if (refreshing)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
			float dy = ev.getY() - startY;
			// canScrollVertically(-1) false means the inner view is at its top; (1) false means at
			// its end.
			if (dy > touchSlop && !refreshableView.canScrollVertically(-1))
				pulling = MODE_PULL_DOWN_TO_REFRESH;
			else if (dy < -touchSlop && !refreshableView.canScrollVertically(1))
				pulling = MODE_PULL_UP_TO_REFRESH;
			if (pulling != 0)
				startY = ev.getY();
		}
		return pulling != 0;
	}

	private void showState(View view, int mode, boolean release) {
		boolean down = mode == MODE_PULL_DOWN_TO_REFRESH;
		ImageView image = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
		image.setImageResource(down ? R.drawable.pulltorefresh_down_arrow : R.drawable.pulltorefresh_up_arrow);
		// The arrow turns to 270 when a pull down passes the threshold and to 90 when a pull up
		// does, flipping as release becomes possible.
		image.setRotation(down == release ? 270 : 90);
		image.setVisibility(View.VISIBLE);
		view.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
		int text;
		if (down)
			text = release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label;
		else
			text = release ? R.string.pull_to_refresh_footer_label : R.string.pull_to_refresh_footer_pull_label;
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(text);
	}

	private static void setHeight(View view, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		// Layout params are reassigned only when the height changes, avoiding a new layout pass on
		// move events that give the same distance.
		if (params.height != height) {
			params.height = height;
			view.setLayoutParams(params);
		}
	}
}
