/*
 * A vertical LinearLayout that adds a header above and a footer below its first XML child and
 * grows them as the finger pulls. checkPull decides when a move at the child's top or end starts a
 * pull. onTouchEvent then sets the header or footer height to half the finger travel and swaps its
 * arrow and label. Releasing at 60dp or more holds the view at that height, shows progress and
 * calls the listener. No new pull starts until on...RefreshComplete collapses it.
 */
package com.fenbevel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevel.xcapp.R;

/**
 * Wraps the scrolling view given as its child in layout XML (a ScrollView in find.xml) with a
 * header and a footer. Pulled down at the top it calls OnHeaderRefreshListener, pulled up at the
 * end OnFooterRefreshListener, and shows the refreshing state until the matching
 * on...RefreshComplete() is called.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int HEADER = 1, FOOTER = 2;
	private View header, footer, target;
	/**
	 * threshold is 60dp in pixels, the height that triggers a refresh on release; on a density of
	 * 2 that is 120px, reached after 240px of finger travel.
	 */
	private final int threshold, touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private float startY;
	private int pulling; // HEADER or FOOTER while a pull is in progress, 0 when none
	private boolean refreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first XML child becomes the target whose scroll limits decide pulls, so one must
		// exist when inflation finishes.
		target = getChildAt(0);
		// Zero height with weight 1 gives the target all the space the header and footer leave
		// free.
		target.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		header = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		footer = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		// The header goes at index 0 and the footer at the end, both at zero height so nothing
		// shows until a pull.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		showState(header, false);
		showState(footer, false);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		// Clearing refreshing lets checkPull accept new pulls; either complete method clears it,
		// whichever side was refreshing.
		refreshing = false;
		setHeight(header, 0);
		showState(header, false);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		setHeight(footer, 0);
		showState(footer, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture from the child once a pull starts, so the following moves go to
		// onTouchEvent.
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pull yet, events still feed checkPull, so a pull can start even when the child
		// did not consume the touch.
		if (pulling == 0) {
			checkPull(ev);
			return true;
		}
		View view = pulling == HEADER ? header : footer;
		// Half the finger travel since the pull began, never negative; moving 200px down during a
		// header pull gives 100.
		int distance = Math.max(0, (int) (pulling == HEADER ? ev.getY() - startY : startY - ev.getY()) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeight(view, distance);
			showState(view, distance >= threshold);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = pulling;
			pulling = 0;
			// Short pulls collapse without calling any listener.
			if (distance < threshold) {
				setHeight(view, 0);
				break;
			}
			refreshing = true;
			// Held at threshold height while refreshing, until the matching complete call.
			setHeight(view, threshold);
			if (pulled == HEADER) {
				((TextView) header.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
				header.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
				header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
				if (headerListener != null)
					headerListener.onHeaderRefresh(this);
			} else {
				((TextView) footer.findViewById(R.id.pull_to_load_text)).setText(R.string.pull_to_refresh_footer_refreshing_label);
				footer.findViewById(R.id.pull_to_load_image).setVisibility(View.GONE);
				footer.findViewById(R.id.pull_to_load_progress).setVisibility(View.VISIBLE);
				if (footerListener != null)
					footerListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}

	/** Starts a pull when the finger moves down at the top or up at the end of the child. */
	private boolean checkPull(MotionEvent ev) {
		// No pull can start while a refresh is showing.
		if (refreshing)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
			float dy = ev.getY() - startY;
			// canScrollVertically(-1) being false means the child is at its top, so a downward
			// move past the slop there starts a header pull.
			if (dy > touchSlop && !target.canScrollVertically(-1))
				pulling = HEADER;
			else if (dy < -touchSlop && !target.canScrollVertically(1))
				pulling = FOOTER;
			if (pulling != 0)
				startY = ev.getY();
		}
		return pulling != 0;
	}

	private void showState(View view, boolean release) {
		if (view == header) {
			// The arrow is rotated 90 while pulling and 270 once releasing would refresh; the
			// footer uses the opposite pair.
			header.findViewById(R.id.pull_to_refresh_image).setRotation(release ? 270 : 90);
			header.findViewById(R.id.pull_to_refresh_image).setVisibility(View.VISIBLE);
			header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
			((TextView) header.findViewById(R.id.pull_to_refresh_text)).setText(release
					? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		} else {
			footer.findViewById(R.id.pull_to_load_image).setRotation(release ? 90 : 270);
			footer.findViewById(R.id.pull_to_load_image).setVisibility(View.VISIBLE);
			footer.findViewById(R.id.pull_to_load_progress).setVisibility(View.GONE);
			((TextView) footer.findViewById(R.id.pull_to_load_text)).setText(release
					? R.string.pull_to_refresh_footer_label : R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private static void setHeight(View view, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		// Params are set only when the height changes, so a move that leaves it the same requests
		// no layout.
		if (params.height != height) {
			params.height = height;
			view.setLayoutParams(params);
		}
	}
}
